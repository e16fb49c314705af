/*
 * Builds ChannelRulesRequest payloads from the park's advanced config and a list of channels, and
 * sends them to cameras. buildRequest is the one place that maps config and channel fields:
 * buildParkRequest feeds it every channel, and the channel paths feed it one. The payload reaches
 * a single camera through P2cDownHandle, connected cameras through SendMsgServiceImpl, or a batch
 * job through BatchDownConfigHandle. Each reply goes to both the batch handler and P2cDownHandle.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.ChannelRulesRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractConfigDownService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.BatchDownConfigHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通道权限下发：车场的开闸设置和每个通道的放行规则。通道权限下发一个通道，车场权限下发车场所有通道。
 */
@Service("p2cChannelRulesServiceImpl")
public class ChannelRulesServiceImpl extends AbstractConfigDownService implements ResponseService<String>,
        DownService<ChannelRulesRequest, Void> {

    private static final Logger log = LoggerFactory.getLogger(ChannelRulesServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private ParkService parkService;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private BatchDownConfigHandle<ChannelRulesRequest> batchDownConfigHandle;

    /**
     * 相机注册后下发车场所有通道的权限
     */
    public boolean send(String parkCode, String deviceNo) {
        // The park ID is resolved from parkCode because this path receives only the code and a
        // device number.
        ObjectResponse<Park> parkResponse = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(parkResponse);
        Long parkId = parkResponse.getData().getId();
        // Always the park-wide payload under 车场权限下发, even though it goes to a single camera.
        Message<ChannelRulesRequest> message = new Message<>(parkId, P2cDownCmdEnum.车场权限下发.getCmdType(), buildParkRequest(parkId));
        // The topic-less send overload is used; only whether a message ID came back matters.
        String messageId = p2cDownHandle.send(parkCode, deviceNo, message);
        if (messageId == null) {
            log.info("<端云-通道权限下发> 下发失败，parkCode[{}]，sn[{}]", parkCode, deviceNo);
            return false;
        }
        return true;
    }

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        Long parkId = sendRequest.getParkId();
        // The service type sets the scope. 通道权限下发 treats serviceId as a channel ID and sends that
        // channel's rules to its connected cameras. Any other type sends the park-wide payload to
        // every connected camera of the park.
        if (P2cDownCmdEnum.通道权限下发.getCmdType().equals(sendRequest.getServiceType())) {
            ObjectResponse<ParkInoutdevice> channelResponse = parkService.getInoutDeviceById(sendRequest.getServiceId());
            ObjectResponse.notError(channelResponse, "通道不存在");
            ParkInoutdevice channel = channelResponse.getData();
            // The payload still carries the park-level switch and expiry settings next to the
            // single channel rule.
            ChannelRulesRequest request = buildRequest(parkConfig(parkId), Collections.singletonList(channel));
            return sendMsgService.send2Channel(sendRequest, parkCode, channel.getInandoutCode(), request);
        }
        return sendMsgService.send2Park(sendRequest, parkCode, buildParkRequest(parkId));
    }

    /**
     * 向通道的相机下发该通道的权限，返回是否已发出
     */
    public boolean send2Channel(String parkCode, Integer cmdType, ParkConfig parkConfig, ParkInoutdevice channel) {
        // The camera is found by the channel's code. cmdType comes from the caller, so the same
        // payload can be sent under different command types.
        String serialNumber = cacheHandle.getSerialNumber(parkCode, channel.getInandoutCode());
        ChannelRulesRequest request = buildRequest(parkConfig, Collections.singletonList(channel));
        Message<ChannelRulesRequest> message = new Message<>(parkConfig.getParkId(), cmdType, request);
        // true means only that a message ID came back, not that the camera applied the rules.
        return p2cDownHandle.send(parkCode, serialNumber, message) != null;
    }

    @Override
    public ObjectResponse<Void> batchSend(BatchSendVO vo) {
        // Batch jobs always carry the whole park under 车场权限下发, rebuilt from current data on each
        // call.
        batchDownConfigHandle.batchDown(vo, buildParkRequest(vo.getParkId()), P2cDownCmdEnum.车场权限下发.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        batchDownConfigHandle.repeatBatch(vo, buildParkRequest(vo.getParkId()), P2cDownCmdEnum.车场权限下发.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        // Both handlers see every reply, the batch handler first. P2cDownHandle gets the reply
        // under 车场权限下发, even for a request that was sent as 通道权限下发.
        batchDownConfigHandle.dealBatchResponse(p2cBaseResponse, parkId);
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.车场权限下发.getCmdType());
    }

    private ChannelRulesRequest buildParkRequest(Long parkId) {
        // Channels and config are fetched from ParkService on every build; nothing is cached here.
        ObjectResponse<List<ParkInoutdevice>> channelResponse = parkService.getAllChannel(parkId);
        ObjectResponse.notError(channelResponse, "未找到通道");
        return buildRequest(parkConfig(parkId), channelResponse.getData());
    }

    private ParkConfig parkConfig(Long parkId) {
        ObjectResponse<ParkConfig> configResponse = parkService.getParkConfig(parkId);
        ObjectResponse.notError(configResponse, "未找到高级配置");
        return configResponse.getData();
    }

    private ChannelRulesRequest buildRequest(ParkConfig parkConfig, List<ParkInoutdevice> channels) {
        // These park-level fields come from ParkConfig and apply to every channel rule in the
        // payload.
        ChannelRulesRequest request = new ChannelRulesRequest();
        request.setSwitchType(parkConfig.getSwitchType());
        request.setIsExpireMc(parkConfig.getIsExpireMc());
        request.setExpireMcDays(parkConfig.getExpireMcDays());
        // One rule per channel, in the order of the given list; an empty list gives an empty rule
        // list.
        request.setChannelRules(channels.stream().map(channel -> {
            ChannelRulesRequest.ChannelRule rule = new ChannelRulesRequest.ChannelRule();
            rule.setInandoutCode(channel.getInandoutCode());
            rule.setInandoutName(channel.getInandoutName());
            rule.setInandoutType(channel.getInandoutType());
            rule.setIsAllowTempcarrun(channel.getIsAllowTempcarrun());
            rule.setIsAllowNocardrun(channel.getIsAllowNocardrun());
            rule.setIsAllowYellowcarrun(channel.getIsAllowYellowcarrun());
            rule.setIsOpenVaguetype(channel.getIsOpenVaguetype());
            rule.setVaguetype(channel.getVaguetype());
            return rule;
        }).collect(Collectors.toList()));
        return request;
    }
}
