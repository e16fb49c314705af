package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's manual barrier opening record. */
@Data
public class OpeningDtoRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
    private Integer recordType;
    private Integer reasonType;
    private Integer sourcegate;
    private String imgUrl;
    private Long executeTime;
}
