/*
 * Base for tests of commands sent down to parks and devices. It creates parks, lanes and logged-in
 * cameras in the database and cache, and lets a test see what reached the devices. Device commands
 * are read back from JSON files under iot.local-dir: one directory per serial number, one file per
 * message named command-nanos.json. MQTT and Redis pub/sub messages are collected into queues from
 * the moment of subscription. The MQTT client and the Redis listener container are created on
 * first use and shared by every subscription within one test.
 */
package com.ellerix.park.service.down;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.third.utils.RedisUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Parks, lanes and connected devices for the down-command tests, and what reached the devices:
 * the IoT stand-in's files, MQTT topics.
 */
@SpringBootTest
public abstract class DownTestBase {

    @Autowired
    protected ParkDao parkDao;
    @Autowired
    protected ParkConfigDao parkConfigDao;
    @Autowired
    protected ParkInoutdeviceDao channelDao;
    @Autowired
    protected CacheHandle cacheHandle;
    @Autowired
    protected RedisUtils redisUtils;
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    @Value("${iot.local-dir}")
    protected String iotDir;
    @Value("${mqtt.brokerUrl}")
    private String brokerUrl;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Both are null until first use and reset to null after each test, so one test's subscriptions
     * never carry into the next.
     */
    private MqttClient subscriber;
    private RedisMessageListenerContainer container;

    /**
     * The park code is prefix + nanoTime. A config row with switch type 1 is written only when
     * dataCollection is non-null, so passing null makes a park with no config.
     */
    protected Park park(String prefix, Integer dataCollection) {
        Park park = new Park();
        park.setParkCode(prefix + System.nanoTime());
        park.setParkName("下发测试车场");
        park.setKey("key-" + park.getParkCode());
        park.setIsInterior(0);
        parkDao.insert(park);
        if (dataCollection != null) {
            ParkConfig config = new ParkConfig();
            config.setParkId(park.getId());
            config.setDataCollection(dataCollection);
            config.setSwitchType(1);
            parkConfigDao.insert(config);
        }
        return park;
    }

    /**
     * Saves the lane with the park's id and the given code and type; camera copies its id, code
     * and type into the device's cache entries.
     */
    protected ParkInoutdevice channel(Park park, String code, int inandoutType) {
        ParkInoutdevice channel = new ParkInoutdevice();
        channel.setParkId(park.getId());
        channel.setInandoutCode(code);
        channel.setInandoutName("通道" + code);
        channel.setInandoutType(inandoutType);
        channel.setIsMaster(1);
        channel.setIsAllowTempcarrun(1);
        channel.setLedLcdSource(1);
        channelDao.insert(channel);
        return channel;
    }

    /**
     * A camera of the lane that has logged in: its token, the park's connected list, the lane's
     * master camera.
     */
    protected String camera(Park park, ParkInoutdevice channel) {
        String sn = "SN" + System.nanoTime();
        TokenDeviceVo token = new TokenDeviceVo();
        token.setDeviceNo(sn);
        token.setToken("tk-" + sn);
        token.setSource(0);
        token.setOemType(1);
        token.setVersion(P2cVersionEnum.版本4.getVersion());
        token.setMaster(true);
        token.setParkId(park.getId());
        token.setParkCode(park.getParkCode());
        // The token's id is the lane's id, which ties the device to that lane.
        token.setId(channel.getId());
        token.setInandoutCode(channel.getInandoutCode());
        token.setInandoutType(channel.getInandoutType());
        cacheHandle.cacheDeviceInfo(sn, token);
        ParkConnectedDeviceVo vo = new ParkConnectedDeviceVo();
        vo.setId(channel.getId());
        vo.setDeviceNo(sn);
        vo.setInandoutCode(channel.getInandoutCode());
        vo.setInandoutType(channel.getInandoutType());
        vo.setMaster(true);
        cacheHandle.addParkConnectList(park.getParkCode(), vo);
        // The last argument marks this serial as the lane's master, matching the master flag set
        // in the token and the connected-list entry.
        cacheHandle.setChannelSn(park.getParkCode(), channel.getInandoutCode(), sn, true);
        return sn;
    }

