package com.ellerix.park.domain.dto.sms;

import com.ellerix.park.domain.entity.sms.SmsAlarmConfig;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 短信告警配置
 */
@Getter
@Setter
@Accessors(chain = true)
@ToString(callSuper = true)
public class SmsAlarmConfigDto extends SmsAlarmConfig {
    /** 停车场名称 */
    protected String parkName;
    /** 是否数据收集 */
    protected Integer parkDataCollection;
    /** 接收设备故障告警的手机号 */
    protected String deviceRecvPhones;
    /** 接收异常上中心告警的手机号 */
    protected String pncCenterRecvPhones;
    /** 接收异常上充电平台告警的手机号 */
    protected String pncChargeRecvPhones;
    /** 是否有告警订单 */
    protected Integer existsOrder;
    /** 是否有告警记录 */
    protected Integer existsRecord;
}
