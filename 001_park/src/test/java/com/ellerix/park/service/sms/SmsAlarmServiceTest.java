/*
 * Exercises the SMS alarm product, rule and operation-record services against a shared database.
 * Rules are saved per park through saveOrUpdateByParkId, and whether a rule is listed as enabled
 * depends on the flags in ice_sms_alarm_config. Park ids are random in a high range and product
 * counts sit in a random window, so rows left by other runs are filtered out or rarely clash.
 */
package com.ellerix.park.service.sms;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.cloudcenter.domain.PageResult;
import com.ellerix.park.domain.entity.sms.SmsAlarmOperRecord;
import com.ellerix.park.domain.entity.sms.SmsAlarmProduct;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleMonth;
import com.ellerix.park.domain.entity.sms.SmsAlarmRulePncCenter;
import com.ellerix.park.domain.entity.sms.SmsAlarmRulePncCharge;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleVip;
import com.ellerix.park.domain.request.sms.SmsAlarmOperRecordParam;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class SmsAlarmServiceTest {

    @Autowired
    private SmsAlarmProductService productService;
    @Autowired
    private SmsAlarmRuleMonthService monthService;
    @Autowired
    private SmsAlarmRuleVipService vipService;
    @Autowired
    private SmsAlarmRulePncCenterService pncCenterService;
    @Autowired
    private SmsAlarmRulePncChargeService pncChargeService;
    @Autowired
    private SmsAlarmOperRecordService operRecordService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Random park id from 1e9 up to but not including 9e9, so each test in practice works on a
     * park of its own.
     */
    private static long newParkId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    @Test
    void enabledProductsComeSortedByCountWithoutDisabledOnes() {
        int base = ThreadLocalRandom.current().nextInt(100_000, 900_000);
        // Counts base+2 and base+1 are enabled and base+3 is disabled; after keeping only this
        // window the list must read base+1, base+2.
        jdbc.update("INSERT INTO ice_sms_alarm_product (sms_count, sms_price, enable_flag) VALUES (?, 20.0, 1), (?, 10.0, 1), (?, 5.0, 0)",
                base + 2, base + 1, base + 3);

        List<Integer> counts = productService.getAllEnabled().stream().map(SmsAlarmProduct::getSmsCount)
                .filter(c -> c > base && c <= base + 3).collect(Collectors.toList());

        assertThat(counts).containsExactly(base + 1, base + 2);
    }

    @Test
    void monthRuleIsSavedOncePerParkAndListedOnlyWhenTheParkEnablesIt() {
        long parkOn = newParkId();
        long parkOff = newParkId();
        // parkOn has month alarms on and VIP alarms off; parkOff is the reverse.
        jdbc.update("INSERT INTO ice_sms_alarm_config (park_id, month_enable_flag, vip_enable_flag) VALUES (?, 1, 0), (?, 0, 1)", parkOn, parkOff);

        SmsAlarmRuleMonth rule = new SmsAlarmRuleMonth();
        rule.setBeforeExpireDays(3).setFrequency(1).setSendTime(LocalTime.of(9, 30)).setParkId(parkOn).setUpdateUser("ops");
        assertThat(monthService.saveOrUpdateByParkId(rule)).isTrue();
        Long firstId = rule.getId();
        // A second save for the same park with no updateUser must update the first row: the id
        // written back equals firstId, and the stored updateUser stays ops.
        SmsAlarmRuleMonth again = new SmsAlarmRuleMonth();
        again.setBeforeExpireDays(5).setFrequency(0).setSendTime(LocalTime.of(10, 0)).setParkId(parkOn);
        assertThat(monthService.saveOrUpdateByParkId(again)).isTrue();
        SmsAlarmRuleMonth other = new SmsAlarmRuleMonth();
        other.setBeforeExpireDays(1).setParkId(parkOff);
        monthService.saveOrUpdateByParkId(other);

        assertThat(again.getId()).isEqualTo(firstId);
        List<SmsAlarmRuleMonth> enabled = monthService.getEnabledRules();
        // Exactly one enabled month rule exists for parkOn, carrying the second save's days and
        // send time plus a create time.
        assertThat(enabled).filteredOn(r -> r.getParkId() == parkOn).singleElement().satisfies(r -> {
            assertThat(r.getBeforeExpireDays()).isEqualTo(5);
            assertThat(r.getSendTime()).isEqualTo(LocalTime.of(10, 0));
            assertThat(r.getUpdateUser()).isEqualTo("ops");
            assertThat(r.getCreateTime()).isNotNull();
        });
        // parkOff also saved a month rule, but its month flag is 0, so it is not listed; its VIP
        // rule is listed because its VIP flag is 1.
        assertThat(enabled).noneMatch(r -> r.getParkId() == parkOff);

        SmsAlarmRuleVip vip = new SmsAlarmRuleVip();
        vip.setBeforeExpireDays(7).setParkId(parkOff);
        vipService.saveOrUpdateByParkId(vip);
        assertThat(vipService.getEnabledRules()).anyMatch(r -> r.getParkId() == parkOff && r.getBeforeExpireDays() == 7);
    }

    @Test
    void offlineRulesStoreTheReceiverPhonesOnceEach() {
        long parkId = newParkId();
        SmsAlarmRulePncCenter center = new SmsAlarmRulePncCenter();
        // The first phone appears twice; it is stored once, and first-seen order is kept.
        center.setRecvPhones("13900000001,13900000002,13900000001").setFirstInterval(5).setHoldInterval(30).setMaxCount(3).setParkId(parkId);
        pncCenterService.saveOrUpdateByParkId(center);
        SmsAlarmRulePncCharge charge = new SmsAlarmRulePncCharge();
        charge.setRecvPhones("13900000003").setParkId(parkId);
        pncChargeService.saveOrUpdateByParkId(charge);

        assertThat(jdbc.queryForObject("SELECT recv_phones FROM ice_sms_alarm_rule_pnc_center WHERE park_id = ?", String.class, parkId))
                .isEqualTo("13900000001,13900000002");
        assertThat(jdbc.queryForObject("SELECT recv_phones FROM ice_sms_alarm_rule_pnc_charge WHERE park_id = ?", String.class, parkId))
                .isEqualTo("13900000003");
    }

    @Test
    void operRecordsArePagedNewestFirstWithinThePermittedParks() {
        long parkId = newParkId();
        LocalDateTime t = LocalDateTime.of(2024, 5, 1, 8, 0);
        // Three records, one per module type 1 to 3, an hour apart, by users u0, u1 and u2.
        for (int i = 0; i < 3; i++) {
            operRecordService.save(new SmsAlarmOperRecord().setParkId(parkId).setModuleType(i + 1).setOperType(1)
                    .setOperVal(1).setOperTime(t.plusHours(i)).setOperUser("u" + i));
        }
        SmsAlarmOperRecordParam param = new SmsAlarmOperRecordParam();
        param.setParkId(parkId);
        param.setModuleTypes(Set.of(1, 3));
        // With -1 as the permitted set the park's records still come back; module types 1 and 3
        // keep u0 and u2, newest operTime first.
        param.setPermitParkIds(Set.of(-1L));
        param.setPageSize(10);

        PageResult<SmsAlarmOperRecord> page = operRecordService.page(param);
        assertThat(page.getList()).extracting(SmsAlarmOperRecord::getOperUser).containsExactly("u2", "u0");

        // A permitted set holding only another park id gives an empty page.
        param.setPermitParkIds(Set.of(parkId + 1));
        assertThat(operRecordService.page(param).getList()).isEmpty();
    }
}
