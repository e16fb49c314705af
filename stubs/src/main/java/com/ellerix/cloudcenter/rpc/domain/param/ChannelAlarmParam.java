package com.ellerix.cloudcenter.rpc.domain.param;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's lane alarm filter.
 */
@Data
public class ChannelAlarmParam implements Serializable {

}
