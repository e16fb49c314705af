package com.ellerix.open.api;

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

/** Stand-in for the open service's Aliyun IoT down interface to P2C cameras. */
public interface AliyunIotRpcService {

    ObjectResponse<Void> commonDown(Object request, String cmd, String deviceNo);

    ObjectResponse<Void> downChannelRules(IotChannelRulesRequest request, String deviceNo);

    ObjectResponse<IotRemoteSwitchResponse> downRemoteSwitch(IotRemoteSwitchRequest request, String deviceNo);

    ObjectResponse<Void> downHint(IotHintRequest request, String deviceNo);

    ObjectResponse<Void> softTrigger(IotSoftTriggerRequest request, String deviceNo);

    ObjectResponse<Void> downKeyValue(IotKeyValueRequest request, String deviceNo);

    ObjectResponse<Void> downMonthCard(IotMonthCardRequest request, String deviceNo);

    ObjectResponse<Void> downPrepaySync(IotPrepaySyncRequest request, String deviceNo);

    ObjectResponse<Void> downLedsound(IotLedsoundConfigRequest request, String deviceNo);

    ObjectResponse<Void> downFreeSpace(IotFreeSpaceRequest request, String deviceNo);

    ObjectResponse<Void> downEnterSync(IotEnterSyncRequest request, String deviceNo);

    ObjectResponse<Void> downExitSync(IotExitSyncRequest request, String deviceNo);

    ObjectResponse<Void> downLcdsound(IotLcdsoundConfigRequest request, String deviceNo);

    ObjectResponse<Void> downLcdHint(IotLcdHintRequest request, String deviceNo);

    ObjectResponse<Void> downChargeRule(String chargeRuleJson, String messageId, String deviceNo);

    ObjectResponse<Void> downOssConfig(String deviceNo);
}
