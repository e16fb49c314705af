package com.ellerix.user.domain.entity.ops;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the user service's back-office user.
 */
@Data
public class OpsUser implements Serializable {

    private String phone;
}
