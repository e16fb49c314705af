package com.ellerix.cloudcenter.domain.constants;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's visitor multiple-entry setting (park_visit inout_more).
 */
@Getter
public enum ParkVisitMoreType {
    ONE(1);

    private final Integer type;

    ParkVisitMoreType(Integer type) {
        this.type = type;
    }
}
