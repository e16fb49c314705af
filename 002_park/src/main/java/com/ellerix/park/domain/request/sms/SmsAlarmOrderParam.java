/*
 * Query parameters for SMS alarm orders. They add partial-match order number and creator name, a
 * set of payment methods and a pay-time window to the inherited order fields. The window bounds
 * are read and written as JSON in the "yyyy-MM-dd HH:mm:ss" pattern.
 */
package com.ellerix.park.domain.request.sms;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.ellerix.park.domain.entity.sms.SmsAlarmOrder;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class SmsAlarmOrderParam extends SmsAlarmOrder {

    /**
     * Park filters held as sets, so a duplicate id sent by a client collapses to one entry.
     */
    protected Set<Long> parkIds;

    protected Set<Long> permitParkIds;

    protected Integer parkDataCollection;

    /**
     * 订单编号
     */
    protected String orderNumPart;

    /**
     * 创建人名称
     */
    protected String createUserPart;

    /**
     * 支付方式集合
     */
    protected Set<Integer> payMethods;

    /**
     * 支付开始时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    protected LocalDateTime minPayTime;

    /**
     * 支付结束时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    protected LocalDateTime maxPayTime;

    /**
     * Default paging is page 1 with 10 rows, and pageIndex mirrors this value.
     */
    protected Integer pageNo = 1;

    protected Integer pageIndex = 1;

    protected Integer pageSize = 10;

    public void setPageNo(Integer pageNo) {
        this.setPageIndex(pageNo);
    }

    /**
     * Either setter updates both page fields, so a request carrying pageNo=2 and one carrying
     * pageIndex=2 are read the same way.
     */
    public void setPageIndex(Integer pageIndex) {
        this.pageNo = pageIndex;
        this.pageIndex = pageIndex;
    }
}
