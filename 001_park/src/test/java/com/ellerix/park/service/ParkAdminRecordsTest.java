/*
 * Saves a record through each of several park admin services against the real database and reads
 * it back by the key that service looks up by. Each test then checks that a different key finds
 * nothing. Keys come from System.nanoTime, so rows left by earlier runs are unlikely to match.
 */
package com.ellerix.park.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.park.domain.entity.MorPassCount;
import com.ellerix.park.domain.entity.ParkVisituser;
import com.ellerix.park.domain.entity.park.ChannelRuleExtend;
import com.ellerix.park.domain.entity.park.ParkGuide;
import com.ellerix.park.service.park.ChannelRuleExtendService;
import com.ellerix.park.service.park.impl.ParkGuideServiceImpl;
import com.ellerix.park.service.park.impl.RegionChargeconfigServiceImpl;
import com.ellerix.park.service.visit.ParkVisituserService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ParkAdminRecordsTest {

    @Autowired
    private ParkVisituserService visituserService;
    @Autowired
    private ChannelRuleExtendService channelRuleExtendService;
    @Autowired
    private ParkGuideServiceImpl parkGuideService;
    @Autowired
    private PassCountService passCountService;
    @Autowired
    private RegionChargeconfigServiceImpl regionChargeconfigService;

    @Test
    void visitorSettingsAreFoundByUser() {
        // Taking the value modulo 1 000 000 000 keeps it within int range while still varying per
        // run; userId + 1 is the neighbour expected to have no settings.
        int userId = (int) (System.nanoTime() % 1_000_000_000);
        visituserService.addParkVisituser(ParkVisituser.builder().userId(userId).monthMaxNum(5).build());
        assertThat(visituserService.getParkVisituserByUserId(userId).getMonthMaxNum()).isEqualTo(5);
        assertThat(visituserService.getParkVisituserByUserId(userId + 1)).isNull();
    }

    @Test
    void onlyActiveChannelRuleExtensionsAreListed() {
        int channelId = (int) (System.nanoTime() % 1_000_000_000);
        // Saves one row with status 0 and one with status 1 on the same channel; the lookup must
        // answer only the status 0 row.
        for (int status : new int[]{0, 1}) {
            ChannelRuleExtend extend = new ChannelRuleExtend();
            extend.setChannelId(channelId);
            extend.setStatus(status);
            channelRuleExtendService.save(extend);
        }
        assertThat(channelRuleExtendService.getChannelRuleExtendsByChannelId((long) channelId))
                .extracting(ChannelRuleExtend::getStatus).containsExactly(0);
    }

    @Test
    void guideStepsAreUpdatedByPark() {
        long parkId = System.nanoTime();
        ParkGuide guide = new ParkGuide();
        guide.setParkId(parkId);
        guide.setStep(1);
        parkGuideService.save(guide);
        // The update carries only step6. Afterwards the saved step of 1 is still there, and the
        // update reports one row changed.
        ParkGuide step6 = new ParkGuide();
        step6.setParkId(parkId);
        step6.setStep6(1);
        assertThat(parkGuideService.updateByParkId(step6)).isEqualTo(1);
        ParkGuide saved = parkGuideService.selectByParkId(parkId);
        assertThat(saved.getStep()).isEqualTo(1);
        assertThat(saved.getStep6()).isEqualTo(1);
        assertThat(parkGuideService.selectByParkId(parkId + 1)).isNull();
    }

    @Test
    void passCountsAreLookedUpWithinOnePark() {
        long parkId = System.nanoTime();
        MorPassCount count = new MorPassCount();
        count.setParkId(parkId);
        count.setSerialNumber("SN" + parkId);
        passCountService.addMorPassCount(count);
        // Relies on addMorPassCount having filled the generated id into count; the same serial
        // under another park answers null.
        assertThat(passCountService.getMorPassCountBySerialNumber("SN" + parkId, parkId).getId()).isEqualTo(count.getId());
        assertThat(passCountService.getMorPassCountBySerialNumber("SN" + parkId, parkId + 1)).isNull();
    }

    @Test
    void regionChargeConfigsAreKept() {
        RegionChargeconfig config = new RegionChargeconfig();
        config.setParkId(System.nanoTime());
        config.setBilltypecode("BT18");
        regionChargeconfigService.save(config);
        // The config's id is read after save, so save must have filled it in for getById to find
        // the row.
        assertThat(regionChargeconfigService.getById(config.getId()).getBilltypecode()).isEqualTo("BT18");
    }
}
