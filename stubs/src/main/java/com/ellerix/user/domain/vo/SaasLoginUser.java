package com.ellerix.user.domain.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the user service's logged-in account. */
@Data
public class SaasLoginUser implements Serializable {
    private String userName;
    private List<Long> parkIds;
}
