package com.ellerix.open.api;

import com.alibaba.fastjson.JSON;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.open.domain.request.iot.camera.IotChannelRulesRequest;
import com.ellerix.open.domain.request.iot.camera.IotEnterSyncRequest;
import com.ellerix.open.domain.request.iot.camera.IotExitSyncRequest;
import com.ellerix.open.domain.request.iot.camera.IotFreeSpaceRequest;
import com.ellerix.open.domain.request.iot.camera.IotHintRequest;
import com.ellerix.open.domain.request.iot.camera.IotKeyValueRequest;
import com.ellerix.open.domain.request.iot.camera.IotLcdHintRequest;
import com.ellerix.open.domain.request.iot.camera.IotLcdsoundConfigRequest;
import com.ellerix.open.domain.request.iot.camera.IotLedsoundConfigRequest;
import com.ellerix.open.domain.request.iot.camera.IotMonthCardRequest;
import com.ellerix.open.domain.request.iot.camera.IotPrepaySyncRequest;
import com.ellerix.open.domain.request.iot.camera.IotRemoteSwitchRequest;
import com.ellerix.open.domain.request.iot.camera.IotSoftTriggerRequest;
import com.ellerix.open.domain.response.IotRemoteSwitchResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the Aliyun IoT cloud: logs and records each down call (device, call, payload as
 * JSON) and answers success.
 */
@Service
public class AliyunIotRpcServiceImpl implements AliyunIotRpcService {

    private static final Logger log = LoggerFactory.getLogger(AliyunIotRpcServiceImpl.class);

    private final List<String[]> calls = new CopyOnWriteArrayList<>();

    /** The calls made for a device, each as {call, payload JSON}. */
    public List<String[]> calls(String deviceNo) {
        return calls.stream().filter(c -> c[0].equals(deviceNo))
                .map(c -> new String[]{c[1], c[2]}).collect(Collectors.toList());
    }

    private <T> ObjectResponse<T> record(String deviceNo, String call, Object payload) {
        String json = JSON.toJSONString(payload);
        calls.add(new String[]{deviceNo, call, json});
        log.info("[IoT下发] deviceNo[{}] {} {}", deviceNo, call, json);
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> commonDown(Object request, String cmd, String deviceNo) {
        return record(deviceNo, cmd, request);
    }

    @Override
    public ObjectResponse<Void> downChannelRules(IotChannelRulesRequest request, String deviceNo) {
        return record(deviceNo, "downChannelRules", request);
    }

    @Override
    public ObjectResponse<IotRemoteSwitchResponse> downRemoteSwitch(IotRemoteSwitchRequest request, String deviceNo) {
        return record(deviceNo, "downRemoteSwitch", request);
    }

    @Override
    public ObjectResponse<Void> downHint(IotHintRequest request, String deviceNo) {
        return record(deviceNo, "downHint", request);
    }

    @Override
    public ObjectResponse<Void> softTrigger(IotSoftTriggerRequest request, String deviceNo) {
        return record(deviceNo, "softTrigger", request);
    }

    @Override
    public ObjectResponse<Void> downKeyValue(IotKeyValueRequest request, String deviceNo) {
        return record(deviceNo, "downKeyValue", request);
    }

    @Override
    public ObjectResponse<Void> downMonthCard(IotMonthCardRequest request, String deviceNo) {
        return record(deviceNo, "downMonthCard", request);
    }

    @Override
    public ObjectResponse<Void> downPrepaySync(IotPrepaySyncRequest request, String deviceNo) {
        return record(deviceNo, "downPrepaySync", request);
    }

    @Override
    public ObjectResponse<Void> downLedsound(IotLedsoundConfigRequest request, String deviceNo) {
        return record(deviceNo, "downLedsound", request);
    }

    @Override
    public ObjectResponse<Void> downFreeSpace(IotFreeSpaceRequest request, String deviceNo) {
        return record(deviceNo, "downFreeSpace", request);
    }

    @Override
    public ObjectResponse<Void> downEnterSync(IotEnterSyncRequest request, String deviceNo) {
        return record(deviceNo, "downEnterSync", request);
    }

    @Override
    public ObjectResponse<Void> downExitSync(IotExitSyncRequest request, String deviceNo) {
        return record(deviceNo, "downExitSync", request);
    }

    @Override
    public ObjectResponse<Void> downLcdsound(IotLcdsoundConfigRequest request, String deviceNo) {
        return record(deviceNo, "downLcdsound", request);
    }

    @Override
    public ObjectResponse<Void> downLcdHint(IotLcdHintRequest request, String deviceNo) {
        return record(deviceNo, "downLcdHint", request);
    }

    @Override
    public ObjectResponse<Void> downChargeRule(String chargeRuleJson, String messageId, String deviceNo) {
        return record(deviceNo, "downChargeRule", chargeRuleJson);
    }

    @Override
    public ObjectResponse<Void> downOssConfig(String deviceNo) {
        return record(deviceNo, "downOssConfig", null);
    }
}
