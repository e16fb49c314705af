/*
 * Integration tests against the full Spring Boot context and real storage for two services keyed
 * by user union id: plate records of cars without a plate, and cached invoice titles. Each test
 * writes a row, changes it through the service and reads it back. Every step depends on the row
 * that the step before it left. The tag field keeps each run's keys apart from rows left by
 * earlier runs.
 */
package com.ellerix.park.service.catched;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerix.cloudcenter.api.catched.InvoiceUsercacheService;
import com.ellerix.cloudcenter.api.catched.NoplateRecordService;
import com.ellerix.park.domain.entity.catched.InvoiceUsercache;
import com.ellerix.park.domain.entity.catched.NoplateRecord;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class CatchedServicesTest {

    @Autowired
    private NoplateRecordService noplateRecordService;
    @Autowired
    private InvoiceUsercacheService invoiceUsercacheService;

    /**
     * The nanosecond clock in base-36 text is appended to every key, so a repeated run inserts
     * fresh rows instead of meeting the old ones.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);

    @Test
    void noplateRecordIsFoundByUserAndLeavesOnlyFromItsStatus() {
        NoplateRecord record = new NoplateRecord();
        record.setUnionId("U" + tag);
        record.setPlateNum("临" + tag);
        record.setParkCode("NP" + tag);
        record.setType(1);
        record.setStatus(1);
        noplateRecordService.insert(record);

        NoplateRecord probe = new NoplateRecord();
        probe.setUnionId("U" + tag);
        probe.setParkCode("NP" + tag);
        assertEquals("临" + tag, noplateRecordService.selectPlateByUnionId(probe));

        // Only the id and the new plate are set, and the lookup by union id and park code that
        // follows must then return the new plate.
        NoplateRecord plate = new NoplateRecord();
        plate.setId(record.getId());
        plate.setPlateNum("新" + tag);
        assertEquals(1, noplateRecordService.update(plate));
        assertEquals("新" + tag, noplateRecordService.selectPlateByUnionId(probe));

        NoplateRecord exit = new NoplateRecord();
        exit.setId(record.getId());
        exit.setStatus(2);
        exit.setExitChannelId("E1");
        exit.setExitTime(new Date());
        assertEquals(1, noplateRecordService.updateNoplateRecord(exit, "1"));
        // The same exit call made a second time must change no row, so an exit is recorded only
        // once.
        assertEquals(0, noplateRecordService.updateNoplateRecord(exit, "1"), "already left");
        assertEquals("E1", noplateRecordService.selectLimitOne(probe).getExitChannelId());
        assertEquals(1, noplateRecordService.selectList(probe).size());
    }

    @Test
    void invoiceTitleOfAUserIsCachedAndUpdated() {
        InvoiceUsercache cache = new InvoiceUsercache();
        cache.setUnionId("I" + tag);
        cache.setInvoiceTitle("某公司");
        invoiceUsercacheService.insert(cache);

        cache.setInvoiceTitle("另一公司");
        cache.setTaxNumber("91440300");
        assertEquals(1, invoiceUsercacheService.update(cache));
        InvoiceUsercache cached = invoiceUsercacheService.selectByUnionId("I" + tag);
        assertEquals("另一公司", cached.getInvoiceTitle());
        assertEquals("91440300", cached.getTaxNumber());

        // An update whose union id has no row reports 0 rows instead of failing.
        InvoiceUsercache unknown = new InvoiceUsercache();
        unknown.setUnionId("none" + tag);
        assertEquals(0, invoiceUsercacheService.update(unknown));
    }
}
