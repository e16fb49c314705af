/*
 * Base class for the order integration tests. It inserts parks, regions, lanes and in-park orders
 * with random codes and plates through a shared JdbcTemplate, and offers small query helpers. For
 * asynchronous checks, listen() subscribes a Redis listener container to a channel, and poll() and
 * awaitCount() wait up to 10 seconds for a message or a row. The container that listen() creates
 * is destroyed after each test.
 */
package com.ellerix.park.service.order;

import com.ellerix.park.rpc.VipTestData;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Parks, lanes, regions and orders that the order tests make for themselves, each with its own
 * codes and plates.
 */
abstract class OrderTestSupport {

    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;

    /**
     * Set by listen() and torn down by stopListening after each test.
     */
    private RedisMessageListenerContainer container;

    @AfterEach
    void stopListening() throws Exception {
        if (container != null) {
            container.destroy();
            container = null;
        }
    }

    /**
     * Epoch seconds, the unit of the enter and exit times in order_info.
     */
    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    protected static String uid() {
        // Six digits from 100000 to 999998. Collisions are possible but rare, which keeps each
        // test's rows apart.
        return String.valueOf(ThreadLocalRandom.current().nextInt(100000, 999999));
    }

    protected static String plate() {
        // Drops the uid's first digit to make a seven-character plate; for example, 482913 becomes
        // 京T82913.
        return "京T" + uid().substring(1);
    }

    /** A park with config (data collection, month cars counted or not, space method 1) and 10 free spaces of 20. */
    protected Park park(int isInterior, int dataCollection) {
        Park park = new Park();
        park.code = "P10" + uid();
        park.id = insert("INSERT INTO park (park_code, park_name, is_interior, nest_type, `key`) VALUES (?, ?, ?, ?, ?)",
                park.code, "订单测试" + park.code, isInterior, isInterior, "k" + park.code);
        // data_collection comes from the caller, and the other config flags are fixed:
        // is_cardcount 0 and calc_space_method 1.
        jdbc.update("INSERT INTO park_config (park_id, data_collection, is_cardcount, calc_space_method, enable_reenter_black,"
                + " reenter_black_time, del_order_calc_space_flag) VALUES (?, ?, 0, 1, 1, 1, 1)", park.id, dataCollection);
        // 10 free of 20. The tests work their expected space counts from these numbers, for
        // example 12 after two exits.
        jdbc.update("INSERT INTO ice_park_freespace (park_id, free_space, real_free_space, total_num) VALUES (?, 10, 10, 20)", park.id);
        return park;
    }

    protected long region(long parkId, long fatherId, int regionType) {
        // Each region starts with 10 spaces, 10 free and 10 really free.
        return insert("INSERT INTO park_region (park_id, father_relation_id, region_code, region_name, region_type, region_park,"
                + " free_park, real_free_park) VALUES (?, ?, ?, ?, ?, 10, 10, 10)", parkId, fatherId, "R" + uid(), "区域", regionType);
    }

    /** A lane; type 1 entrance, 2 exit. */
    protected String lane(long parkId, Long regionId, int type, int isMaster) {
        String code = "L" + uid();
        jdbc.update("INSERT INTO park_inoutdevice (park_id, region_id, inandout_code, inandout_name, inandout_type, is_master)"
                + " VALUES (?, ?, ?, ?, ?, ?)", parkId, regionId, code, "通道" + code, type, isMaster);
        return code;
    }

    /** An order in the park since the given time, with its car info. */
    protected String order(long parkId, String plateNum, long enterTime, Long regionId, String localOrderNum) {
        // Two uids give a 13-character number starting with T.
        String orderNum = "T" + uid() + uid();
        // Every order is in the park (service_status 1), has no sub-order, and has zero prices.
        // plate_num2 is the plate without its first character.
        jdbc.update("INSERT INTO order_info (order_num, local_order_num, park_id, region_id, plate_num, plate_num2, type, car_type,"
                        + " enter_time, service_status, has_son, total_price, paid_price, discount_price) "
                        + "VALUES (?, ?, ?, ?, ?, ?, 1, 1, ?, 1, 0, '0.00', '0.00', '0.00')",
                orderNum, localOrderNum, parkId, regionId, plateNum, plateNum.substring(1), enterTime);
        jdbc.update("INSERT INTO order_car_info (order_num, enter_channel_id, enter_no, enter_image, enter_way) VALUES (?, 'X', '入口', 'e.jpg', 1)",
                orderNum);
        return orderNum;
    }

    protected Map<String, Object> row(String sql, Object... args) {
        return jdbc.queryForMap(sql, args);
    }

    /**
     * Returns whatever single integer the query gives, so the tests also use it to read status and
     * space columns, not only COUNT(*).
     */
    protected int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    protected BlockingQueue<String> listen(String channel) {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        container = new RedisMessageListenerContainer();
        container.setConnectionFactory(redisConnectionFactory);
        container.addMessageListener((message, pattern) -> messages.add(new String(message.getBody())), new ChannelTopic(channel));
        // The container is built outside Spring, so its setup has to be run by hand before
        // start().
        container.afterPropertiesSet();
        container.start();
        return messages;
    }

    /** The first message that holds the text, waiting up to 10 seconds. */
    protected static String poll(BlockingQueue<String> messages, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            String message = messages.poll(500, TimeUnit.MILLISECONDS);
            if (message != null && message.contains(text)) {
                return message;
            }
        }
        return null;
    }

    /** Waits up to 10 seconds for an asynchronous step to leave its row. */
    protected int awaitCount(String sql, Object... args) throws InterruptedException {
        int n = 0;
        // Up to 40 tries 250 ms apart, which is 10 seconds. It stops at the first nonzero count
        // and returns 0 if none appears.
        for (int i = 0; i < 40 && (n = count(sql, args)) == 0; i++) {
            Thread.sleep(250);
        }
        return n;
    }

    private long insert(String sql, Object... args) {
        // Returns the id that VipTestData.insert gives for the new row. park() and region() use it
        // as the row id.
        return VipTestData.insert(jdbc, sql, args);
    }

    static class Park {
        long id;
        String code;
    }
}
