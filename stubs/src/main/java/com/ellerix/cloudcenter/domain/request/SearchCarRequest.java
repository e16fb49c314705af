package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's find-my-car query. */
@Data
public class SearchCarRequest implements Serializable {
    private String parkCode;
    private String plateNum;
}
