/*
 * Checks how the charge service loads a park's charge rules and picks one for an order, on data
 * built by FeeTestData. The first test sets up a default rule and a second rule linked through a
 * region row to a licence plate type. It checks the lookups, the Redis entries they leave, 404
 * answers for unknown codes and parks, and rule choice by car info. The second test adds a holiday
 * rule, a holiday region row and a holiday record. It checks that a car entering on that day gets
 * the holiday rule.
 */
package com.ellerix.park.service.charge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.dao.park.RegionChargeconfigDao;
import com.ellerix.basics.domain.entity.NotWorkDay;
import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.service.other.NotWorkDayService;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeNaturalDayDetail;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class ChargeServiceImplTest {

    @Autowired
    private ChargeService chargeService;
    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private RegionChargeconfigDao regionChargeconfigDao;
    @Autowired
    private OrderCarInfoDao orderCarInfoDao;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private NotWorkDayService notWorkDayService;

    @Test
    void looksUpCachedRulesAndChoosesTheRuleOfThePlateColour() {
        FeeTestData data = new FeeTestData(ctx, 1);
        Long parkId = data.park.getId();
        // Default rule: 2 per 60-minute span, 15 minutes free, at most 20 a day.
        ParkChargeconfig park = data.naturalDayRule("DEF" + data.key, true, 2f, 60, 15, 20f);
        // Not default: 3 per 30-minute span, nothing free, at most 30 a day.
        ParkChargeconfig blue = data.naturalDayRule("BLUE" + data.key, false, 3f, 30, 0, 30f);
        RegionChargeconfig blueRegion = new RegionChargeconfig();
        blueRegion.setParkId(parkId);
        blueRegion.setRegionId(data.region.getId());
        // Licence plate type 3 on this region row links the plate colour the test writes below to
        // the blue rule.
        blueRegion.setLicensePlateType(3);
        blueRegion.setBilltypecode(blue.getBilltypecode());
        regionChargeconfigDao.insert(blueRegion);

        // Both rules come back and are cached under charge:park:<id>. FeeTestData deleted that key
        // when it made the park, so the key found here was written by this call.
        assertEquals(2, chargeService.getConfigs(parkId).getData().size());
        assertTrue(redisTemplate.hasKey("charge:park:" + parkId));
        assertEquals(park.getId(), chargeService.selectDefaultBill(parkId).getData().getId());
        assertEquals(blue.getId(), chargeService.getConfigsBycode(parkId, blue.getBilltypecode()).getData().getId());
        ChargeNaturalDayDetail detail = chargeService.getNaturalday(park.getBilltypecode()).getData();
        // The detail carries charge type 2 and the default rule's 60-minute span, has no holiday
        // detail, and is cached under charge:natural:code:<code>.
        assertEquals(2, detail.getWorkdayDetail().getChargeType());
        assertEquals(60, detail.getWorkdayDetail().getDuration().getFeespantime());
        assertNull(detail.getHolidayDetail());
        assertTrue(redisTemplate.hasKey("charge:natural:code:" + park.getBilltypecode()));
        assertEquals("404", chargeService.getNaturalday("NONE" + data.key).getCode());
        assertEquals("404", chargeService.getConfigsBycode(parkId, "NONE" + data.key).getCode());

        // The plate is a prefix plus the last five digits of the key, so each run gets its own
        // plate.
        OrderInfo blueCar = data.order("粤B" + data.key.substring(data.key.length() - 5), FeeTestData.ENTER_TIME);
        OrderCarInfo carInfo = new OrderCarInfo();
        carInfo.setOrderNum(blueCar.getOrderNum());
        carInfo.setPlateColor("蓝色");
        orderCarInfoDao.insert(carInfo);
        // The order has a car info row carrying the plate colour, so the blue rule is chosen. The
        // first argument is passed as null.
        assertEquals(blue.getId(), chargeService.getParkChargeConfigByPlateColor2(null, blueCar).getId());
        OrderInfo noCarInfo = data.order("粤C" + data.key.substring(data.key.length() - 5), FeeTestData.ENTER_TIME);
        // An order with no car info row gets the park's default rule.
        assertEquals(park.getId(), chargeService.getParkChargeConfigByPlateColor2(null, noCarInfo).getId());
        // A park id 100 000 000 above this one has no rules, so there is no default rule and the
        // answer is 404.
        ObjectResponse<ParkChargeconfig> noRules = chargeService.selectDefaultBill(parkId + 100000000L);
        assertEquals("404", noRules.getCode());
    }

    @Test
    void aCarEnteringDuringAHolidayIsChargedByTheHolidayRule() {
        FeeTestData data = new FeeTestData(ctx, 1);
        data.naturalDayRule("DEF" + data.key, true, 2f, 60, 15, 20f);
        ParkChargeconfig holidayRule = data.naturalDayRule("HOL" + data.key, false, 5f, 60, 0, 50f);
        RegionChargeconfig holidayRegion = new RegionChargeconfig();
        holidayRegion.setParkId(data.park.getId());
        holidayRegion.setRegionId(data.region.getId());
        // This region row has licence plate type 8, holiday type 1 and weekends included, and
        // points at the holiday rule.
        holidayRegion.setLicensePlateType(8);
        holidayRegion.setBilltypecode(holidayRule.getBilltypecode());
        holidayRegion.setHolidayType(1);
        holidayRegion.setIsIncludeWeekends(1);
        regionChargeconfigDao.insert(holidayRegion);
        // Saving the day as a holiday makes the enter time below fall on a non-working day.
        NotWorkDay holiday = new NotWorkDay();
        holiday.setYmd(LocalDate.of(2025, 10, 1));
        holiday.setDateType(NotWorkDay.DATE_TYPE_HOLIDAY);
        notWorkDayService.save(holiday);

        // Enters at 10:30 on the holiday, converted to epoch seconds in the system zone, the same
        // way FeeTestData makes its enter time.
        OrderInfo car = data.order("粤H" + data.key.substring(data.key.length() - 5),
                holiday.getYmd().atTime(10, 30).atZone(ZoneId.systemDefault()).toEpochSecond());
        OrderCarInfo carInfo = new OrderCarInfo();
        carInfo.setOrderNum(car.getOrderNum());
        carInfo.setPlateColor("蓝色");
        orderCarInfoDao.insert(carInfo);

        assertEquals(holidayRule.getId(), chargeService.getParkChargeConfigByPlateColor2(null, car).getId());
    }
}
