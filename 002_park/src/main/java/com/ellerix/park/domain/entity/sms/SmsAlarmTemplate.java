package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <p>
 * 短信模版表
 * </p>
 */
@TableName("`ice_sms_alarm_template`")
@lombok.experimental.Accessors(chain = true)
@lombok.Getter
@lombok.Setter
@lombok.ToString
public class SmsAlarmTemplate implements Serializable {

	/**
	 * 短信模版表主键id
	 */
	@TableId("`id`")
    protected Long id;

	/**
	 * 车场id
	 */
	@TableField("`park_id`")
    protected Long parkId;

	/**
	 * 模版类型
	 */
	@TableField("`type`")
    protected Integer type;

	/**
	 * 模版名称
	 */
	@TableField("`name`")
	protected String name;

	/**
	 * 短信内容
	 */
	@TableField("`content`")
    protected String content;

	/**
	 * 模版编号
	 */
	@TableField("`template_code`")
	protected String templateCode;

	/**
	 * 创建时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField("`create_time`")
    protected LocalDateTime createTime;

	/**
	 * 更新时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField("`update_time`")
    protected LocalDateTime updateTime;

	/**
	 * 修改人员
	 */
	@TableField("`update_user`")
	protected String updateUser;
    
}
