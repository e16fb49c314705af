package com.ellerix.user.domain.entity.user;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the user service's SaaS account entity. */
@Data
public class SaasUser implements Serializable {
    private Integer id;
    private String username;
    private Integer roleId;
    private String seatNumber;
    private Integer seatType;
}
