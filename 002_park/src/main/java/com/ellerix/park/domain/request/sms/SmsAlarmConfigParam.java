/*
 * Query parameters for SMS alarm configurations. They add park-id sets, a data-collection flag, an
 * update user and paging to the inherited entity fields, and chained Lombok setters return this.
 */
package com.ellerix.park.domain.request.sms;

import com.ellerix.park.domain.entity.sms.SmsAlarmConfig;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@ToString(callSuper = true)
public class SmsAlarmConfigParam extends SmsAlarmConfig {

    protected Set<Long> parkIds;

    protected Set<Long> permitParkIds;

    protected Integer parkDataCollection;

    protected String updateUser;

    protected Integer pageNo = 1;

    protected Integer pageIndex = 1;

    protected Integer pageSize = 10;

    /**
     * Delegates so that both page fields stay equal; setPageNo(3) makes getPageIndex() return 3 as
     * well.
     */
    public void setPageNo(Integer pageNo) {
        this.setPageIndex(pageNo);
    }

    /**
     * Writes both aliases, and a null clears both; being hand-written, this setter and setPageNo
     * return void, so a chain of calls breaks here.
     */
    public void setPageIndex(Integer pageIndex) {
        this.pageNo = pageIndex;
        this.pageIndex = pageIndex;
    }
}
