package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's business-data batch send request. */
@Data
public class BizBatchSendRequest implements Serializable {
}
