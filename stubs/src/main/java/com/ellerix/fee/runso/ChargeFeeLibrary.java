package com.ellerix.fee.runso;

import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.utils.SpringUtils;
import com.ellerix.cloudcenter.domain.charge.dto.ChargeConfigCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.ChargeRuleCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.DayNightChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.DyrationChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.NaturalChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.OnceChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.S24HoursChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.S24HoursRateCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.StepChargeCfgDTO;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.service.queryfee.FeeParamHolder;
import com.ellerix.park.service.runso.Clibrary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the native fee library (libchargefee.so, loaded over JNA): computes the fee in Java
 * from the charge settings and rule JSON that the fee chain hands in, or from the rule it loads by
 * bill id. Times are 10-digit seconds; days and time-of-day windows are in the JVM time zone; a
 * negative result means the rule could not be used.
 */
public class ChargeFeeLibrary implements Clibrary {

    private static final Logger log = LoggerFactory.getLogger(ChargeFeeLibrary.class);
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");
    private static final long DAY = 86400L;

    /** Stands in for JNA's Native.load(name, type): hands out this Java implementation. */
    public static <T> T load(String name, Class<T> type) {
        // Unlike JNA's Native.load, which loads the named native library (throwing
        // UnsatisfiedLinkError when it cannot be found) and returns a proxy that forwards each
        // interface call into native code, this never loads anything: name is only logged, and it
        // always hands back a new Java instance of this class, so every call runs the Java fee
        // arithmetic below; type.cast throws ClassCastException for any type this class does not
        // implement, where JNA would build a proxy for any interface.
        log.info("计费库[{}]由Java实现代替", name);
        return type.cast(new ChargeFeeLibrary());
    }

    @Override
    public float chargeinterface_json(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                                      String sChargeConfigCfg, String sChargeRule, int useFreeTime) {
        return compute(startTime, tmExit, discountMinutes, chargeFlag, carType, sChargeConfigCfg, sChargeRule,
                null, null, 0, 0, useFreeTime);
    }

    @Override
    public float chargeinterface_time_json(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                                           String sChargeConfigCfg, String sChargeRule, String csStartTime, String csEndTime,
                                           int csFeeType, int csSwitchTime, int useFreeTime) {
        return compute(startTime, tmExit, discountMinutes, chargeFlag, carType, sChargeConfigCfg, sChargeRule,
                csStartTime, csEndTime, csFeeType, csSwitchTime, useFreeTime);
    }

    @Override
    public float chargeinterface_db_freetime(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                                             int parkId, int billId, String dbserver, String username, String password,
                                             int useFreeTime) {
        String[] json = loadRule(parkId, billId);
        if (json == null) {
            return -1f;
        }
        return compute(startTime, tmExit, discountMinutes, chargeFlag, carType, json[0], json[1],
                null, null, 0, 0, useFreeTime);
    }

    @Override
    public float chargeinterface_time_db_freetime(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                                                  int parkId, int billId, String dbserver, String username, String password,
                                                  String csStartTime, String csEndTime, int csFeeType, int csSwitchTime,
                                                  int useFreeTime) {
        String[] json = loadRule(parkId, billId);
        if (json == null) {
            return -1f;
        }
        return compute(startTime, tmExit, discountMinutes, chargeFlag, carType, json[0], json[1],
                csStartTime, csEndTime, csFeeType, csSwitchTime, useFreeTime);
    }

    /** The rule of the bill id and the park's settings, read through the service's own DAOs. */
    private String[] loadRule(int parkId, int billId) {
        ParkChargeconfig parkChargeconfig = SpringUtils.getBean(ParkChargeconfigDao.class).selectByPrimaryKey(billId);
        ParkConfig parkConfig = SpringUtils.getBean(ParkConfigDao.class).selectByParkId((long) parkId);
        if (parkChargeconfig == null || parkConfig == null) {
            log.warn("计费规则不存在, parkId[{}], billId[{}]", parkId, billId);
            return null;
        }
        FeeParamHolder holder = new FeeParamHolder(parkConfig, parkChargeconfig);
        return new String[]{holder.getSChargeConfigCfg(parkConfig), holder.getSChargeRule(parkChargeconfig)};
    }

