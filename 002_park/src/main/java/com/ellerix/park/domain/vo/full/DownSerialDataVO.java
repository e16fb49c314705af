/*
 * Holds serial channel, data and length; each field may be null.
 */
package com.ellerix.park.domain.vo.full;

import lombok.Data;

import java.io.Serializable;

@Data
public class DownSerialDataVO implements Serializable {

    private Integer serialChannel;
    private String data;
    private Integer dataLen;


}
