/*
 * Paged result that extends the common Page with two BigDecimal totals, one for recovery money and
 * one for commission, on top of the inherited rows and counts.
 */
package com.ellerix.park.domain.vo;

import com.ellerix.common.domain.Page;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class ParkRecoverySettlePage<T> extends Page<T> implements Serializable {
    private BigDecimal totalRecoveryMoney;
    private BigDecimal totalCommission;

    /**
     * Fills only the inherited paging fields, so both totals stay null until the caller sets them.
     */
    public static <T> ParkRecoverySettlePage<T> instance(int totalPage, long total, List<T> row) {
        ParkRecoverySettlePage<T> page = new ParkRecoverySettlePage<>();
        page.setTotalPage(totalPage);
        page.setTotal(total);
        page.setRows(row);
        return page;
    }
}
