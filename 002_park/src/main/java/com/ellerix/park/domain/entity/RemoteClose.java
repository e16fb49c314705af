/*
 * Maps ice_remote_close with a generated key as its only declared column.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 远程关闸记录
 */
@Data
@TableName("ice_remote_close")
public class RemoteClose implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;
}
