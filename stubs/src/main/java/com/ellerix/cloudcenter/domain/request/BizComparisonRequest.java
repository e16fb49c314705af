package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's business-data comparison request. */
@Data
public class BizComparisonRequest implements Serializable {
}
