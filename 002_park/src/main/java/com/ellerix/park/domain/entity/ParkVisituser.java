/*
 * Maps one row of table ice_park_visituser for MyBatis-Plus, with Lombok generating accessors, a
 * builder and both constructors; the builder suits creating rows, while the no-args constructor
 * lets MyBatis-Plus instantiate rows it reads.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 停车场可用访客车id表
 * </p>
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ice_park_visituser")
public class ParkVisituser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database on insert (IdType.AUTO), so leave it null when building a new row.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    private Integer userId;
    private Integer monthMaxNum;
    private Integer monthMaxDay;
    private Integer allNum;
    private Integer sendNums;
    private Integer nowNums;

    /**
     * Marked for MyBatis-Plus update auto-fill, so a registered fill handler supplies it on
     * updates.
     */
    @TableField(fill = FieldFill.UPDATE)
    private Date updateTime;
    private String updateUser;

}
