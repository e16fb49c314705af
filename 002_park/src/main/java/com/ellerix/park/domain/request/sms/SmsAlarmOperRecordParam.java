/*
 * Filter and paging parameters for querying SMS alarm operation records. Results can be narrowed
 * by park-id sets and a set of module types on top of the inherited record fields.
 */
package com.ellerix.park.domain.request.sms;

import com.ellerix.park.domain.entity.sms.SmsAlarmOperRecord;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class SmsAlarmOperRecordParam extends SmsAlarmOperRecord {

    protected Set<Long> parkIds;

    protected Set<Long> permitParkIds;

    protected Set<Integer> moduleTypes;

    protected Integer pageNo = 1;

    protected Integer pageIndex = 1;

    protected Integer pageSize = 10;

    public void setPageNo(Integer pageNo) {
        this.setPageIndex(pageNo);
    }

    /**
     * Keeps pageNo and pageIndex identical whichever name a client binds; both start at 1.
     */
    public void setPageIndex(Integer pageIndex) {
        this.pageNo = pageIndex;
        this.pageIndex = pageIndex;
    }
}
