package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's paged firmware upgrade log query. */
@Data
public class UpgradeLogListRequest implements Serializable {
    private Integer pageNo;
    private Integer pageSize;
    private List<Long> parkIdList;
    private String sn;
    private Integer taskStatus;
    private String startActionTime;
    private String endActionTime;
}
