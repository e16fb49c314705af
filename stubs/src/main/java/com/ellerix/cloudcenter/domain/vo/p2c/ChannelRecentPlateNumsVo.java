package com.ellerix.cloudcenter.domain.vo.p2c;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the cloud centre's record of a plate recently read at a lane: direction, time and plate.
 */
@Data
public class ChannelRecentPlateNumsVo implements Serializable {
    private Integer enexType;
    private Long enexTime;
    private String plateNum;
}
