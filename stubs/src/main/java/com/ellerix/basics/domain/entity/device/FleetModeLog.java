package com.ellerix.basics.domain.entity.device;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the basics service's fleet mode log entity. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("fleet_mode_log")
public class FleetModeLog implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String channelCode;
    private Integer type;
    private String messageId;
    private Boolean deleted;
}
