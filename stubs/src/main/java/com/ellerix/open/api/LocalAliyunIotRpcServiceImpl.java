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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the IoT cloud's down channel to lane devices: each message is written as a JSON file
 * {iot.local-dir}/{deviceNo}/{cmd}-{nanotime}.json, and the send is answered as delivered.
 */
@Service
public class LocalAliyunIotRpcServiceImpl implements AliyunIotRpcService {

    private static final Logger log = LoggerFactory.getLogger(LocalAliyunIotRpcServiceImpl.class);

    @Value("${iot.local-dir:${java.io.tmpdir}/park-iot}")
    private String localDir;

    private <T> ObjectResponse<T> deliver(String deviceNo, String cmd, Object request) {
        Path file = Paths.get(localDir, deviceNo, cmd + "-" + System.nanoTime() + ".json");
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, JSON.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        log.info("[IoT下发] deviceNo[{}], cmd[{}], file[{}]", deviceNo, cmd, file);
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> commonDown(Object request, String cmd, String deviceNo) {
        return deliver(deviceNo, cmd, request);
    }

    @Override
    public ObjectResponse<Void> downChannelRules(IotChannelRulesRequest request, String deviceNo) {
        return deliver(deviceNo, "channel_rules", request);
    }

    @Override
    public ObjectResponse<IotRemoteSwitchResponse> downRemoteSwitch(IotRemoteSwitchRequest request, String deviceNo) {
        return deliver(deviceNo, "remote_switch", request);
    }

    @Override
    public ObjectResponse<Void> downHint(IotHintRequest request, String deviceNo) {
        return deliver(deviceNo, "hint", request);
    }

    @Override
    public ObjectResponse<Void> softTrigger(IotSoftTriggerRequest request, String deviceNo) {
        return deliver(deviceNo, "soft_trigger", request);
    }

    @Override
    public ObjectResponse<Void> downKeyValue(IotKeyValueRequest request, String deviceNo) {
        return deliver(deviceNo, "remote_control", request);
    }

    @Override
    public ObjectResponse<Void> downMonthCard(IotMonthCardRequest request, String deviceNo) {
        return deliver(deviceNo, "month_card", request);
    }

    @Override
    public ObjectResponse<Void> downPrepaySync(IotPrepaySyncRequest request, String deviceNo) {
        return deliver(deviceNo, "prepay", request);
    }

    @Override
    public ObjectResponse<Void> downLedsound(IotLedsoundConfigRequest request, String deviceNo) {
        return deliver(deviceNo, "ledsound_config", request);
    }

    @Override
    public ObjectResponse<Void> downFreeSpace(IotFreeSpaceRequest request, String deviceNo) {
        return deliver(deviceNo, "free_space", request);
    }

    @Override
    public ObjectResponse<Void> downEnterSync(IotEnterSyncRequest request, String deviceNo) {
        return deliver(deviceNo, "enter_sync", request);
    }

    @Override
    public ObjectResponse<Void> downExitSync(IotExitSyncRequest request, String deviceNo) {
        return deliver(deviceNo, "exit_sync", request);
    }

    @Override
    public ObjectResponse<Void> downLcdsound(IotLcdsoundConfigRequest request, String deviceNo) {
        return deliver(deviceNo, "lcd_config", request);
    }

    @Override
    public ObjectResponse<Void> downLcdHint(IotLcdHintRequest request, String deviceNo) {
        return deliver(deviceNo, "lcd_hint", request);
    }

    @Override
    public ObjectResponse<Void> downChargeRule(String chargeRuleJson, String messageId, String deviceNo) {
        Map<String, Object> request = new HashMap<>();
        request.put("messageId", messageId);
        request.put("chargeRule", chargeRuleJson);
        return deliver(deviceNo, "charge_rule", request);
    }

    @Override
    public ObjectResponse<Void> downOssConfig(String deviceNo) {
        return deliver(deviceNo, "oss_config", new HashMap<>());
    }
}
