package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <p>
 * 报警短信发送记录表
 * </p>
 */
@TableName("`ice_sms_alarm_send_record`")
@lombok.experimental.Accessors(chain = true)
@lombok.Getter
@lombok.Setter
@lombok.ToString
public class SmsAlarmSendRecord implements Serializable {

	/**
	 * 短信记录主键id
	 */
	@TableId("`id`")
    protected Long id;

	/**
	 * 车场id
	 */
	@TableField("`park_id`")
    protected Long parkId;

	/**
	 * 短信类型 
	 */
	@TableField("`sms_type`")
    protected Integer smsType;

	/**
	 * 手机号
	 */
	@TableField("`recv_phone`")
	protected String recvPhone;

	/**
	 * 短信内容
	 */
	@TableField("`sms_content`")
    protected String smsContent;

	/**
	 * 短信条数
	 */
	@TableField("`sms_count`")
    protected Integer smsCount;

	/**
	 * 短信批次号 
	 */
	@TableField("`send_no`")
    protected String sendNo;

	/**
	 * 短信序列号 
	 */
	@TableField("`send_seq`")
    protected Integer sendSeq;

	/**
	 * 关联记录id 
	 */
	@TableField("`ref_data_id`")
	protected String refDataId;

	/**
	 * 车牌号
	 */
	@TableField("`plate_nums`")
	protected String plateNums;

	/**
	 * 设备类型
	 */
	@TableField("`device_type`")
    protected Integer deviceType;

	/**
	 * 通道id
	 */
	@TableField("`channel_id`")
    protected Integer channelId;

	/**
	 * 发送时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField("`send_time`")
    protected LocalDateTime sendTime;

	/**
	 * 备注
	 */
	@TableField("`remark`")
	protected String remark;
    
}
