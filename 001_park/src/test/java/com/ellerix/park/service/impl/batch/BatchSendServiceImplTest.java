package com.ellerix.park.service.impl.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.dao.BlacklistDao;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.IBatchSendService;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.BatchSendActionRequest;
import com.ellerix.cloudcenter.domain.request.BatchSendProgressRequest;
import com.ellerix.cloudcenter.domain.response.BatchSendActionResponse;
import com.ellerix.cloudcenter.domain.response.BatchSendProgressResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.BatchsendTaskDao;
import com.ellerix.park.dao.BatchsendTaskSubDao;
import com.ellerix.park.domain.entity.BatchsendTask;
import com.ellerix.park.domain.entity.BatchsendTaskSub;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.DownTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class BatchSendServiceImplTest extends DownTestBase {

    @Autowired
    private IBatchSendService batchSendService;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private BlacklistDao blacklistDao;
    @Autowired
    private BatchsendTaskDao batchsendTaskDao;
    @Autowired
    private BatchsendTaskSubDao batchsendTaskSubDao;
    @Value("${oss.local-dir}")
    private String ossDir;

    private String device(Park park, ParkInoutdevice channel, String version) {
        String sn = camera(park, channel);
        TokenDeviceVo token = cacheHandle.getDeviceInfo(sn);
        token.setVersion(version);
        cacheHandle.cacheDeviceInfo(sn, token);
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
        String newSn = device(park, newLane, P2cVersionEnum.版本9.getVersion());
        String oldSn = device(park, oldLane, P2cVersionEnum.版本4.getVersion());
        Blacklist blacklist = new Blacklist();
        blacklist.setParkId(park.getId());
        blacklist.setPlate("粤B" + park.getId());
        blacklist.setStatus(1);
        blacklistDao.insert(blacklist);

        BatchSendActionRequest request = new BatchSendActionRequest();
        request.setParkId(park.getId());
        request.setBizTypes("202");
        request.setChannelIds(newLane.getId() + "," + oldLane.getId());
        request.setOperAccount("tester19");
        ObjectResponse<BatchSendActionResponse> started = batchSendService.action(request);
        assertEquals("200", started.getCode());
        String taskId = started.getData().getTaskId();
        BatchsendTask task = batchsendTaskDao.selectOneByEntity(new BatchsendTask() {{ setTaskId(taskId); }});
        assertEquals("202", task.getServiceTypes());
        assertEquals(2, task.getStatus());

        JSONObject sent = awaitIot(newSn, "batch_down", 1);
        assertEquals(2, sent.getIntValue("dataType"));
        assertEquals(1, sent.getIntValue("totalNum"));
        String csv = new String(Files.readAllBytes(Paths.get(ossDir, sent.getString("bizDataPath"))), StandardCharsets.UTF_8);
        assertTrue(csv.startsWith("id,plate,carType,type,status,operateType\n" + blacklist.getId() + ",粤B" + park.getId()), csv);

        List<BatchsendTaskSub> subs = batchsendTaskSubDao.selectListByTaskId(taskId);
        assertEquals(2, subs.size());
        BatchsendTaskSub oldSub = subs.stream().filter(s -> oldSn.equals(s.getSn())).findFirst().get();
        assertEquals(3, oldSub.getStatus());
        assertEquals("相机版本过低，无法下发", oldSub.getReason());

        BatchSendProgressRequest progressRequest = new BatchSendProgressRequest();
        progressRequest.setTaskId(taskId);
        BatchSendProgressResponse progress = batchSendService.progress(progressRequest).getData();
        assertEquals(0, progress.getIsFinish());
        assertEquals(2, progress.getProgressList().size());

        ObjectResponse<BatchSendActionResponse> busy = batchSendService.action(request);
        assertEquals("405", busy.getCode());
        assertEquals("下发任务正在处理中", busy.getMsg());
    }
}
