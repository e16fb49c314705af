/*
 * Prices a batch renewal of monthly cards. calculateTotalAmount first picks each record's product
 * and price for the chosen renew method. calculate then fills in the record's new start and end
 * dates, day count, daily fee and amount, and these amounts are summed. The records are changed in
 * place, so the caller reads each card's result from the same list it passed in.
 */
package com.ellerix.park.service.monthcar.impl;

import com.ellerix.fee.domain.batchrenew.dto.MonthRenewDetailDto;
import com.ellerix.fee.domain.batchrenew.vo.CalculateMonthRenewPriceVo;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * 批量续费价格计算
 * 续费方式 1-原套餐续一个月 2-指定套餐续一个月(未指定时按原套餐) 3-续至指定日期(按日计费, 日费用=套餐月价/30)
 * 生效中、待生效月卡从原结束日期次日续起, 已过期月卡从当天续起
 */
public class RenewalCalculator {

    /**
     * Number of days counted as one month when method 3 charges by the day.
     */
    private static final BigDecimal MONTH_DAYS = BigDecimal.valueOf(30);

    private RenewalCalculator() {
    }

    public static BigDecimal calculateTotalAmount(CalculateMonthRenewPriceVo vo, List<MonthRenewDetailDto> records, MonthProduct monthProduct) {
        BigDecimal total = BigDecimal.ZERO;
        for (MonthRenewDetailDto record : records) {
            // Every record falls back to its original product id. Only method 2 with a product
            // given replaces both the id and the price; otherwise the record's existing
            // productMoney is used.
            record.setProductId(record.getOriginalProductId());
            if (vo.getRenewMethod() == 2 && monthProduct != null) {
                record.setProductId(monthProduct.getId());
                record.setProductMoney(monthProduct.getPrice());
            }
            calculate(vo, record);
            total = total.add(record.getRenewalAmount());
        }
        // Each amount already has scale 2, so this only fixes the scale of the sum; for an empty
        // list, ZERO becomes 0.00.
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    private static void calculate(CalculateMonthRenewPriceVo vo, MonthRenewDetailDto record) {
        // A missing price counts as zero, which makes every fee and amount zero but still sets the
        // dates.
        BigDecimal price = record.getProductMoney() == null ? BigDecimal.ZERO : record.getProductMoney();
        LocalDate today = LocalDate.now();
        // An expired card restarts today. A card whose end day D is today or later restarts on
        // D+1, so the renewal never overlaps time already paid for.
        LocalDate startTime = record.getEndTime().isBefore(today) ? today : record.getEndTime().plusDays(1);
        LocalDate endTime;
        if (vo.getRenewMethod() == 3) {
            endTime = vo.getEndDate();
            // A missing target date, or one before the start, renews nothing: the record gets zero
            // days, zero fees and null new dates.
            if (endTime == null || endTime.isBefore(startTime)) {
                record.setAfterStartTime(null);
                record.setAfterEndTime(null);
                record.setRenewDays(0);
                record.setDailyFee(BigDecimal.ZERO);
                record.setRenewalAmount(BigDecimal.ZERO);
                return;
            }
            // The daily fee is rounded to cents before it is multiplied. For example, a price of
            // 100 gives 3.33, and 10 days then give 33.30, not 33.33.
            BigDecimal dailyFee = price.divide(MONTH_DAYS, 2, RoundingMode.HALF_UP);
            // Both end days are counted, so a start and end on the same day make 1 day.
            int renewDays = (int) ChronoUnit.DAYS.between(startTime, endTime) + 1;
            record.setDailyFee(dailyFee);
            record.setRenewDays(renewDays);
            record.setRenewalAmount(dailyFee.multiply(BigDecimal.valueOf(renewDays)).setScale(2, RoundingMode.HALF_UP));
        } else {
            // Runs one calendar month less a day, so the day count follows the month's length,
            // from 28 to 31.
            endTime = startTime.plusMonths(1).minusDays(1);
            int renewDays = (int) ChronoUnit.DAYS.between(startTime, endTime) + 1;
            record.setRenewDays(renewDays);
            record.setDailyFee(price.divide(BigDecimal.valueOf(renewDays), 2, RoundingMode.HALF_UP));
            // Charges the full monthly price whatever the month's length. The daily fee is only
            // recorded; for example, 100 over 31 days gives 3.23.
            record.setRenewalAmount(price.setScale(2, RoundingMode.HALF_UP));
        }
        record.setAfterStartTime(startTime);
        record.setAfterEndTime(endTime);
    }
}
