/*
 * Holds a device's name, address, serial number and trigger result; Lombok @Data generates its
 * accessors.
 */
package com.ellerix.park.domain.vo.full;

import com.ellerix.park.domain.dto.full.TriggerResultDTO;
import lombok.Data;

import java.io.Serializable;

@Data
public class AlarmGioInVO implements Serializable {

    private String deviceName;
    private String ipaddr;
    private TriggerResultDTO result;
    private String serialno;
}
