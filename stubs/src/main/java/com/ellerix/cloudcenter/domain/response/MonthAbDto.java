package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the cloud centre's multi-car month card check: whether this car counts as month car and its place among the card's cars.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MonthAbDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer plotCount;
    private Integer plateNumCount;
    private Boolean monthCar;
    private Boolean abCar;
    private Integer index;
}
