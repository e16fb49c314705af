/*
 * Integration tests that drive several downlink services from the Spring context and check what
 * arrives for each camera serial. Blacklist and OSS config go through the shared send service, and
 * a firmware upgrade, an offline enter record and a soft trigger each go through their own
 * service. Every test builds its own park, channels and cameras with the base-class helpers, calls
 * a service, then reads back the payload captured for a serial and the Redis keys the service
 * leaves. The soft-trigger test needs its steps in order: execute yields the message id,
 * dealResponse ties a trigger number to it, and notify uses the stored send record to write the
 * caller's callback.
 */
package com.ellerix.park.service.down;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ellerix.basics.dao.BlacklistDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.request.p2c.UpgradeRequest;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.p2c.impl.OfflineRecordServiceImpl;
import com.ellerix.park.service.down.p2c.impl.SoftTriggerServiceImpl;
import com.ellerix.park.service.down.p2c.impl.UpgradeServiceImpl;
import com.ellerix.third.domain.entity.third.SendInfoRecord;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class DownTypesTest extends DownTestBase {

    /**
     * The qualifier picks one DownSendService bean by name; blacklist and OSS config both go
     * through its send method and differ only in serviceType.
     */
    @Autowired
    @Qualifier("downSendServiceImpl")
    private DownSendService downSendService;
    @Autowired
    private SoftTriggerServiceImpl softTriggerService;
    @Autowired
    private UpgradeServiceImpl upgradeService;
    @Autowired
    private OfflineRecordServiceImpl offlineRecordService;
    @Autowired
    private BlacklistDao blacklistDao;

    @Test
    void blacklistOssUpgradeAndOfflineRecordsReachTheCameras() throws Exception {
        Park park = park("TB", 1);
        // Two cameras on separate channels: the blacklist is checked on the second serial and the
        // OSS config on the first.
        String sn1 = camera(park, channel(park, "T1", 1));
        String sn2 = camera(park, channel(park, "T2", 2));
        Blacklist blacklist = new Blacklist();
        blacklist.setParkId(park.getId());
        blacklist.setPlate("粤A60001");
        blacklist.setStatus(1);
        // The row is inserted before the request is built because serviceId is taken from the
        // generated blacklist id.
        blacklistDao.insert(blacklist);
        SendRequest request = new SendRequest();
        request.setParkId(park.getId());
        request.setServiceType(P2cDownCmdEnum.黑名单下发.getCmdType());
        // The same request object is reused for the OSS step below with only the service type
        // changed, so park id and service id keep the blacklist values.
        request.setServiceId(blacklist.getId().longValue());

        assertEquals("200", downSendService.send(request).getCode());
        // bizContent is an array of entries, and the first must carry the plate that was inserted.
        assertEquals("粤A60001", awaitIot(sn2, "blacklist", 1).getJSONArray("bizContent").getJSONObject(0).getString("plate"));
        request.setServiceType(P2cDownCmdEnum.OSS配置下发.getCmdType());
        assertEquals("200", downSendService.send(request).getCode());
        awaitIot(sn1, "oss_config", 1);

        UpgradeRequest upgrade = new UpgradeRequest();
        upgrade.setTaskId("UP-" + park.getParkCode());
        upgrade.setNewFirmwareVer("v5");
        upgradeService.execute(upgrade, sn1, park.getId());
        assertEquals("v5", awaitIot(sn1, "upgrade", 1).getString("newFirmwareVer"));
        // An unknown serial makes the upgrade service throw rather than return a response, and the
        // exception carries error code 3003.
        ResponseBodyException offline = assertThrows(ResponseBodyException.class, () -> upgradeService.execute(upgrade, "SN-UNKNOWN", park.getId()));
        assertEquals("3003", offline.getErrCode());

        CarEnterRequest enter = new CarEnterRequest();
        enter.setPlateNum("粤A60002");
        enter.setInandoutCode("T1");
        // Enter time is given in seconds; the synced payload below must carry it in milliseconds,
        // so 1700000200 becomes 1700000200000.
        enter.setEnterTime(1700000200L);
        // The enter record is cached first so that the offline record service has something to
        // send for this plate.
        cacheHandle.cacheEnterRecords(park.getParkCode(), "粤A60002", enter);
        offlineRecordService.send(park.getId(), park.getParkCode(), "粤A60002");
        JSONObject sync = awaitIot(sn2, "enter_sync", 1);
        assertEquals("粤A60002", sync.getString("plateNum"));
        assertEquals("1700000200000", sync.getString("enterTime"));
        // Once it is sent, the cached enter records for the plate must be empty.
        assertTrue(cacheHandle.getEnterRecords(park.getParkCode(), "粤A60002").isEmpty());
    }

    @Test
    void aSoftTriggerCarriesTheCapturedCarBackToTheCaller() throws Exception {
        Park park = park("TS", 1);
        String sn = camera(park, channel(park, "S1", 2));
        SoftTriggerRequest trigger = SoftTriggerRequest.GetCarInfo.builder()
                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val).type(2).channelCode("S1").build();

        // With a reply topic given, the call returns code 12002 and puts the message id in msg
        // instead of a result.
        ObjectResponse<Void> sent = softTriggerService.execute(park.getId(), park.getParkCode(), "S1", AsyncNotifyInterface.getTopic(), trigger);

        assertEquals("12002", sent.getCode());
        String messageId = sent.getMsg();
        assertEquals(messageId, awaitIot(sn, "soft_trigger", 1).getString("messageId"));
        // nanoTime keeps the trigger number, and so the Redis key built from it, different on each
        // run.
        String triggerNo = "TR" + System.nanoTime();
        softTriggerService.dealResponse(reply(messageId, "soft_trigger_resp", 200, "成功", "{\"triggerNo\":\"" + triggerNo + "\"}"),
                park.getId(), park.getParkCode(), sn);
        // The reply maps the trigger number to the message id under
        // messageId:triggerNo:<triggerNo>.
        assertEquals(messageId, redisUtils.get("messageId:triggerNo:" + triggerNo, String.class));

        CarEnterRequest captured = new CarEnterRequest();
        captured.setPlateNum("粤A60003");
        captured.setInandoutCode("S1");
        captured.setMaxImage("snap.jpg");
        // notify needs the send record that was stored under MQ_RECORD_ plus the message id; the
        // captured car is passed with it.
        softTriggerService.notify(triggerNo, captured, redisUtils.get("MQ_RECORD_" + messageId,
                new TypeReference<SendInfoRecord<SoftTriggerRequest>>() {}));
        ObjectResponse<?> callback = redisUtils.get(AsyncNotifyInterface.getMessageKey(messageId), ObjectResponse.class);
        // The callback stored under the message key carries the captured car as JSON data.
        assertEquals("粤A60003", ((JSONObject) callback.getData()).getString("plateNum"));
        // The captured image is kept per channel code, here under softTrigger:image:S1.
        assertEquals("snap.jpg", redisUtils.get("softTrigger:image:S1", String.class));

        // Unlike the upgrade case, an unknown lane comes back as a response with code 3003 rather
        // than an exception, even with a null topic.
        assertEquals("3003", softTriggerService.execute(park.getId(), park.getParkCode(), "NO-LANE", null, trigger).getCode());
    }
}
