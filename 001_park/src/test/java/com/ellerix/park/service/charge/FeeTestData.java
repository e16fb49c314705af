/*
 * Builds a park with its config, one region and natural-day charge rules through DAO beans taken
 * from the application context, and creates orders in that park. Every code, name and order number
 * carries a key from System.nanoTime, so instances made at different times do not share rows. The
 * constructor must run first because the rows need the park's generated id. Rules and orders can
 * then be added in any number.
 */
package com.ellerix.park.service.charge;

import com.ellerix.basics.dao.charge.ChargeDyrationDao;
import com.ellerix.basics.dao.charge.ChargeNaturaldayDao;
import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.charge.ChargeDuration;
import com.ellerix.basics.domain.entity.charge.ChargeNaturalday;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * A park with its settings, outer region and charge rules, and orders in it, for the fee tests.
 * The stay starts on a working Monday at 08:00 so that it lies within one natural day.
 */
public class FeeTestData {

    /**
     * Epoch seconds of a fixed local time in the system default zone, so the stored value depends
     * on the zone of the machine running the tests.
     */
    public static final long ENTER_TIME = LocalDateTime.of(2026, 3, 2, 8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();

    private final ApplicationContext ctx;
    public final String key = String.valueOf(System.nanoTime());
    public final Park park = new Park();
    public final ParkConfig parkConfig = new ParkConfig();
    public final ParkRegion region = new ParkRegion();

    /**
     * The park is inserted first because its generated id feeds the config, the region and every
     * later rule and order.
     */
    public FeeTestData(ApplicationContext ctx, int dataCollection) {
        this.ctx = ctx;
        park.setParkCode("FEE" + key);
        park.setParkName("计费车场" + key);
        park.setKey("K" + key);
        ctx.getBean(ParkDao.class).insert(park);
        parkConfig.setParkId(park.getId());
        parkConfig.setDataCollection(dataCollection);
        ctx.getBean(ParkConfigDao.class).insert(parkConfig);
        region.setParkId(park.getId());
        region.setFatherRelationId(0L);
        region.setRegionCode("R" + key);
        ctx.getBean(ParkRegionDao.class).insert(region);
        // Clears any cached rule list for the new park id, so the charge service reads the rules
        // added afterwards from the database.
        ctx.getBean(StringRedisTemplate.class).delete("charge:park:" + park.getId());
    }

    /**
     * A natural-day rule charging rate per span of spanMinutes, free for freeMinutes, capped at
     * dayMax a day; the park's default rule when isDefault.
     */
    public ParkChargeconfig naturalDayRule(String code, boolean isDefault, float rate, int spanMinutes, int freeMinutes, float dayMax) {
        ParkChargeconfig config = new ParkChargeconfig();
        config.setParkId(park.getId());
        config.setBilltypecode(code);
        config.setBilltypename(code);
        config.setBilltype(ParkChargeconfig.BilltypeEnum.通用自然天.type);
        config.setDefaultCharge(isDefault ? 1 : 0);
        config.setStatus(0);
        ctx.getBean(ParkChargeconfigDao.class).insert(config);
        // The natural-day row holds the free minutes and daily cap, and the duration row holds the
        // span and its rate. All three rows are tied together only by the bill type code.
        ChargeNaturalday naturalday = new ChargeNaturalday();
        naturalday.setParkId(park.getId());
        naturalday.setBilltypecode(code);
        naturalday.setBillmethod(2);
        naturalday.setIsspecialdaycharge(2);
        naturalday.setFreetime(freeMinutes);
        naturalday.setDaynightmaxfeeusing(1);
        naturalday.setDaynightmaxfee(dayMax);
        ctx.getBean(ChargeNaturaldayDao.class).insert(naturalday);
        ChargeDuration duration = new ChargeDuration();
        duration.setBilltypecode(code);
        // One duration row, with day-or-night mark 1, is written per rule.
        duration.setDayornightfeemark(1);
        duration.setFeespantime(spanMinutes);
        duration.setFeespanrate(rate);
        duration.setIsOverTimeSet(1);
        ctx.getBean(ChargeDyrationDao.class).insert(duration);
        return config;
    }

    /** A temporary small car of the plate in the park since enterTime. */
    public OrderInfo order(String plateNum, long enterTime) {
        OrderInfo orderInfo = new OrderInfo();
        // Joins the key, the absolute plate hash and the enter time, so different plates or enter
        // times in one instance give different order numbers.
        orderInfo.setOrderNum("O" + key + Math.abs(plateNum.hashCode()) + "-" + enterTime);
        orderInfo.setParkId(park.getId());
        orderInfo.setPlateNum(plateNum);
        orderInfo.setType(1);
        orderInfo.setCarType(1);
        orderInfo.setEnterTime(enterTime);
        orderInfo.setServiceStatus(1);
        ctx.getBean(OrderInfoDao.class).insert(orderInfo);
        return orderInfo;
    }
}