    private float compute(long startTime, long tmExit, int discountMinutes, int chargeFlag, int carType,
                          String sChargeConfigCfg, String sChargeRule, String csStartTime, String csEndTime,
                          int csFeeType, long csSwitchTime, int useFreeTime) {
        ChargeConfigCfgDTO cfg;
        ChargeRuleCfgDTO rule;
        try {
            cfg = JsonUtils.parseObject(sChargeConfigCfg, ChargeConfigCfgDTO.class);
            rule = JsonUtils.parseObject(sChargeRule, ChargeRuleCfgDTO.class);
        } catch (RuntimeException e) {
            log.warn("计费参数解析失败: {}", e.getMessage());
            return -1f;
        }
        if (cfg == null || rule == null) {
            return -1f;
        }
        if (tmExit <= startTime) {
            return 0f;
        }
        Calc calc = new Calc(cfg, carType == 2);
        List<long[]> parts = new ArrayList<>();
        parts.add(new long[]{startTime, tmExit});
        if (csStartTime != null && csEndTime != null) {
            long[] month = monthPortion(startTime, tmExit, csFeeType, csSwitchTime);
            if (month != null) {
                parts = removeDailyWindow(parts, month[0], month[1], secondOfDay(csStartTime), secondOfDay(csEndTime));
            }
        }
        parts = dropFirst(parts, discountMinutes * 60L);

        Integer freeMinutes = rule.getSNaturalCharge() != null ? Integer.valueOf(rule.getSNaturalCharge().getSFreetime())
                : rule.getSDayNightCharge() != null ? Integer.valueOf(rule.getSDayNightCharge().getSFreetime())
                : rule.getS24HoursCharge() != null ? rule.getS24HoursCharge().getSFreetime() : null;
        long free = freeMinutes == null ? 0 : freeMinutes * 60L;
        if (useFreeTime == 0 && chargeFlag == 0 && free > 0) {
            if (total(parts) <= free) {
                return 0f;
            }
            if (cfg.getSFreetime_status() == 1) {
                parts = dropFirst(parts, free);
            }
        }

        BigDecimal fee;
        if (rule.getSNaturalCharge() != null) {
            fee = calc.natural(rule.getSNaturalCharge(), parts, startTime, tmExit);
        } else if (rule.getSDayNightCharge() != null) {
            fee = calc.dayNight(rule.getSDayNightCharge(), parts, startTime, tmExit);
        } else if (rule.getS24HoursCharge() != null) {
            fee = calc.hours24(rule.getS24HoursCharge(), parts, startTime, tmExit);
        } else {
            log.warn("不支持的计费规则: {}", sChargeRule);
            return -1f;
        }
        return fee.setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /** The part of the stay covered by the month card: all of it, before the switch (1) or after it (2). */
    private static long[] monthPortion(long start, long end, int csFeeType, long csSwitchTime) {
        if (csFeeType == 1) {
            return csSwitchTime > start ? new long[]{start, Math.min(csSwitchTime, end)} : null;
        }
        if (csFeeType == 2) {
            return csSwitchTime < end ? new long[]{Math.max(csSwitchTime, start), end} : null;
        }
        return new long[]{start, end};
    }

    private static List<long[]> removeDailyWindow(List<long[]> parts, long from, long to, int winStart, int winEnd) {
        return subtractAll(parts, inWindow(new long[]{from, to}, winStart, winEnd));
    }

    private static List<long[]> subtract(List<long[]> parts, long a, long b) {
        List<long[]> result = new ArrayList<>();
        for (long[] p : parts) {
            if (b <= p[0] || a >= p[1]) {
                result.add(p);
                continue;
            }
            if (a > p[0]) {
                result.add(new long[]{p[0], a});
            }
            if (b < p[1]) {
                result.add(new long[]{b, p[1]});
            }
        }
        return result;
    }

    private static List<long[]> dropFirst(List<long[]> parts, long seconds) {
        List<long[]> result = new ArrayList<>();
        long left = seconds;
        for (long[] p : parts) {
            long len = p[1] - p[0];
            if (left >= len) {
                left -= len;
            } else {
                result.add(new long[]{p[0] + left, p[1]});
                left = 0;
            }
        }
        return result;
    }

    private static List<long[]> clip(List<long[]> parts, long a, long b) {
        List<long[]> result = new ArrayList<>();
        for (long[] p : parts) {
            long s = Math.max(p[0], a);
            long e = Math.min(p[1], b);
            if (s < e) {
                result.add(new long[]{s, e});
            }
        }
        return result;
    }

    private static long total(List<long[]> parts) {
        return parts.stream().mapToLong(p -> p[1] - p[0]).sum();
    }

    private static long dayStart(long epochSecond) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate date = Instant.ofEpochSecond(epochSecond).atZone(zone).toLocalDate();
        return date.atStartOfDay(zone).toEpochSecond();
    }

