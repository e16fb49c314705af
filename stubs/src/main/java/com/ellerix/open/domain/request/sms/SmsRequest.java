package com.ellerix.open.domain.request.sms;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's SMS request. */
@Data
public class SmsRequest implements Serializable {
    private String desMobile;
    private String content;
    /** Unix time in seconds. */
    private Integer times;
}
