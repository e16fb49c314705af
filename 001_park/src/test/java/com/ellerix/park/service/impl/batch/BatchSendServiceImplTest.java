/*
 * Tests the batch-send service that pushes blacklist, monthly-card, VIP and lane-config data to a
 * park's cameras. Each test builds a park, lanes and cameras with the inherited helpers and the
 * device method here, then calls action. It waits for the IoT messages the cameras receive, reads
 * the data files they point to from the local OSS directory, and checks the task and sub-task rows
 * and the Redis state. Camera versions decide the outcomes: version 9 cameras receive the data,
 * while older ones are refused or receive a reduced set with a recorded reason. Two tests answer
 * the camera command through dealResponse to check how a reply closes a sub-task.
 */
package com.ellerix.park.service.impl.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.dao.BlacklistDao;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.IBatchSendService;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.BatchSendActionRequest;
import com.ellerix.cloudcenter.domain.request.BatchSendProgressRequest;
import com.ellerix.cloudcenter.domain.response.BatchSendActionResponse;
import com.ellerix.cloudcenter.domain.response.BatchSendProgressResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.park.dao.BatchsendTaskDao;
import com.ellerix.park.dao.BatchsendTaskSubDao;
import com.ellerix.park.domain.entity.BatchsendTask;
import com.ellerix.park.domain.entity.BatchsendTaskSub;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.down.DownTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * park, channel, camera, awaitIot, iotSent, reply, cacheHandle, jdbcTemplate, redisUtils and
 * channelDao are inherited from DownTestBase.
 */
class BatchSendServiceImplTest extends DownTestBase {

    @Autowired
    private IBatchSendService batchSendService;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private BlacklistDao blacklistDao;
    @Autowired
    private MonthInfoDao monthInfoDao;
    @Autowired
    private MonthPlateDao monthPlateDao;
    @Autowired
    private BatchsendTaskDao batchsendTaskDao;
    @Autowired
    private BatchsendTaskSubDao batchsendTaskSubDao;
    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    /**
     * Root of the local object store; the bizDataPath values in sent messages are read relative to
     * it.
     */
    @Value("${oss.local-dir}")
    private String ossDir;

    private String read(String path) throws Exception {
        // Decoded as UTF-8 because the files hold plates written in Chinese characters.
        return new String(Files.readAllBytes(Paths.get(ossDir, path)), StandardCharsets.UTF_8);
    }

    private String device(Park park, ParkInoutdevice channel, String version) {
        // The version is set on the cached device info of the new serial number and the token is
        // cached again, since each test's outcome depends on the camera versions.
        String sn = camera(park, channel);
        TokenDeviceVo token = cacheHandle.getDeviceInfo(sn);
        token.setVersion(version);
        cacheHandle.cacheDeviceInfo(sn, token);
        // A device row is also inserted for the channel, with status 1 and delFlag 0.
        ParkDevice device = new ParkDevice();
        device.setParkId(park.getId());
        device.setChannelId(channel.getId().intValue());
        device.setSerialNumber(sn);
        device.setType(1);
        device.setStatus(1);
        device.setDelFlag(0);
        parkDeviceDao.insert(device);
        return sn;
    }