    private static int secondOfDay(String time) {
        Matcher m = TIME.matcher(time == null ? "" : time);
        if (!m.find()) {
            return 0;
        }
        int s = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        return LocalTime.of(Integer.parseInt(m.group(1)) % 24, Integer.parseInt(m.group(2)), s).toSecondOfDay();
    }

    /** Fee arithmetic of one query: settings and car size fixed. */
    private static class Calc {
        private final ChargeConfigCfgDTO cfg;
        private final boolean big;

        Calc(ChargeConfigCfgDTO cfg, boolean big) {
            this.cfg = cfg;
            this.big = big;
        }

        /** Each natural day is billed on its own (weekends by the non-workday rule when set) and capped by the daily maximum. */
        BigDecimal natural(NaturalChargeCfgDTO rule, List<long[]> parts, long start, long end) {
            BigDecimal fee = BigDecimal.ZERO;
            for (long day = dayStart(start); day < end; day += DAY) {
                List<long[]> inDay = clip(parts, day, day + DAY);
                if (inDay.isEmpty()) {
                    continue;
                }
                DayOfWeek dow = Instant.ofEpochSecond(day).atZone(ZoneId.systemDefault()).getDayOfWeek();
                boolean noWork = rule.getSIsspecialdaycharge() == 1 && (dow == DayOfWeek.SATURDAY || dow == DayOfWeek.SUNDAY);
                BigDecimal dayFee = noWork
                        ? part(rule.getSNoWork_OnceCharge(), rule.getSNoWork_DyrationCharge(), inDay)
                        : part(rule.getSWork_OnceCharge(), rule.getSWork_DyrationCharge(), inDay);
                if (rule.getSDaynightmaxfeeusing() == 1) {
                    dayFee = cap(dayFee, price(rule.getSDaynightmaxfee(), rule.getSDaynightmaxfee_big()));
                }
                fee = fee.add(dayFee);
            }
            return fee;
        }

        /** Day and night periods are billed by their own rules and caps; every 24 hours from entry are capped together. */
        BigDecimal dayNight(DayNightChargeCfgDTO rule, List<long[]> parts, long start, long end) {
            int dayBegin = secondOfDay(rule.getSDaybegin());
            int nightBegin = secondOfDay(rule.getSNightbegin());
            BigDecimal fee = BigDecimal.ZERO;
            for (long cycle = start; cycle < end; cycle += DAY) {
                List<long[]> inCycle = clip(parts, cycle, Math.min(cycle + DAY, end));
                BigDecimal cycleFee = BigDecimal.ZERO;
                for (long day = dayStart(cycle) - DAY; day < cycle + DAY; day += DAY) {
                    List<long[]> dayPart = clip(inCycle, day + dayBegin, day + nightBegin);
                    if (!dayPart.isEmpty()) {
                        BigDecimal f = part(rule.getSDay_OnceCharge(), rule.getSDay_DyrationCharge(), dayPart);
                        cycleFee = cycleFee.add(rule.getSDaymaxfeeusing() == 1 ? cap(f, price(rule.getSDaymaxfee(), rule.getSDaymaxfee_big())) : f);
                    }
                    List<long[]> nightPart = clip(inCycle, day + nightBegin, day + DAY + dayBegin);
                    if (!nightPart.isEmpty()) {
                        BigDecimal f = part(rule.getSNight_OnceCharge(), rule.getSNight_DyrationCharge(), nightPart);
                        cycleFee = cycleFee.add(rule.getSNightmaxfeeusing() == 1 ? cap(f, price(rule.getSNightmaxfee(), rule.getSNightmaxfee_big())) : f);
                    }
                }
                if (rule.getSDaynightmaxfeeusing() == 1) {
                    cycleFee = cap(cycleFee, price(rule.getSDaynightmaxfee(), rule.getSDaynightmaxfee_big()));
                }
                fee = fee.add(cycleFee);
            }
            return fee;
        }

