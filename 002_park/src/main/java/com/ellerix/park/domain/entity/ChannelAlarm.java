/*
 * Maps one row of the ice_channel_alarm table through MyBatis-Plus, with Lombok generating
 * accessors, equals, hashCode and toString. The nested Status enum pairs each named state with the
 * integer kept in the status column.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 通道报警
 */
@Data
@TableName("ice_channel_alarm")
public class ChannelAlarm implements Serializable {

    /**
     * IdType.AUTO leaves the key to the database: it stays null before insert, and MyBatis-Plus
     * writes the generated value back afterwards.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String channelCode;

    private Integer alarmType;

    private String image;

    private String orderNum;

    private String remark;

    private String operator;

    private Integer status;

    private Date createTime;

    /**
     * Only 1 and 2 are named, so a status of null or any other number matches no constant.
     */
    public enum Status {
        已处理(1),
        超时未处理(2);

        private final Integer status;

        Status(Integer status) {
            this.status = status;
        }

        public Integer getStatus() {
            return status;
        }
    }
}
