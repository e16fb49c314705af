package com.ellerix.cloudcenter.domain.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;


/** Stand-in for the cloud centre's PNC complete-order report. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ComplateOrderRequest extends ExitCommonRequest {
}
