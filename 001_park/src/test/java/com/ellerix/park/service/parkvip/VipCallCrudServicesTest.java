/*
 * Checks that several small VIP and call services read, write and delete rows in their own tables.
 * It uses bare rows inserted through JdbcTemplate and, for the VIP plate, a read-back both through
 * the service and with direct SQL.
 */
package com.ellerix.park.service.parkvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.domain.parkvip.CallSip;
import com.ellerix.cloudcenter.domain.parkvip.VipProductRule;
import com.ellerix.fee.domain.entity.vip.VipPlate;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.call.CallMobileParkService;
import com.ellerix.park.service.vip.NewVipPlateService;
import java.math.BigDecimal;
import java.util.function.Function;
import java.util.function.LongFunction;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class VipCallCrudServicesTest {

    @Autowired
    private VipProductRuleService vipProductRuleService;
    @Autowired
    private CallSipService callSipService;
    @Autowired
    private VipEquitiesService vipEquitiesService;
    @Autowired
    private VipEquitiesCountService vipEquitiesCountService;
    @Autowired
    private NewVipPlateService newVipPlateService;
    @Autowired
    private CallMobileParkService callMobileParkService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Inserts a row of column defaults into the named table and returns the value from
     * VipTestData.insert, which the callers use as the row id. The table name is concatenated into
     * the SQL, and only constant names are passed here.
     */
    private long row(String table) {
        return VipTestData.insert(jdbc, "INSERT INTO " + table + " () VALUES ()");
    }

    /**
     * For one fresh row: the getter finds it, the remover reports true, and the getter then
     * returns null. This shows removal deletes by that id.
     */
    private void getAndRemove(String table, LongFunction<Object> get, Function<Long, Boolean> remove) {
        long id = row(table);
        assertNotNull(get.apply(id));
        assertTrue(remove.apply(id));
        assertNull(get.apply(id));
    }

    @Test
    void servicesReadAndWriteTheirTables() {
        VipProductRule rule = new VipProductRule();
        rule.setProductType(2);
        rule.setDiscountAmount(new BigDecimal("99"));
        // After the add, the rule carries its generated id, which the modify and the lookup below
        // use.
        assertTrue(vipProductRuleService.addVipProductRule(rule));
        rule.setDiscountAmount(new BigDecimal("88"));
        assertTrue(vipProductRuleService.modifyVipProductRule(rule));
        // compareTo is used because BigDecimal.equals would also compare scale.
        assertEquals(0, new BigDecimal("88").compareTo(vipProductRuleService.getVipProductRuleById(rule.getId()).getDiscountAmount()));

        CallSip sip = new CallSip();
        // A unique sip value, so receiveSip below acts on this row only.
        sip.setSip("crud" + System.nanoTime());
        sip.setStatus(0);
        assertTrue(callSipService.addCallSip(sip));
        // Receiving the sip by its string value moves the row's status from 0 to 1.
        callSipService.receiveSip(sip.getSip());
        assertEquals(1, callSipService.getCallSipById(sip.getId()).getStatus());

        getAndRemove("ice_vip_equities", vipEquitiesService::getVipEquitiesById, vipEquitiesService::removeVipEquitiesById);
        getAndRemove("ice_vip_equities_count", vipEquitiesCountService::getVipEquitiesCountById, vipEquitiesCountService::removeVipEquitiesCountById);
        getAndRemove("vip_plate", newVipPlateService::getVipPlateById, newVipPlateService::removeVipPlateById);
        getAndRemove("ice_call_mobile_park", callMobileParkService::getCallMobileParkById, callMobileParkService::removeCallMobileParkById);
    }

    @Test
    void vipPlateKeepsItsVipAndPlate() {
        VipPlate plate = new VipPlate();
        // The plate points at a bare vip_info row, so the stored vipId refers to a real id.
        plate.setVipId(row("vip_info"));
        // The suffix is the nanosecond clock modulo 100000, which keeps at most five digits after
        // the prefix.
        plate.setPlateNum("粤V" + System.nanoTime() % 100000);
        assertTrue(newVipPlateService.addVipPlate(plate));

        VipPlate stored = newVipPlateService.getVipPlateById(plate.getId());
        assertEquals(plate.getVipId(), stored.getVipId());
        assertEquals(plate.getPlateNum(), stored.getPlateNum());
        // The plain SQL read checks the plate_num column itself, not only what the service maps
        // back.
        assertEquals(plate.getPlateNum(), jdbc.queryForObject("SELECT plate_num FROM vip_plate WHERE id = ?", String.class, plate.getId()));
    }
}
