/*
 * Handles data pushed by parks. report parses the JSON request, rejects blacklisted or blank park
 * codes, and loads the park and its config. Only when the park's data-collection mode matches the
 * 端网云 type does it verify the MD5 signature with the park key and pass the request to a Spring
 * bean chosen by service name. Every failure path goes through dealFailCode, which counts repeated
 * failures of the same bizContent in failCs and, past the limit, answers with a success-style
 * response instead. errorParks is static, so its per-park rejection times are shared across
 * instances.
 */
package com.ellerix.park.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.utils.Spring;
import com.ellerix.cloudcenter.api.IDataReportService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.constants.CodeConstants;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.ResponseUtils;
import com.ellerix.common.utils.SignTools;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.common.validator.Validator;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.report.pnc.ReportService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataReportServiceImpl implements IDataReportService {
    private static final Logger log = LoggerFactory.getLogger(DataReportServiceImpl.class);

    @Autowired
    private ParkService parkService;

    /**
     * Failure counters are keyed by the uppercase MD5 hex of the bizContent JSON, so identical
     * payloads sent again share one count.
     */
    private Map<String, Integer> failCs = new ConcurrentHashMap<>();
    private static int failLimit = 5;
    private final String SERVICE_SUFFIX = "ServiceImpl";
    private static String blacklistParkCode = "P12345678";

    /**
     * Maps a park code to the unix time, in seconds, when the park was last rejected for a wrong
     * connection mode.
     */
    private static Map<String,Long> errorParks = Collections.synchronizedMap(new HashMap<>());

    @Override
    public String report(String args) {
        DataCenterBaseRequest baseRequest = JsonUtils.parseObject(args, DataCenterBaseRequest.class);
        String parkCode = baseRequest.getParkCode();
        // This is a substring test on the blacklist string, not an equality test.
        if (parkCode != null && blacklistParkCode.contains(parkCode)) {
            return ResponseUtils.setResponse("400", CodeConstants.getName("400"));
        }
        // Within 600 seconds of the last rejection the park is only logged and processing
        // continues; once the window has passed, its entry is removed.
        if (errorParks.get(parkCode)!=null) {
            Long lastTime = errorParks.get(parkCode);
            long windowTime = DateTools.unixTimestamp() - lastTime;
            if (windowTime < (10 * 60)) {
                log.info("{}-{}",parkCode, windowTime);
            }else{
                errorParks.remove(parkCode);
            }
        }
        if (StringUtils.isBlank(parkCode)) {
            log.info("车场编号为空");
            return ResponseUtils.setResponse("400",CodeConstants.getName("400"));
        }
        ObjectResponse<Park> objectResponse = parkService.findByParkCode(baseRequest.getParkCode());
        if(!ObjectResponse.isSuccess(objectResponse)){
            // A failed park lookup also counts toward the repeated-failure limit for this payload.
            return JsonUtils.toString(dealFailCode(objectResponse, baseRequest));
        }

        Park park = objectResponse.getData();
        ObjectResponse<ParkConfig> parkConfigResponse = parkService.getParkConfig(parkCode);
        ObjectResponse.notError(parkConfigResponse);
        ParkConfig parkConfig = parkConfigResponse.getData();
        if (DataCollectionEnum.端网云.getType().equals(parkConfig.getDataCollection())) {
            try {
                // 当前要求端网云验签
                verify(baseRequest,park.getKey());
                // The service name selects the handler; for example, "enter" resolves to the bean
                // "enterServiceImpl".
                String prefix = baseRequest.getServiceName();
                ReportService reportService = getServiceBean(prefix);
                ObjectResponse response = reportService.report(baseRequest, park.getId());
                if (ObjectResponse.isSuccess(response)) {
                    return JsonUtils.toString(response);
                }
                return JsonUtils.toString(dealFailCode(response, baseRequest));
            } catch (ResponseBodyException e) {
                // Errors thrown by verify or getServiceBean arrive here with their code, and the
                // reply is built from that code's name plus the exception message.
                ObjectResponse errorResponse = new ObjectResponse(e.getErrCode(), CodeConstants.getName(e.getErrCode()) + ","+
                        e.getMessage());
                return JsonUtils.toString(dealFailCode(errorResponse, baseRequest));
            } catch (Exception e) {
                log.error("端网云上报处理异常", e);
                return JsonUtils.toString(dealFailCode(ObjectResponse.failed(), baseRequest));
            }
        }
        // Reached only when the park's collection mode is not 端网云; the rejection time is recorded
        // for the ten-minute window checked above.
        errorParks.put(parkCode,DateTools.unixTimestamp());
        return ResponseUtils.setResponse("401", CodeConstants.getName("401") + "，连接模式不正确");

    }

    /**
     * 通过前缀获取对应的serviceBean
     */
    private ReportService getServiceBean(String prefix) {
        String serviceName = prefix + SERVICE_SUFFIX;
        try {
            // Any RuntimeException from the lookup, such as a missing bean of that name, becomes a
            // 404 ResponseBodyException that report catches and passes through dealFailCode.
            return Spring.getBean(serviceName);
        } catch (RuntimeException e) {
            throw new ResponseBodyException("404", CodeConstants.getName("404"));
        }
    }

    /**
     * 验签校验
     */
    private void verify(DataCenterBaseRequest baseRequest, String secretKey) {
        // Required fields are checked before the signature, so an incomplete request gets 400
        // rather than 401.
        if (Validator.validate(baseRequest)) {
            boolean verifyResult = SignTools.verifyMD5Sign(baseRequest, secretKey);
            if (!verifyResult) {
                throw new ResponseBodyException("401", "验签未通过");
            }
        } else {
            throw new ResponseBodyException("400", "必填参数为空");
        }

    }

    /**
     * Returns the given failure unchanged until the same bizContent has failed failLimit times.
     * With a limit of 5, calls one to five store counts 1 to 5 and return the failure. The sixth
     * call finds 5, clears the counter and returns a success-style response.
     */
    private ObjectResponse dealFailCode(ObjectResponse objectResponse, DataCenterBaseRequest baseRequest) {
        Object bizContent = baseRequest.getBizContent();
        try {
            if (bizContent == null) {
                // Without bizContent there is no key to count by, so the caller's response is
                // replaced by a 402 failure.
                return ObjectResponse.failed("402");
            }
            String md5 = DigestUtils.md5Hex(JsonUtils.toString(bizContent)).toUpperCase();
            Integer cs = failCs.get(md5);

            // 首次失败
            if (cs == null) {
                failCs.put(md5, 1);
                return objectResponse;
            }

            // 未超limit
            if (cs < failLimit) {
                failCs.put(md5, cs + 1);
                return objectResponse;
            }

            // 超出limit
            failCs.remove(md5);
            log.info("<通用数据接口> 上传失败次数已超过[{}]次，返回成功，参数：{}，应返回：{}",
                    failLimit,
                    JsonUtils.replaceJsonContent(JsonUtils.toString(baseRequest), "base64Str"),
                    objectResponse);
            // For enter and complateOrder the reply carries the orderId read from bizContent,
            // which must be a JSONObject here; other services get code 200 with a limited-access
            // message.
            if (baseRequest.getServiceName().equals("enter") || baseRequest.getServiceName().equals("complateOrder")) {
                Map<String, String> data = new HashMap<>();
                data.put("orderId", (String) ((JSONObject) bizContent).get("orderId"));
                return ObjectResponse.success(data);
            }
            return new ObjectResponse("200","限制访问");
        } catch (Exception e) {
            // Any error while counting or building the reply falls through to returning the
            // caller's original response.
            log.error(String.valueOf(e.getMessage()),e);
        }
        return objectResponse;
    }
}
