/*
 * Calls the smart-city check-record and history services against the database and checks each
 * result by the returned row count or by a JDBC read. Each test uses a parking code made unique
 * with System.nanoTime, so rows from other runs do not match.
 */
package com.ellerix.park.service.smart;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.cloudcenter.api.smart.SmartCityCheckRecordService;
import com.ellerix.cloudcenter.api.smart.SmartCityHistoryService;
import com.ellerix.park.domain.entity.smart.SmartCityCheckRecordInfo;
import com.ellerix.park.domain.entity.smart.SmartCityHistoryInfo;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class SmartCityServiceImplTest {

    @Autowired
    private SmartCityCheckRecordService checkRecordService;
    @Autowired
    private SmartCityHistoryService historyService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * A record without a check date inserts nothing (0); with the date it inserts one row, and an
     * update carrying only the parking code, the check date and a new account mark changes that
     * mark.
     */
    @Test
    void checkRecordsNeedTheirKeyFields() {
        String parkingCode = "S18" + System.nanoTime();
        SmartCityCheckRecordInfo record = new SmartCityCheckRecordInfo();
        record.setParkingCode(parkingCode);
        record.setPhotoMark(3);
        record.setAccountMark(1);
        assertThat(checkRecordService.insert(record)).isZero();
        record.setCheckDate("2026-12-01");
        assertThat(checkRecordService.insert(record)).isEqualTo(1);

        SmartCityCheckRecordInfo change = new SmartCityCheckRecordInfo();
        change.setParkingCode(parkingCode);
        change.setCheckDate("2026-12-01");
        change.setAccountMark(5);
        checkRecordService.update(change);
        assertThat(jdbc.queryForObject("SELECT account_mark FROM smart_city_check_record_info WHERE parking_code = ?",
                Integer.class, parkingCode)).isEqualTo(5);
    }

    /**
     * Two history rows share one parking code, with uuids ending in -1 and -2; only -1 gets
     * success flag 0.
     */
    @Test
    void historyFollowsEachUploadByUuid() {
        String parkingCode = "S18" + System.nanoTime();
        for (String suffix : new String[]{"-1", "-2"}) {
            SmartCityHistoryInfo info = new SmartCityHistoryInfo();
            info.setUuid(parkingCode + suffix);
            info.setParkingCode(parkingCode);
            assertThat(historyService.insert(info)).isEqualTo(1);
        }
        SmartCityHistoryInfo result = new SmartCityHistoryInfo();
        result.setUuid(parkingCode + "-1");
        result.setSuccessFlag(0);
        assertThat(historyService.updateSuccessFlag(result)).isEqualTo(1);

        assertThat(historyService.selectByUUID(parkingCode + "-1").getSuccessFlag()).isZero();
        SmartCityHistoryInfo query = new SmartCityHistoryInfo();
        query.setUuid(parkingCode);
        // Passing the bare parking code as the uuid returns both rows, so this query matches on
        // part of the uuid.
        assertThat(historyService.selectByUUIDForPart(query)).hasSize(2);
        query.setParkingCode(parkingCode);
        // By parking code, selectForStatue returns only the row whose flag was left unset, while
        // selectForCheckFail with a create time of now returns only the row flagged 0.
        assertThat(historyService.selectForStatue(query)).extracting(SmartCityHistoryInfo::getUuid).containsExactly(parkingCode + "-2");
        query.setCreateTime(new Date());
        assertThat(historyService.selectForCheckFail(query)).extracting(SmartCityHistoryInfo::getUuid).containsExactly(parkingCode + "-1");
    }
}