        /**
         * Every 24 hours from entry: the first rate row whose span (minutes) reaches the parked minutes
         * gives the fee; past the last row each further step adds the step rate; capped by the maximum.
         */
        BigDecimal hours24(S24HoursChargeCfgDTO rule, List<long[]> parts, long start, long end) {
            List<S24HoursRateCfgDTO> rates = rule.getSRateCfg() == null ? new ArrayList<>() : new ArrayList<>(rule.getSRateCfg());
            rates.sort(Comparator.comparing(r -> r.getSFeeSpanTime() == null ? 0 : r.getSFeeSpanTime()));
            BigDecimal fee = BigDecimal.ZERO;
            for (long cycle = start; cycle < end; cycle += DAY) {
                long seconds = total(clip(parts, cycle, cycle + DAY));
                if (seconds <= 0) {
                    continue;
                }
                long minutes = (seconds + 59) / 60;
                BigDecimal cycleFee = null;
                for (S24HoursRateCfgDTO r : rates) {
                    if (r.getSFeeSpanTime() != null && r.getSFeeSpanTime() >= minutes) {
                        cycleFee = price(r.getSFeeSpanRate(), r.getSFeeSpanRate_big());
                        break;
                    }
                }
                if (cycleFee == null) {
                    S24HoursRateCfgDTO last = rates.isEmpty() ? null : rates.get(rates.size() - 1);
                    cycleFee = last == null ? BigDecimal.ZERO : price(last.getSFeeSpanRate(), last.getSFeeSpanRate_big());
                    long over = minutes - (last == null || last.getSFeeSpanTime() == null ? 0 : last.getSFeeSpanTime());
                    if (rule.getSIsOverTimeSet() == 1) {
                        cycleFee = cycleFee.add(spans(over * 60, rule.getSFeeSpanTimeStep())
                                .multiply(price(rule.getSFeeSpanRateStep(), rule.getSFeeSpanRateStep_big())));
                    }
                }
                if (rule.getSDaynightmaxfeeusing() == 1) {
                    cycleFee = cap(cycleFee, price(rule.getSDaynightmaxfee(), rule.getSDaynightmaxfee_big()));
                }
                fee = fee.add(cycleFee);
            }
            return fee;
        }

        /** One billing part (a day, a day or night period): per-visit when given, else by duration. */
        BigDecimal part(OnceChargeCfgDTO once, DyrationChargeCfgDTO duration, List<long[]> parts) {
            if (once != null) {
                return once(once, parts);
            }
            if (duration != null) {
                return duration(duration, parts);
            }
            return BigDecimal.ZERO;
        }

