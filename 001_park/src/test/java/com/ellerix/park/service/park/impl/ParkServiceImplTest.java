/*
 * Builds a park with a config row, one entry channel (type 1) and one camera through the DAOs. It
 * then checks park-service lookups by park code, channel code and channel type, device lookup and
 * status change, and saving an opening record. Lookups that miss return error responses such as
 * code "404" instead of throwing.
 */
package com.ellerix.park.service.park.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.park.ParkOpeningRecordDao;
import com.ellerix.park.domain.entity.park.Park;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ParkServiceImplTest {

    @Autowired
    private ParkService parkService;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private ParkOpeningRecordDao parkOpeningRecordDao;

    @Test
    void looksUpParkConfigChannelAndDevices() {
        // A unique park code keeps this park and its channel and serial values apart from rows
        // left by other runs.
        String parkCode = "PS" + System.nanoTime();
        Park park = new Park();
        park.setParkCode(parkCode);
        park.setParkName("测试车场");
        parkDao.insert(park);
        ParkConfig config = new ParkConfig();
        config.setParkId(park.getId());
        config.setDataCollection(2);
        parkConfigDao.insert(config);
        ParkInoutdevice channel = new ParkInoutdevice();
        channel.setParkId(park.getId());
        channel.setInandoutCode(parkCode + "-IN");
        channel.setInandoutType(1);
        parkInoutdeviceDao.insert(channel);
        ParkDevice camera = new ParkDevice();
        camera.setParkId(park.getId());
        // The channel's generated Long id is narrowed to the int that ParkDevice stores. The
        // entity id is set by the insert above.
        camera.setChannelId(channel.getId().intValue());
        camera.setDeviceNo("D1");
        camera.setSerialNumber(parkCode + "-SN");
        camera.setType(1);
        camera.setStatus(1);
        parkDeviceDao.insert(camera);

        assertEquals(park.getId(), parkService.findByParkCode(parkCode).getData().getId());
        // Appending "X" produces a code with no park, which the service reports as "404".
        assertEquals("404", parkService.findByParkCode(parkCode + "X").getCode());
        assertEquals(2, parkService.getParkConfig(parkCode).getData().getDataCollection());
        assertEquals(channel.getId(), parkService.getInOutDeviceByCode(park.getId(), parkCode + "-IN").getData().getId());
        assertFalse(ObjectResponse.isSuccess(parkService.getInOutDeviceByCode(park.getId(), parkCode + "-OUT")));
        // Channel type 1 matches the single entry channel. Type 2 matches none and comes back as
        // an empty list, not an error.
        assertEquals(1, parkService.getChannelByType(park.getId(), 1).getData().size());
        assertTrue(parkService.getChannelByType(park.getId(), 2).getData().isEmpty());

        List<ParkDevice> cameras = parkDeviceService.getDeviceByChannel(park.getId(), parkCode + "-IN", 1).getData();
        assertEquals(parkCode + "-SN", cameras.get(0).getSerialNumber());
        // No type-5 device sits on this channel, so the device lookup answers "404".
        assertEquals("404", parkDeviceService.getDeviceByChannel(park.getId(), parkCode + "-IN", 5).getCode());
        // The device is addressed by park and device number "D1". The last argument is in seconds:
        // 1700000000 s is stored as 1700000000000 ms, as the assertion below checks.
        parkDeviceService.modifyStatus(park.getId(), "D1", 2, "下线", 1700000000L);
        ParkDevice offline = parkDeviceService.getDeviceBySerialNumber(parkCode + "-SN").getData();
        assertEquals(2, offline.getStatus());
        assertEquals(1700000000000L, offline.getEndUpdatetime().getTime());

        OpeningDtoRequest opening = new OpeningDtoRequest();
        opening.setParkCode(parkCode);
        opening.setAisleCode(parkCode + "-IN");
        opening.setPlateNum("粤A12345");
        // The opening record resolves the park from its code, and the returned id reads back a row
        // with that park. With an unknown park code the response holds null data.
        Integer recordId = parkService.saveOpeningRecord(opening).getData();
        assertEquals(park.getId(), parkOpeningRecordDao.selectById(recordId).getParkId());
        opening.setParkCode(parkCode + "X");
        assertNull(parkService.saveOpeningRecord(opening).getData());
    }
}
