/*
 * Routes a send request to one of three delivery paths, chosen by the park's configured
 * data-collection type, and returns the outcome as an ObjectResponse. send validates the request,
 * loads the ParkConfig and dispatches. p2cDown and fullCloudDown also load the Park for its code
 * and refuse to send while a Redis batch flag exists for the same park and service type; pncDown
 * does neither. Each path picks a handler from SendServiceFactory by service type, and wraps any
 * failure message that is not already SendMessage JSON, so callers read failures in one shape.
 */
package com.ellerix.park.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.domain.SendMessage;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.validator.Validator;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.factory.SendServiceFactory;
import com.ellerix.third.utils.JsonUtils;
import com.ellerix.third.utils.RedisUtils;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DownSendServiceImpl implements DownSendService {

    private static final Logger log = LoggerFactory.getLogger(DownSendServiceImpl.class);

    /**
     * Supplies both the ParkConfig that decides the path and the Park whose code the p2c and
     * full-cloud handlers receive.
     */
    @Autowired
    private ParkService parkService;
    /**
     * Used only to test for batch-in-progress keys before a p2c or full-cloud send.
     */
    @Autowired
    private RedisUtils redisUtils;


    @Override
    public ObjectResponse<?> send(SendRequest sendRequest) {
        // A validator that throws is treated the same as a failed check: both return code 410 with
        // the same text.
        try {
            if (!Validator.validate(sendRequest)) {
                return ObjectResponse.failed("410", TextConstant.getDefaultMessage("", "下发参数校验失败"));
            }
        } catch (Exception e) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("", "下发参数校验失败"));
        }
        Long parkId = sendRequest.getParkId();
        ObjectResponse<ParkConfig> parkConfigResponse = parkService.getParkConfig(parkId);
        if (!ObjectResponse.isSuccess(parkConfigResponse)) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("", "下发失败，车场配置未找到"));
        }
        ParkConfig parkConfig = parkConfigResponse.getData();
        // Without a configured collection type no path can be chosen, so the request is logged and
        // rejected rather than sent down a default path.
        if (parkConfig.getDataCollection() == null) {
            log.warn("<下发业务> 车场数据采集方式未配置，参数：{}", sendRequest);
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("", "车场数据采集方式未配置"));
        }
        // Any value other than the 端云 and 纯云 types, including unknown ones, falls through to
        // pncDown.
        if (parkConfig.getDataCollection().equals(DataCollectionEnum.端云.getType())) {
            return p2cDown(sendRequest, parkId);
        } else if (parkConfig.getDataCollection().equals(DataCollectionEnum.纯云.getType())) {
            return fullCloudDown(sendRequest, parkId);
        } else {
            return pncDown(sendRequest);
        }
    }

    /**
     * Unlike the other two paths, it needs no Park record and does no batch check; it hands the
     * whole request to another DownSendService picked by service type.
     */
    private static ObjectResponse<?> pncDown(SendRequest sendRequest) {
        DownSendService downSendService;
        try {
            // A service type with no registered handler throws here, and this is reported as 406
            // (nothing to send) rather than as an error.
            downSendService = SendServiceFactory.createSendService(sendRequest.getServiceType());
        } catch (Exception e) {
            log.warn("端网云未找到具体的serviceBean信息");
            return ObjectResponse.failed("406", TextConstant.getDefaultMessage("2", "无需下发"));
        }
        try {
            ObjectResponse<?> response = downSendService.send(sendRequest);
            // Codes 200 and 12002 are passed back untouched; only other codes have their message
            // reshaped.
            if ("200".equals(response.getCode()) || "12002".equals(response.getCode())) {
                return response;
            }
            try {
                // The parse result is discarded; the parse only tests whether the message is
                // already SendMessage JSON, and if it is, the response goes out as is.
                JsonUtils.fromJson(response.getMsg(), new TypeReference<SendMessage>() {
                });
                return response;
            } catch (Exception e) {
                // A plain-text message becomes a single describe entry with fail type 10000,
                // tagged with the 端网云 type, keeping the raw text as the display text.
                SendMessage sendMessage = SendMessage.builder()
                        .type(DataCollectionEnum.端网云.getType().toString())
                        .describes(Collections.singletonList(
                                SendMessage.Describe.builder()
                                        .failType("10000")
                                        .fixedDisplay(response.getMsg())
                                        .build()
                        )).build();
                String msg = JsonUtils.toJson(sendMessage);
                // The handler's own response object is changed in place and returned, so its code
                // and data are kept.
                response.setMsg(msg);
                return response;
            }
        } catch (ResponseBodyException e) {
            log.warn("端网云下发失败信息-{}", e.getMessage());
            // A ResponseBodyException keeps its own error code, while any other exception becomes
            // 410; a null exception message falls back to the default failure text.
            return ObjectResponse.failed(e.getErrCode(),
                    TextConstant.getDefaultMessage("2", e.getMessage() == null ? "下发失败" : e.getMessage()));
        } catch (Exception e) {
            log.error("端网云下发失败信息, e=", e);
            return ObjectResponse.failed("410",
                    TextConstant.getDefaultMessage("2", e.getMessage() == null ? "下发失败" : e.getMessage()));
        }

    }

    /**
     * Follows the same steps as p2cDown, but uses the full-cloud handler set, message tag 3, and
     * no remapping of the service type for the batch key.
     */
    private ObjectResponse<?> fullCloudDown(SendRequest sendRequest, Long parkId) {
        ObjectResponse<Park> parkResponse = parkService.findByParkId(parkId);
        if (!ObjectResponse.isSuccess(parkResponse)) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("3", "车场数据未找到"));
        }
        Park park = parkResponse.getData();
        DownService<?, ?> sendService;
        try {
            sendService = SendServiceFactory.createFullCloudSendService(sendRequest.getServiceType());
        } catch (Exception e) {
            return ObjectResponse.failed("406", TextConstant.getDefaultMessage("3", "无需下发"));
        }
        Integer batchServiceType = sendRequest.getServiceType();
        // Single sends are refused while a batch send is open for this park and service type; for
        // example, park 7 with service type 5 checks the key batchdown:open:7:5.
        if (redisUtils.exists("batchdown:open:" + parkId + ":" + batchServiceType)) {
            return ObjectResponse.failed("406", TextConstant.getDefaultMessage("3", "批量下发中"));
        }
        try {
            // The handler receives the park code looked up above, not the park id.
            ObjectResponse<?> response = sendService.send(sendRequest, park.getParkCode());
            if ("200".equals(response.getCode()) || "12002".equals(response.getCode())) {
                return response;
            }
            try {
                JsonUtils.fromJson(response.getMsg(), new TypeReference<SendMessage>() {
                });
                return response;
            } catch (Exception e) {
                // Here a null message is replaced by the default failure text before wrapping, and
                // the entry is tagged with the 纯云 type.
                SendMessage sendMessage = SendMessage.builder()
                        .type(DataCollectionEnum.纯云.getType().toString())
                        .describes(Collections.singletonList(
                                SendMessage.Describe.builder()
                                        .failType("10000")
                                        .fixedDisplay(response.getMsg() == null ? "下发失败" : response.getMsg())
                                        .build()
                        )).build();
                String msg = JsonUtils.toJson(sendMessage);
                response.setMsg(msg);
                return response;
            }
        } catch (ResponseBodyException e) {
            log.warn("纯云下发失败信息-{}", e.getMessage());
            return ObjectResponse.failed(e.getErrCode(),
                    TextConstant.getDefaultMessage("3", e.getMessage() == null ? "下发失败" : e.getMessage()));
        } catch (Exception e) {
            log.error("纯云下发失败信息", e);
            return ObjectResponse.failed("410",
                    TextConstant.getDefaultMessage("3", e.getMessage() == null ? "下发失败" : e.getMessage()));
        }

    }

    private ObjectResponse<?> p2cDown(SendRequest sendRequest, Long parkId) {
        // The park record must exist because the handler is addressed by its park code.
        ObjectResponse<Park> parkResponse = parkService.findByParkId(parkId);
        if (!ObjectResponse.isSuccess(parkResponse)) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "车场数据未找到"));
        }
        Park park = parkResponse.getData();

        DownService<?, ?> sendService;
        try {
            sendService = SendServiceFactory.createP2cSendService(sendRequest.getServiceType());
        } catch (Exception e) {
            return ObjectResponse.failed("406", TextConstant.getDefaultMessage("1", "无需下发"));
        }
        Integer batchServiceType = sendRequest.getServiceType();
        // Channel-permission sends share the batch flag of park-permission sends, so a running
        // park-permission batch also blocks single channel-permission sends.
        if (P2cDownCmdEnum.通道权限下发.getCmdType().equals(sendRequest.getServiceType())) {
            batchServiceType = P2cDownCmdEnum.车场权限下发.getCmdType();
        }

        // For example, park 7 with a channel-permission request checks batchdown:open:7: followed
        // by the park-permission cmd type.
        if (redisUtils.exists("batchdown:open:" + parkId + ":" + batchServiceType)) {
            return ObjectResponse.failed("406", TextConstant.getDefaultMessage("1", "批量下发中"));
        }
        try {
            ObjectResponse<?> response = sendService.send(sendRequest, park.getParkCode());
            if ("200".equals(response.getCode()) || "12002".equals(response.getCode())) {
                return response;
            }
            try {
                JsonUtils.fromJson(response.getMsg(), new TypeReference<SendMessage>() {
                });
                return response;
            } catch (Exception e) {
                // Same wrapping as the other paths, with a null message defaulted and the entry
                // tagged with the 端云 type.
                SendMessage sendMessage = SendMessage.builder()
                        .type(DataCollectionEnum.端云.getType().toString())
                        .describes(Collections.singletonList(
                                SendMessage.Describe.builder()
                                        .failType("10000")
                                        .fixedDisplay(response.getMsg() == null ? "下发失败" : response.getMsg())
                                        .build()
                        )).build();
                String msg = JsonUtils.toJson(sendMessage);
                response.setMsg(msg);
                return response;
            }
        } catch (ResponseBodyException e) {
            log.warn("端云下发失败信息-{}", e.getMessage());
            // Tag 1 marks messages from this path, as tags 2 and 3 do for the 端网云 and full-cloud
            // paths.
            return ObjectResponse.failed(e.getErrCode(),
                    TextConstant.getDefaultMessage("1", e.getMessage() == null ? "下发失败" : e.getMessage()));
        } catch (Exception e) {
            log.error("端云下发失败信息", e);
            return ObjectResponse.failed("410",
                    TextConstant.getDefaultMessage("1", e.getMessage() == null ? "下发失败" : e.getMessage()));
        }

    }

}
