/*
 * Carries one page of rows plus a refund total, built by a static factory that fills in the paging
 * counts and rows.
 */
package com.ellerix.park.domain.vo;

import com.ellerix.common.domain.Page;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class RefundPage<T> extends Page<T> implements Serializable {
    /**
     * Starts at zero, so a page whose total is never set reports zero, not null.
     */
    private BigDecimal totalRefundAmount = BigDecimal.ZERO;
    /**
     * Leaves the refund total at its zero default.
     */
    public static <T> RefundPage<T> instance(int totalPage, long total, List<T> row){
        RefundPage<T> refundPage = new RefundPage<>();
        refundPage.setTotalPage(totalPage);
        refundPage.setTotal(total);
        refundPage.setRows(row);

        return refundPage;
    }
}
