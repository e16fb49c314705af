/*
 * Holds a data string, a separately stored length and device identifiers; Lombok's @Data generates
 * the accessors and equality.
 */
package com.ellerix.park.domain.vo.full;

import lombok.Data;

@Data
public class UpSerialDataVO {
    private String data;
    private int dataLen;
    private String deviceName;
    private String ipaddr;
    private int serialChannel;
    private String serialno;
}
