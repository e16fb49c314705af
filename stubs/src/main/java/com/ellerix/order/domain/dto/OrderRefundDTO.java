package com.ellerix.order.domain.dto;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the order service's order refund list row. */
@Data
public class OrderRefundDTO implements Serializable {
}
