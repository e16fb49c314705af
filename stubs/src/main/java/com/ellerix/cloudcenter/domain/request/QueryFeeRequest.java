package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's fee query sent down to a PNC park. */
@Data
public class QueryFeeRequest implements Serializable {
    private String key;
    private Long parkId;
    private String parkCode;
    private String channelId;
    private String orderId;
    private String plateNum;
    private Integer carType;
    private String topic;
    private String extraInfo;

    public enum ExtraInfoEnum {
        PULL_FEE("pullFee");

        public final String val;

        ExtraInfoEnum(String val) {
            this.val = val;
        }
    }
}
