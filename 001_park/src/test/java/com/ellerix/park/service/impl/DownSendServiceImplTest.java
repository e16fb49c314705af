package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.FreeSpaceRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.FullCloudDownHandle;
import com.ellerix.park.service.handle.P2cDownHandle;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.utils.RedisUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DownSendServiceImplTest {

    @Autowired
    private DownSendService downSendService;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private FullCloudDownHandle fullCloudDownHandle;
    @Value("${iot.local-dir}")
    private String iotDir;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private SendinfoDao sendinfoDao;
    @Value("${mqtt.brokerUrl}")
    private String brokerUrl;

    private Park park(String prefix, Integer dataCollection) {
        Park park = new Park();
        park.setParkCode(prefix + System.nanoTime());
        park.setParkName("下发测试车场");
        parkDao.insert(park);
        if (dataCollection != null) {
            ParkConfig config = new ParkConfig();
            config.setParkId(park.getId());
            config.setDataCollection(dataCollection);
            parkConfigDao.insert(config);
        }
        return park;
    }

    private String camera(Park park, String channelCode) {
        String sn = "SN" + System.nanoTime();
        TokenDeviceVo token = new TokenDeviceVo();
        token.setDeviceNo(sn);
        token.setToken("tk-" + sn);
        token.setSource(0);
        token.setParkId(park.getId());
        token.setParkCode(park.getParkCode());
        token.setInandoutCode(channelCode);
        cacheHandle.cacheDeviceInfo(sn, token);
        ParkConnectedDeviceVo vo = new ParkConnectedDeviceVo();
        vo.setDeviceNo(sn);
        vo.setInandoutCode(channelCode);
        vo.setInandoutType(1);
        cacheHandle.addParkConnectList(park.getParkCode(), vo);
        return sn;
    }

    private SendInfo sendInfo(Park park, Integer serviceType) {
        SendInfo sendInfo = new SendInfo(park.getId(), 9L, serviceType);
        sendinfoDao.insert(sendInfo);
        return sendInfo;
    }

    private P2cBaseResponse<String> reply(String messageId, String cmd, int code, String msg) {
        P2cBaseResponse<String> response = new P2cBaseResponse<>();
        response.setMessageId(messageId);
        response.setCmd(cmd);
        response.setCode(code);
        response.setMsg(msg);
        return response;
    }

    @Test
    void cameraSendIsRecordedAndTheLastReplyClosesTheTask() {
        Park park = park("DS", 1);
        String sn1 = camera(park, "C1");
        String sn2 = camera(park, "C2");
        Integer type = P2cDownCmdEnum.剩余空车位.getCmdType();
        SendInfo task = sendInfo(park, type);
        SendRequest request = new SendRequest();
        request.setParkId(park.getId());
        request.setServiceType(type);
        request.setServiceId(9L);
        request.setTaskId(task.getId());
        FreeSpaceRequest freeSpace = new FreeSpaceRequest();
        freeSpace.setFreeSpace(12);

        ObjectResponse<Void> response = sendMsgService.send2Park(request, park.getParkCode(), freeSpace);

        assertEquals("200", response.getCode());
        List<String[]> calls = iotCalls(sn1);
        assertEquals(1, calls.size());
        assertEquals("free_space", calls.get(0)[0]);
        JSONObject payload = JSON.parseObject(calls.get(0)[1]);
        String messageId1 = payload.getString("messageId");
        assertTrue(redisUtils.exists("MQ_RECORD_" + messageId1));
        String messageId2 = JSON.parseObject(iotCalls(sn2).get(0)[1]).getString("messageId");
        String devicesKey = "BIZ_SEND_DEVICE_" + park.getId() + "_" + type + "_" + task.getId();
        assertEquals(sn1 + ";" + sn2 + ";", redisUtils.get(devicesKey, String.class));

        p2cDownHandle.dealResponse(reply(messageId1, "free_space_resp", 200, "成功"), park.getId(), type);
        assertEquals(SendInfo.StatusEnum._WAIT.getCode(), sendinfoDao.selectById(task.getId()).getStatus());
        p2cDownHandle.dealResponse(reply(messageId2, "free_space_resp", 200, "成功"), park.getId(), type);
        assertEquals(SendInfo.StatusEnum._SUCCESS.getCode(), sendinfoDao.selectById(task.getId()).getStatus());
        assertFalse(redisUtils.exists(devicesKey));
    }

    @Test
    void aFailedReplyFailsTheTaskAtOnce() {
        Park park = park("DF", 1);
        String sn = camera(park, "C1");
        camera(park, "C2");
        Integer type = P2cDownCmdEnum.剩余空车位.getCmdType();
        SendInfo task = sendInfo(park, type);
        SendRequest request = new SendRequest();
        request.setParkId(park.getId());
        request.setServiceType(type);
        request.setServiceId(9L);
        request.setTaskId(task.getId());
        sendMsgService.send2Park(request, park.getParkCode(), new FreeSpaceRequest());
        String messageId = JSON.parseObject(iotCalls(sn).get(0)[1]).getString("messageId");

        p2cDownHandle.dealResponse(reply(messageId, "free_space_resp", 500, "相机存储已满"), park.getId(), type);

        SendInfo row = sendinfoDao.selectById(task.getId());
        assertEquals(SendInfo.StatusEnum._FAIL.getCode(), row.getStatus());
        assertTrue(row.getRemark().contains("相机存储已满"));
    }

    @Test
    void nothingIsSentToAParkWithoutCamerasOrWithoutConfig() {
        Park p2cPark = park("DN", 1);
        SendRequest request = new SendRequest();
        request.setParkId(p2cPark.getId());
        request.setServiceType(P2cDownCmdEnum.剩余空车位.getCmdType());
        assertEquals("410", sendMsgService.send2Park(request, p2cPark.getParkCode(), new FreeSpaceRequest()).getCode());

        Park bare = park("DB", null);
        request.setParkId(bare.getId());
        ObjectResponse<?> response = downSendService.send(request);
        assertEquals("410", response.getCode());
        assertTrue(response.getMsg().contains("车场配置未找到"));

        request.setServiceType(null);
        assertEquals("410", downSendService.send(request).getCode());

        Park pncPark = park("DP", 2);
        request.setParkId(pncPark.getId());
        request.setServiceType(99);
        ObjectResponse<?> pnc = downSendService.send(request);
        assertEquals("406", pnc.getCode());
        assertTrue(pnc.getMsg().contains("无需下发"));
    }

    @Test
    void fullCloudSendGoesOverMqttAndTheReplySendsTheSecondPart() throws Exception {
        Park park = park("DQ", 3);
        String sn = camera(park, "C1");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttClient subscriber = new MqttClient(brokerUrl, "test-" + sn, new MemoryPersistence());
        subscriber.connect();
        try {
            subscriber.subscribe(sn, (topic, msg) -> received.add(new String(msg.getPayload(), StandardCharsets.UTF_8)));
            Message<String> message = new Message<>(park.getId(), FullCloudDownCmdEnum.名单下发.getCmdType(), "part-1");
            message.setNextPayLoad("part-2");

            String messageId = fullCloudDownHandle.send(park.getParkCode(), sn, message);

            assertNotNull(messageId);
            JSONObject first = JSON.parseObject(received.poll(5, TimeUnit.SECONDS));
            assertEquals("white_list_operator", first.getString("type"));
            assertEquals("part-1", first.getString("body"));
            assertEquals(messageId, first.getString("id"));

            fullCloudDownHandle.dealResponse(reply(messageId, "white_list_operator", 0, null), park.getId(),
                    FullCloudDownCmdEnum.名单下发.getCmdType());

            JSONObject second = JSON.parseObject(received.poll(5, TimeUnit.SECONDS));
            assertEquals("part-2", second.getString("body"));
            assertEquals(messageId, second.getString("id"));
        } finally {
            subscriber.disconnect();
            subscriber.close();
        }
    }

    /** What the IoT stand-in delivered to a device, each as {cmd, payload JSON}, oldest first. */
    private List<String[]> iotCalls(String deviceNo) {
        try (Stream<Path> files = Files.list(Paths.get(iotDir, deviceNo))) {
            return files.sorted(Comparator.comparingLong(file -> Long.parseLong(file.getFileName().toString().replaceAll(".*-(\\d+)\\.json", "$1"))))
                    .map(file -> {
                        try {
                            return new String[]{file.getFileName().toString().replaceAll("-\\d+\\.json", ""), Files.readString(file)};
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    }).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