    /** The messages the IoT stand-in got for a device and command, oldest first. */
    protected List<JSONObject> iotSent(String sn, String cmd) {
        // With no directory, nothing has been sent to the device yet, and an empty list is
        // answered instead of throwing.
        Path dir = Paths.get(iotDir, sn);
        if (!Files.isDirectory(dir)) {
            return Collections.emptyList();
        }
        try (Stream<Path> files = Files.list(dir)) {
            // The cmd- prefix keeps commands apart. Sorting by the nanos in each name gives send
            // order, because Files.list returns entries in no defined order.
            return files.filter(f -> f.getFileName().toString().startsWith(cmd + "-"))
                    .sorted((a, b) -> Long.compare(nanos(a), nanos(b)))
                    .map(f -> JSON.parseObject(read(f)))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits up to 15 s until the device has got count messages of the command; the last one. */
    protected JSONObject awaitIot(String sn, String cmd, int count) throws InterruptedException {
        // Rereads the directory every 50 ms until the deadline. count is 1-based, so a count of 1
        // answers the oldest message of the command.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            List<JSONObject> sent = iotSent(sn, cmd);
            if (sent.size() >= count && sent.get(count - 1) != null) {
                return sent.get(count - 1);
            }
            Thread.sleep(50);
        }
        // After 15 s without the message, the test fails with the serial number, command and
        // count.
        throw new AssertionError(sn + " 未收到 " + cmd + " x" + count);
    }

    private static long nanos(Path file) {
        String name = file.getFileName().toString();
        // Takes the text between the last '-' and the .json suffix; remote_switch-12345.json gives
        // 12345. A name not of that form throws NumberFormatException.
        return Long.parseLong(name.substring(name.lastIndexOf('-') + 1, name.length() - ".json".length()));
    }

    /**
     * Wraps IOException as unchecked so the file can be read inside the stream's map lambda, which
     * cannot throw checked exceptions.
     */
    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds a device reply from the given message id, command, code, message and data, for tests
     * that answer a command on the device's behalf.
     */
    protected static P2cBaseResponse<String> reply(String messageId, String cmd, int code, String msg, String data) {
        P2cBaseResponse<String> response = new P2cBaseResponse<>();
        response.setMessageId(messageId);
        response.setCmd(cmd);
        response.setCode(code);
        response.setMsg(msg);
        response.setData(data);
        return response;
    }

    /** Messages published on the local broker to the topic from now on. */
    protected BlockingQueue<String> subscribe(String topic) throws MqttException {
        if (subscriber == null) {
            // A client id made from nanoTime keeps this client from clashing with another
            // connected under the same id; MemoryPersistence keeps no files on disk.
            subscriber = new MqttClient(brokerUrl, "test-" + System.nanoTime(), new MemoryPersistence());
            subscriber.connect();
        }
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Each call adds a subscription with its own queue to the shared client. The callback runs
        // on the client's thread, which is why a thread-safe queue collects the payloads.
        subscriber.subscribe(topic, (t, m) -> received.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        return received;
    }

    /** Messages published on the Redis channel from now on that contain the text. */
    protected BlockingQueue<String> listen(String channel, String contains) {
        if (container == null) {
            // Built by hand outside Spring's lifecycle, so afterPropertiesSet and start are called
            // here and closeSubscriber destroys it.
            container = new RedisMessageListenerContainer();
            container.setConnectionFactory(stringRedisTemplate.getConnectionFactory());
            container.afterPropertiesSet();
            container.start();
        }
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Only bodies containing the text are queued, which keeps other messages on the same
        // channel out of the test's queue.
        container.addMessageListener((message, pattern) -> {
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            if (body.contains(contains)) {
                received.add(body);
            }
        }, new ChannelTopic(channel));
        return received;
    }

    @AfterEach
    void closeSubscriber() throws Exception {
        // Destroys the container, disconnects and closes the client, and resets both so the next
        // test creates new ones.
        if (container != null) {
            container.destroy();
            container = null;
        }
        if (subscriber != null) {
            subscriber.disconnect();
            subscriber.close();
            subscriber = null;
        }
    }
}
