package com.ellerix.basics.domain.dto;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's charge configuration summary. */
@Data
public class ChargeConfigDTO implements Serializable {
    private Integer freeTime;
    private Integer isFreetimeOnce;
}
