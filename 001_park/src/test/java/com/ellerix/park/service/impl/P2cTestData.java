/*
 * Builds camera-report test fixtures in the database through the DAOs, and reads back what the
 * code under test wrote. The park-creating lane overload inserts a park and its config, then hands
 * them to the overload that inserts an entrance or exit channel. That overload in turn calls
 * camera to insert the device bound to the channel, so each step reads the id the previous insert
 * set on its entity. Codes and serial numbers carry System.nanoTime(), so repeated calls in one
 * JVM do not collide. record polls MongoDB, device reads the device table, and request wraps a
 * payload as a P2C message.
 */
package com.ellerix.park.service.impl;

import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.charge.FeeTestData;

import java.util.Date;
import java.util.UUID;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import org.springframework.context.ApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Parks, lanes and cameras that the camera (P2C) report tests insert for themselves.
 */
class P2cTestData {

    /**
     * All six are fetched from the context passed to the constructor, so the helper can be built
     * with new inside any test that holds an ApplicationContext.
     */
    private final ParkDao parkDao;
    private final ParkConfigDao parkConfigDao;
    private final ParkInoutdeviceDao parkInoutdeviceDao;
    private final ParkDeviceDao parkDeviceDao;
    private final JdbcTemplate jdbc;
    private final MongoTemplate mongoTemplate;

    P2cTestData(ApplicationContext ctx) {
        this.parkDao = ctx.getBean(ParkDao.class);
        this.parkConfigDao = ctx.getBean(ParkConfigDao.class);
        this.parkInoutdeviceDao = ctx.getBean(ParkInoutdeviceDao.class);
        this.parkDeviceDao = ctx.getBean(ParkDeviceDao.class);
        this.jdbc = ctx.getBean(JdbcTemplate.class);
        this.mongoTemplate = ctx.getBean(MongoTemplate.class);
    }

    /**
     * Mutable holder returned by every lane overload; camera reads the park and channel ids from
     * these fields, so both must already be inserted when it is called.
     */
    static class Lane {
        public Park park;
        public ParkConfig config;
        public ParkInoutdevice channel;
        public ParkDevice camera;
    }

    /**
     * A camera park (data collection 1) with one lane of the given type (1 enter, 2 exit) and one
     * camera on it.
     */
    Lane lane(int inandoutType, String protocolVer, Date endUpdatetime) {
        // The nanoTime suffix gives each call its own park code: P5 followed by the current
        // nanosecond counter.
        return lane("P5" + System.nanoTime(), inandoutType, protocolVer, endUpdatetime);
    }

    /** The same in a park of the given code. */
    Lane lane(String parkCode, int inandoutType, String protocolVer, Date endUpdatetime) {
        Park park = new Park();
        park.setParkCode(parkCode);
        park.setParkName("端云测试车场");
        park.setIsInterior(0);
        // The config below is linked by park.getId(), so this insert has to come first.
        parkDao.insert(park);
        ParkConfig config = new ParkConfig();
        config.setParkId(park.getId());
        config.setDataCollection(1);
        config.setIsfreeAfterpay(15);
        config.setIsfreeSpecialcar(1);
        parkConfigDao.insert(config);
        return lane(park, config, inandoutType, protocolVer, endUpdatetime);
    }

    /**
     * A lane of the given type with one camera in a park made elsewhere.
     */
    Lane lane(Park park, ParkConfig config, int inandoutType, String protocolVer, Date endUpdatetime) {
        Lane lane = new Lane();
        lane.park = park;
        lane.config = config;
        lane.channel = new ParkInoutdevice();
        lane.channel.setParkId(lane.park.getId());
        // Lane codes also take a nanoTime suffix, so two lanes created in one park get different
        // codes, which the vendor tests compare with the codes that get reported.
        lane.channel.setInandoutCode("C" + System.nanoTime());
        // Type 1 gets the first name; any other value, valid or not, gets the second.
        lane.channel.setInandoutName(inandoutType == 1 ? "东入口" : "东出口");
        lane.channel.setInandoutType(inandoutType);
        lane.channel.setLedLcdSource(1);
        lane.channel.setIsAllowTempcarrun(1);
        lane.channel.setIsAllowNocardrun(1);
        lane.channel.setIsAllowYellowcarrun(1);
        // Inserted before camera is called, because camera reads channel.getId() from this entity.
        parkInoutdeviceDao.insert(lane.channel);
        lane.camera = camera(lane, protocolVer, endUpdatetime);
        return lane;
    }

    /** 10 free spaces of 20 in the park. */
    void spaces(Park park) {
        jdbc.update("INSERT INTO ice_park_freespace (park_id, free_space, real_free_space, total_num) VALUES (?, 10, 10, 20)", park.getId());
    }

    /** A v3 lane with its camera in the fee park, which gets free spaces. */
    Lane feeLane(FeeTestData fee, int inandoutType) {
        // The free-space row goes in first, then the lane reuses the fee park and its config
        // instead of creating a park, with protocol v3 and the current time as the device's last
        // update.
        spaces(fee.park);
        return lane(fee.park, fee.parkConfig, inandoutType, "v3", new Date());
    }

    ParkDevice camera(Lane lane, String protocolVer, Date endUpdatetime) {
        ParkDevice camera = new ParkDevice();
        String sn = "SN5" + System.nanoTime();
        camera.setParkId(lane.park.getId());
        // ParkDevice keeps the channel id as an int, so the Long id is narrowed with intValue();
        // this throws NullPointerException if the channel has no id yet.
        camera.setChannelId(lane.channel.getId().intValue());
        // One nanoTime-based value serves as both device number and serial number, so tests can
        // find or address the camera by either.
        camera.setDeviceNo(sn);
        camera.setSerialNumber(sn);
        camera.setType(1);
        camera.setStatus(1);
        camera.setProtocolType(2);
        camera.setProtocolVer(protocolVer);
        camera.setEndUpdatetime(endUpdatetime);
        parkDeviceDao.insert(camera);
        return camera;
    }

    ParkDevice device(String sn) {
        // Matches on serial number only; it returns null when no row has it, and MyBatis-Plus
        // selectOne fails if more than one row does.
        return parkDeviceDao.selectOne(Wrappers.lambdaQuery(ParkDevice.class).eq(ParkDevice::getSerialNumber, sn));
    }

    /** The plate's entry or exit record, waiting up to 5 s for it to be written. */
    <T> T record(Class<T> type, String plateNum) throws InterruptedException {
        // Matches the Mongo field plate_num; the type picks the collection through its mapping, so
        // one method serves both entry and exit records.
        Query query = Query.query(Criteria.where("plate_num").is(plateNum));
        // 50 tries 100 ms apart make the 5 s limit, because the record may not exist yet when the
        // call under test returns.
        for (int i = 0; i < 50; i++) {
            T record = mongoTemplate.findOne(query, type);
            if (record != null) {
                return record;
            }
            Thread.sleep(100);
        }
        // On timeout it returns null instead of failing, and the caller's assertion decides.
        return null;
    }

    static <T> P2cBaseRequest<T> request(String cmd, T bizContent) {
        P2cBaseRequest<T> request = new P2cBaseRequest<>();
        // A random UUID without hyphens gives a fresh 32-character hex message id for each
        // request.
        request.setMessageId(UUID.randomUUID().toString().replace("-", ""));
        request.setCmd(cmd);
        request.setBizContent(bizContent);
        return request;
    }
}
