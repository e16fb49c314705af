/*
 * Extends Page with a service charge total and a role type, so one page of recovery applications
 * carries both alongside its rows.
 */
package com.ellerix.park.domain.vo;

import com.ellerix.common.domain.Page;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class ParkRecoveryApplyPage<T> extends Page<T> implements Serializable {
    /**
     * 服务费总计
     */
    private BigDecimal totalServiceCharge;
    /**
     * 角色类型
     */
    private Integer roleType;

    /**
     * Sets only totalPage, total and rows: totalServiceCharge and roleType stay null until the
     * caller sets them separately.
     */
    public static <T> ParkRecoveryApplyPage<T> instance(int totalPage, long total, List<T> row) {
        ParkRecoveryApplyPage<T> backPage = new ParkRecoveryApplyPage<>();
        backPage.setTotalPage(totalPage);
        backPage.setTotal(total);
        backPage.setRows(row);
        return backPage;
    }

}