    @Test
    void blacklistBatchSendsFileToNewCameraAndRefusesOldOne() throws Exception {
        Park park = park("BAT", 1);
        ParkInoutdevice newLane = channel(park, "B1", 1);
        ParkInoutdevice oldLane = channel(park, "B2", 2);
        // Version 9 for the new camera and version 4 for the old one; blacklist and month-card
        // data go to both lanes.
        String newSn = device(park, newLane, P2cVersionEnum.版本9.getVersion());
        String oldSn = device(park, oldLane, P2cVersionEnum.版本4.getVersion());
        Blacklist blacklist = new Blacklist();
        blacklist.setParkId(park.getId());
        blacklist.setPlate("粤B" + park.getId());
        blacklist.setStatus(1);
        blacklistDao.insert(blacklist);
        MonthInfo monthInfo = new MonthInfo();
        monthInfo.setParkId(park.getId());
        monthInfo.setDeleteStatus(0);
        monthInfo.setCardStatus(1);
        monthInfo.setPlotCount(1);
        monthInfoDao.insert(monthInfo);
        MonthPlate monthPlate = new MonthPlate();
        monthPlate.setParkId(park.getId());
        monthPlate.setMonthId(monthInfo.getId());
        monthPlate.setPlateNum("粤M" + park.getId());
        monthPlateDao.insert(monthPlate);

        BatchSendActionRequest request = new BatchSendActionRequest();
        request.setParkId(park.getId());
        request.setBizTypes("202,201");
        // Two business types on two channels make the four sub-tasks asserted below, and the task
        // keeps the types in the request's order.
        request.setChannelIds(newLane.getId() + "," + oldLane.getId());
        request.setOperAccount("tester19");
        ObjectResponse<BatchSendActionResponse> started = batchSendService.action(request);
        assertEquals("200", started.getCode());
        String taskId = started.getData().getTaskId();
        // Double-brace initialisation builds an anonymous BatchsendTask subclass with only taskId
        // set, used as the query example.
        BatchsendTask task = batchsendTaskDao.selectOneByEntity(new BatchsendTask() {{ setTaskId(taskId); }});
        assertEquals("202,201", task.getServiceTypes());
        // The task shows status 2 as soon as action returns, and the sub-task outcomes arrive
        // later, which is why the checks below wait or poll.
        assertEquals(2, task.getStatus());

        // Waits for two batch_down messages to the new camera, one per type.
        awaitIot(newSn, "batch_down", 2);
        // Keyed by dataType, 2 holds the blacklist file and 1 the month-card file; a repeated
        // dataType would make toMap throw IllegalStateException.
        Map<Integer, String> files = iotSent(newSn, "batch_down").stream()
                .collect(Collectors.toMap(sent -> sent.getIntValue("dataType"), sent -> sent.getString("bizDataPath")));
        assertTrue(read(files.get(2)).startsWith("id,plate,carType,type,status,operateType\n" + blacklist.getId() + ",粤B" + park.getId()));
        // The two empty fields are the start and end times, which the test month card never sets.
        assertTrue(read(files.get(1)).startsWith("monthId,plateNum,cardStatus,startTime,endTime,plotCount\n" + monthInfo.getId() + ",粤M" + park.getId() + ",1,,,1"));

        List<BatchsendTaskSub> subs = batchsendTaskSubDao.selectListByTaskId(taskId);
        assertEquals(4, subs.size());
        // Picks the old camera's blacklist sub-task by its serial number and service type 202.
        Integer oldSubId = subs.stream().filter(s -> oldSn.equals(s.getSn()) && s.getServiceType() == 202).findFirst().get().getId();
        BatchsendTaskSub oldSub = batchsendTaskSubDao.selectById(oldSubId);
        // Re-reads the row up to 100 times, 50 ms apart, until a status is written.
        for (int i = 0; i < 100 && oldSub.getStatus() == null; i++) {
            Thread.sleep(50);
            oldSub = batchsendTaskSubDao.selectById(oldSubId);
        }
        // The version-4 camera's refusal is recorded as status 3 with the quoted reason.
        assertEquals(3, oldSub.getStatus());
        assertEquals("相机版本过低，无法下发", oldSub.getReason());

        BatchSendProgressRequest progressRequest = new BatchSendProgressRequest();
        progressRequest.setTaskId(taskId);
        BatchSendProgressResponse progress = batchSendService.progress(progressRequest).getData();
        // isFinish stays 0 and the progress still lists all four sub-tasks.
        assertEquals(0, progress.getIsFinish());
        assertEquals(4, progress.getProgressList().size());

        // Sending the same request again while the task is open answers 405 with a message instead
        // of starting a second task.
        ObjectResponse<BatchSendActionResponse> busy = batchSendService.action(request);
        assertEquals("405", busy.getCode());
        assertEquals("下发任务正在处理中", busy.getMsg());
    }

