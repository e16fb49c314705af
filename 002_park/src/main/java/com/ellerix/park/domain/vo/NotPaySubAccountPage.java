/*
 * Carries one page of unsplit payment records through the inherited Page fields, plus the
 * paid-amount and platform-amount totals for the whole listing.
 */
package com.ellerix.park.domain.vo;

import com.ellerix.common.domain.Page;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 未分账记录分页
 *
 */
@Data
public class NotPaySubAccountPage<T> extends Page<T> implements Serializable {
    /**
     * 支付金额总计
     */
    private BigDecimal totalPaidPrice;
    /**
     * 平台金额总计
     */
    private BigDecimal totalPlatformAmount;

    /**
     * Fills only the inherited paging fields: both totals stay null until the caller sets them,
     * because nothing here computes them.
     */
    public static <T> NotPaySubAccountPage<T> instance(int totalPage, long total, List<T> row) {
        NotPaySubAccountPage<T> backPage = new NotPaySubAccountPage<>();
        backPage.setTotalPage(totalPage);
        backPage.setTotal(total);
        backPage.setRows(row);
        return backPage;
    }
}
