/*
 * Query parameters for SMS alarm send records. They add partial phone and plate matches, sets of
 * SMS, device and channel types, and a send-time window to the inherited record fields. The window
 * bounds use the "yyyy-MM-dd HH:mm:ss" JSON pattern, and paging defaults to page 1 of 10.
 */
package com.ellerix.park.domain.request.sms;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.ellerix.park.domain.entity.sms.SmsAlarmSendRecord;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class SmsAlarmSendRecordParam extends SmsAlarmSendRecord {

    /**
     * Two park-id sets, held separately from the single-value filters below.
     */
    protected Set<Long> parkIds;

    protected Set<Long> permitParkIds;

    /**
     * 接收短信手机号
     */
    protected String recvPhonePart;

    /**
     * 车牌号
     */
    protected String plateNumPart;

    protected Integer parkDataCollection;

    /**
     * 短信类型集合
     */
    protected Set<Integer> smsTypes;

    /**
     * 设备类型集合
     */
    protected Set<Integer> deviceTypes;

    /**
     * 执行短信发送的渠道ID集合
     */
    protected Set<Integer> channelIds;

    /**
     * 最小发送时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    protected LocalDateTime minSendTime;

    /**
     * 最大发送时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    protected LocalDateTime maxSendTime;

    /**
     * pageNo and pageIndex hold the same value; only the setters below keep them in step after
     * construction.
     */
    protected Integer pageNo = 1;

    protected Integer pageIndex = 1;

    protected Integer pageSize = 10;

    public void setPageNo(Integer pageNo) {
        this.setPageIndex(pageNo);
    }

    /**
     * If a request sends both names, the one bound last wins for both fields.
     */
    public void setPageIndex(Integer pageIndex) {
        this.pageNo = pageIndex;
        this.pageIndex = pageIndex;
    }
}
