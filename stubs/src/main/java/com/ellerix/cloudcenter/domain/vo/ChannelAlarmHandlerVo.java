package com.ellerix.cloudcenter.domain.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's lane alarm handling view.
 */
@Data
public class ChannelAlarmHandlerVo implements Serializable {

}