    @Test
    void vipBatchSendsTheParkVipsAndSkipsDiscountVipsOnACameraBelowVersion9() throws Exception {
        Park park = park("BAV", 1);
        ParkInoutdevice newLane = channel(park, "V1", 1);
        ParkInoutdevice oldLane = channel(park, "V2", 2);
        String newSn = device(park, newLane, P2cVersionEnum.版本9.getVersion());
        String oldSn = device(park, oldLane, P2cVersionEnum.版本6.getVersion());
        // A VIP type of type 2 with amount 0.8, the kind the version-6 camera skips; insert
        // returns the new id.
        long typeId = VipTestData.insert(jdbcTemplate, "INSERT INTO vip_type (name, type, amount) VALUES (?, 2, '0.8')", park.getParkCode());
        Long vipId = VipTestData.insert(jdbcTemplate, "INSERT INTO vip_info (park_id, vip_type_id, start_time, end_time, status)"
                + " VALUES (?, ?, '2026-01-01', '2027-01-01', 1)", park.getId(), typeId);
        jdbcTemplate.update("INSERT INTO vip_plate (vip_id, plate_num) VALUES (?, ?)", vipId, "粤V" + park.getId());

        BatchSendActionRequest request = new BatchSendActionRequest();
        request.setParkId(park.getId());
        request.setBizTypes("203");
        request.setChannelIds(newLane.getId() + "," + oldLane.getId());
        String taskId = batchSendService.action(request).getData().getTaskId();

        // Only the version-9 camera receives data, with dataType 3 for VIPs.
        JSONObject sent = awaitIot(newSn, "batch_down", 1);
        assertEquals(3, sent.getIntValue("dataType"));
        // The file row carries vip id, park code, plate, start and end dates, then the type and
        // amount inserted above.
        assertTrue(read(sent.getString("bizDataPath")).contains("," + vipId + "," + park.getParkCode() + ",粤V" + park.getId() + ",2026-01-01,2027-01-01,2,0.8"));
        List<BatchsendTaskSub> subs = batchsendTaskSubDao.selectListByTaskId(taskId);
        Integer newSubId = subs.stream().filter(s -> newSn.equals(s.getSn())).findFirst().get().getId();
        // The sub-task's VIP ids are also kept in a Redis list, read whole with the range 0 to -1.
        assertEquals(List.of(vipId), redisUtils.lRange("batchdown:task:data:" + newSubId + ":19", 0, -1, Long.class));
        Integer oldSubId = subs.stream().filter(s -> oldSn.equals(s.getSn())).findFirst().get().getId();
        // Polls for up to about 5 s until the old camera's sub-task gets a status.
        for (int i = 0; i < 100 && batchsendTaskSubDao.selectById(oldSubId).getStatus() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("相机版本过低，非全免VIP无需下发", batchsendTaskSubDao.selectById(oldSubId).getReason());
        // Because its sub-task was skipped, the old camera never gets a batch_down.
        assertTrue(iotSent(oldSn, "batch_down").isEmpty());
    }

    @Test
    void vipBatchToACameraBelowVersion9FirstStillSendsEveryVipToTheNewerCamera() throws Exception {
        Park park = park("BVO", 1);
        ParkInoutdevice oldLane = channel(park, "O1", 1);
        ParkInoutdevice newLane = channel(park, "O2", 2);
        // The version-6 camera comes first in the channel list, so the test checks that its
        // filtering does not carry over to the later camera.
        String oldSn = device(park, oldLane, P2cVersionEnum.版本6.getVersion());
        String newSn = device(park, newLane, P2cVersionEnum.版本9.getVersion());
        // Makes one VIP of type 1 and one of type 2, each with its own type row and a plate ending
        // in its type number.
        for (int type = 1; type <= 2; type++) {
            long typeId = VipTestData.insert(jdbcTemplate, "INSERT INTO vip_type (name, type, amount) VALUES (?, ?, '0.8')", park.getParkCode(), type);
            Long vipId = VipTestData.insert(jdbcTemplate, "INSERT INTO vip_info (park_id, vip_type_id, start_time, end_time, status)"
                    + " VALUES (?, ?, '2026-01-01', '2027-01-01', 1)", park.getId(), typeId);
            jdbcTemplate.update("INSERT INTO vip_plate (vip_id, plate_num) VALUES (?, ?)", vipId, "粤O" + park.getId() + type);
        }

        BatchSendActionRequest request = new BatchSendActionRequest();
        request.setParkId(park.getId());
        request.setBizTypes("203");
        request.setChannelIds(oldLane.getId() + "," + newLane.getId());
        batchSendService.action(request);

        // The old camera gets one VIP (totalNum 1) while the new one gets both.
        assertEquals(1, awaitIot(oldSn, "batch_down", 1).getIntValue("totalNum"));
        JSONObject sent = awaitIot(newSn, "batch_down", 1);
        assertEquals(2, sent.getIntValue("totalNum"));
        // The plate ending in 2 belongs to the type-2 VIP, so finding it shows that the type the
        // old camera skipped still reached the new one.
        assertTrue(read(sent.getString("bizDataPath")).contains(",粤O" + park.getId() + "2,"));
    }

    /** Starts a batch of the types on the lane's camera, which answers the command it gets. */
    private String batchAnswered(ParkInoutdevice lane, String sn, String bizTypes, String cmd) throws Exception {
        BatchSendActionRequest request = new BatchSendActionRequest();
        // Only this one lane is in the batch, and the park id comes from the lane.
        request.setParkId(lane.getParkId());
        request.setBizTypes(bizTypes);
        request.setChannelIds(String.valueOf(lane.getId()));
        String taskId = batchSendService.action(request).getData().getTaskId();
        // The reply reuses the message id of the command the camera received and answers it with
        // code 200, under the sent command's name with _resp appended.
        String messageId = awaitIot(sn, cmd, 1).getString("messageId");
        aliIoTDeviceService.dealResponse(sn, cmd + "_resp", JSONObject.toJSONString(reply(messageId, cmd + "_resp", 200, "成功", null)));
        return taskId;
    }

    @Test
    void theCamerasBatchDownReplyPassesItsSubTask() throws Exception {
        Park park = park("BAR", 1);
        ParkInoutdevice lane = channel(park, "R1", 1);
        Blacklist blacklist = new Blacklist();
        blacklist.setParkId(park.getId());
        blacklist.setPlate("粤R" + park.getId());
        blacklistDao.insert(blacklist);

        // The version-9 camera gets blacklist type 202 as batch_down and answers it with success.
        String taskId = batchAnswered(lane, device(park, lane, P2cVersionEnum.版本9.getVersion()), "202", "batch_down");

        Integer subId = batchsendTaskSubDao.selectListByTaskId(taskId).get(0).getId();
        // Polls the Redis hash batchdown:task:sub:<id>, field status, until it reads 2 or about 5
        // s pass.
        for (int i = 0; i < 100 && !Integer.valueOf(2).equals(redisUtils.hGet("batchdown:task:sub:" + subId, "status", Integer.class)); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, redisUtils.hGet("batchdown:task:sub:" + subId, "status", Integer.class));
        // A successful reply leaves no reason on the sub-task row.
        assertNull(batchsendTaskSubDao.selectById(subId).getReason());
    }

    @Test
    void channelRulesConfigBatchIsSentToTheCamera() throws Exception {
        Park park = park("BAC", 1);
        ParkInoutdevice lane = channel(park, "C1", 1);
        String sn = device(park, lane, P2cVersionEnum.版本9.getVersion());
        BatchSendActionRequest request = new BatchSendActionRequest();
        request.setParkId(park.getId());
        // Lane config goes through configTypes rather than bizTypes, and 101 is expected as a
        // channel_rules command.
        request.setConfigTypes("101");
        request.setChannelIds(String.valueOf(lane.getId()));
        assertEquals("200", batchSendService.action(request).getCode());

        awaitIot(sn, "channel_rules", 1);
    }

    @Test
    void theCamerasLcdConfigReplyEndsItsSubTaskAndTheTask() throws Exception {
        Park park = park("BAL", 1);
        ParkInoutdevice lane = channel(park, "L1", 1);
        String sn = device(park, lane, P2cVersionEnum.版本9.getVersion());
        // The lane's LED/LCD source is changed to 2 and saved before the batch, and type 104 is
        // then expected as an lcd_config command.
        lane.setLedLcdSource(2);
        channelDao.updateById(lane);

        String taskId = batchAnswered(lane, sn, "104", "lcd_config");

        // Checked right after the reply with no polling, so dealResponse must have updated the
        // rows before it returns: the sub-task has status 3 and one success, and the task also has
        // status 3.
        BatchsendTaskSub sub = batchsendTaskSubDao.selectListByTaskId(taskId).get(0);
        assertEquals(3, sub.getStatus());
        assertEquals(1, sub.getSuccessNum());
        assertEquals(3, batchsendTaskDao.selectOneByEntity(new BatchsendTask() {{ setTaskId(taskId); }}).getStatus());
    }
}
