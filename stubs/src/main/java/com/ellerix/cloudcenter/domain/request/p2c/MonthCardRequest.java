package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's month card change sent to a camera. */
@Data
public class MonthCardRequest implements Serializable {
    private List<Object> details;
    private Integer cardOperType;
}
