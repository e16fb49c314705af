/*
 * Query parameters for SMS alarm templates. They add park-id sets, a data-collection flag and
 * paging to the inherited template fields, with a flag that stays false unless the caller asks for
 * default templates as well.
 */
package com.ellerix.park.domain.request.sms;

import com.ellerix.park.domain.entity.sms.SmsAlarmTemplate;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class SmsAlarmTemplateParam extends SmsAlarmTemplate {

    protected Set<Long> parkIds;

    protected Set<Long> permitParkIds;

    /**
     * 大数据采集车场
     */
    protected Integer parkDataCollection;

    /**
     * 是否包含所有默认的模板(默认false)
     */
    protected boolean includeDefault = false;

    /**
     * Starts at 1 along with pageIndex, and the two are changed only together through the setters
     * below.
     */
    protected Integer pageNo = 1;

    protected Integer pageIndex = 1;

    protected Integer pageSize = 10;

    public void setPageNo(Integer pageNo) {
        this.setPageIndex(pageNo);
    }

    /**
     * A page given under either name is written to both fields, so setPageNo(4) leaves both at 4.
     */
    public void setPageIndex(Integer pageIndex) {
        this.pageNo = pageIndex;
        this.pageIndex = pageIndex;
    }
}
