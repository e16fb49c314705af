package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's payment summary query by day, month or year. */
@Data
public class BossOrderPayRequest implements Serializable {
    private Integer day;
    private String month;
    private Integer startYear;
    private Integer endYear;
    private String payTimeStart;
    private String payTimeEnd;
}
