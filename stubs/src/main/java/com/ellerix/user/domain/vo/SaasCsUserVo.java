package com.ellerix.user.domain.vo;

import java.io.Serializable;

/**
 * Stand-in for the user service's customer-service staff view, as it is carried on work orders.
 */
public class SaasCsUserVo implements Serializable {
}