        /**
         * Per-visit: the visit fee, or with two time frames the fee of the frame the part begins in;
         * with the attached option, the overnight fee is added past the over time (minutes).
         */
        BigDecimal once(OnceChargeCfgDTO once, List<long[]> parts) {
            if (once.getSIsopenoncecharge() != 1) {
                return BigDecimal.ZERO;
            }
            BigDecimal fee = price(once.getSOncechargefee(), once.getSOncechargefee_big());
            if (once.getSIsopenother2() == 1 && once.getSTimeFrame() != null) {
                String[] frame = once.getSTimeFrame().split("-");
                int from = secondOfDay(frame[0]);
                int to = frame.length > 1 ? secondOfDay(frame[1]) : (int) DAY;
                long first = parts.get(0)[0];
                int sod = (int) (first - dayStart(first));
                boolean inFrame = from <= to ? sod >= from && sod < to : sod >= from || sod < to;
                fee = inFrame ? price(once.getSTimeFrameOncefee(), once.getSTimeFrameOncefee_big())
                        : price(once.getSOtherTimeFrameOncefee(), once.getSOtherTimeFrameOncefee_big());
            }
            if (once.getSIsattachoption() == 1 && once.getSOverTime() != null && total(parts) > once.getSOverTime() * 60L) {
                fee = fee.add(price(once.getSAddOvernightFee(), once.getSAddOvernightFee_big()));
            }
            return fee;
        }

        /**
         * By duration: time inside a step's time-of-day window (minutes of the day) is billed by that
         * step, the rest by the base span and rate; with the over-time set, time past the over time
         * (minutes into the part) is all billed by the base span and rate.
         */
        BigDecimal duration(DyrationChargeCfgDTO duration, List<long[]> parts) {
            List<long[]> stepped = parts;
            List<long[]> over = new ArrayList<>();
            if (duration.getSIsOverTimeSet() == 1 && duration.getSOverTime() != null) {
                long limit = duration.getSOverTime() * 60L;
                over = dropFirst(parts, limit);
                stepped = subtractAll(parts, over);
            }
            BigDecimal fee = BigDecimal.ZERO;
            List<long[]> rest = stepped;
            if (duration.getSStepChargeCfg() != null) {
                for (StepChargeCfgDTO step : duration.getSStepChargeCfg()) {
                    if (step.getSRecordStatus() != 1 || step.getSStartTimeModule() == null || step.getSEndTimeModule() == null) {
                        continue;
                    }
                    List<long[]> inStep = new ArrayList<>();
                    for (long[] p : rest) {
                        inStep.addAll(inWindow(p, step.getSStartTimeModule() * 60, step.getSEndTimeModule() * 60));
                    }
                    if (inStep.isEmpty()) {
                        continue;
                    }
                    fee = fee.add(spans(total(inStep), step.getSFeeSpanTime()).multiply(price(step.getSFeeSpanRate(), step.getSFeeSpanRate_big())));
                    rest = subtractAll(rest, inStep);
                }
            }
            long base = total(rest) + total(over);
            if (base > 0) {
                fee = fee.add(spans(base, duration.getSFeeSpanTime()).multiply(price(duration.getSFeeSpanRate(), duration.getSFeeSpanRate_big())));
            }
            return fee;
        }

        private BigDecimal spans(long seconds, Integer spanMinutes) {
            if (spanMinutes == null || spanMinutes <= 0 || seconds <= 0) {
                return BigDecimal.ZERO;
            }
            long span = spanMinutes * 60L;
            long n = cfg.getSIs_filltime() == 1 ? (seconds + span - 1) / span : seconds / span;
            return BigDecimal.valueOf(n);
        }

        private BigDecimal price(Float small, BigDecimal bigPrice) {
            if (big && bigPrice != null) {
                return bigPrice;
            }
            return small == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(small));
        }

        private static BigDecimal cap(BigDecimal fee, BigDecimal max) {
            return max.signum() > 0 && fee.compareTo(max) > 0 ? max : fee;
        }
    }

    private static List<long[]> inWindow(long[] p, int winStart, int winEnd) {
        List<long[]> result = new ArrayList<>();
        for (long day = dayStart(p[0]) - DAY; day < p[1]; day += DAY) {
            long a = day + winStart;
            long b = winEnd > winStart ? day + winEnd : day + DAY + winEnd;
            long s = Math.max(a, p[0]);
            long e = Math.min(b, p[1]);
            if (s < e) {
                result.add(new long[]{s, e});
            }
        }
        return result;
    }

    private static List<long[]> subtractAll(List<long[]> parts, List<long[]> removed) {
        List<long[]> result = parts;
        for (long[] r : removed) {
            result = subtract(result, r[0], r[1]);
        }
        return result;
    }
}
