package com.ellerix.cloudcenter.domain.parkvip;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's view of one privilege purchase.
 */
@Data
public class VipBuyerRecordDto implements Serializable {

}
