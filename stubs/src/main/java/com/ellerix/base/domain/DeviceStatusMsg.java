package com.ellerix.base.domain;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the base service's device online/offline message. */
@Data
public class DeviceStatusMsg implements Serializable {
    private String sn;
    /** 1 online, 0 offline. */
    private Integer status;
    private Date dateTime;
}
