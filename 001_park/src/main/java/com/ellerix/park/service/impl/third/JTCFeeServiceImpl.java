/*
 * Asks an outside parking operator for a parking fee and turns its answer into the platform's fee
 * response. jtcPackage reads a per-plate park configuration from a Redis hash, builds a key-sorted
 * parameter map, gets a token from Redis or by logging in, signs the map with MD5, posts JSON and
 * parses the reply. A reply the operator accepts stores its order number in Redis under the local
 * order number and yields amounts converted from cents. jtcPackage catches every exception, so
 * callers always get an ObjectResponse, failed with code 3001 on any error.
 */
package com.ellerix.park.service.impl.third;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.ContentType;
import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerix.cloudcenter.api.third.ThirdInfoService;
import com.ellerix.cloudcenter.domain.request.ThirdFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.DateUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.domain.dto.jtc.JTCPackageDto;
import com.ellerix.park.domain.dto.jtc.JTCParkFeeDto;
import com.ellerix.park.domain.vo.jtc.JTCAuthVO;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.domain.entity.third.ThirdParam;
import com.ellerix.third.utils.JsonUtils;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.SneakyThrows;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 捷停车service
 */
@Service
public class JTCFeeServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(JTCFeeServiceImpl.class);
    @Resource
    private ObjectMapper objectMapper;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Resource
    private OrderPayDao orderPayDao;
    @Resource
    private ThirdInfoService thirdInfoService;

    /**
     * One fixed key with no per-operator part, so getJtcToken returns whatever token is cached
     * here for any ThirdInfo passed in.
     */
    private static final String JTC_TOKEN = "ice:jtc:token";
    /**
     * 捷停车订单号缓存
     */
    private static final String JTC_NOTICE = "ice:jtc:notice:";
    /**
     * 捷停车查询费用接口
     */
    private static final String PARK_FEE = "/sp/cw/query_parkingFee";

    /**
     * 捷停车按车牌缓存的车场配置
     */
    private static final String JTC_PACKAGE_ORDER = "jtc:package:order:";

    /**
     * Order matters: the cached park config must exist and allow third-party billing before a
     * token is fetched or any request is sent. A failed response with code 3001 carries the
     * reason, and exceptions thrown further down are turned into the same shape by the catch
     * below.
     */
    public ObjectResponse<QueryOrderFeeResponse> jtcPackage(ThirdInfo thirdInfo, ThirdFeeRequest request) {
        try {
            JTCPackageDto jtc = getJTCParkId(request.getPlateNum(), request.getParkId());
            if (jtc == null) {
                log.info("第三方计费失败，未获取到三方车场配置");
                return ObjectResponse.failed("3001", "第三方计费失败，未获取到三方车场配置");
            }
            // An isJtcCalc of 0 gives the same 3001 code as a missing config, so the caller can
            // tell the two apart only by the message.
            if (jtc.getIsJtcCalc() == 0) {
                log.info("不符合车位优选计费,使用本地计费，车场：{}，车牌：{}", request.getParkId(), request.getPlateNum());
                return ObjectResponse.failed("3001", "不符合车位优选计费");
            }
            // Null when the order has no payment record; assembleParam then leaves last_pay_time
            // out of the signed map.
            String lastPayTime = getLastPayTime(request.getOrderNum());
            TreeMap<String, Object> data = assembleParam(thirdInfo, request, jtc.getPlateColor(), jtc.getJtcParkId(), lastPayTime);
            String token = getJtcToken(thirdInfo);
            if (null == token) {
                log.info("获取TOKEN失败");
                return ObjectResponse.failed("3001", "获取TOKEN失败");
            }
            // Only the inner data map is signed; union_id, service_name and token in the outer
            // body are not part of the signature.
            String sign = assembleSign(data, thirdInfo.getSecretKey());
            Map<String, Object> body = reqBody(thirdInfo.getPid(), sign, token, data, "sytcw_queryParkingFee");
            // Success here only means the HTTP call returned a body; whether the operator accepted
            // the query is decided in handleJtcResp.
            ObjectResponse<String> jtcResp = sendHttpRequest(thirdInfo.getPushUrl() + PARK_FEE, "PARKFEE", body);
            if (!ObjectResponse.isSuccess(jtcResp)) {
                return ObjectResponse.failed("3001", "获取计费失败");
            }
            return handleJtcResp(request, jtcResp.getData());
        } catch (Exception e) {
            log.info("请求三方查费异常：{}", e.getMessage());
            return ObjectResponse.failed("3001", e.getMessage());
        }
    }

    /**
     * Uses the latest payment the DAO returns for the order and formats its time the same way as
     * in_time.
     */
    private String getLastPayTime(String orderNum) {
        OrderPay orderPay = orderPayDao.lastPayTime(orderNum);
        if (orderPay == null) {
            return null;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return DateUtils.toLocalDateTimeOfSecond(orderPay.getPayTime()).format(formatter);
    }

    /**
     * A TreeMap keeps the keys in alphabetical order, which assembleSign needs to build the same
     * string each time.
     */
    private TreeMap<String, Object> assembleParam(ThirdInfo thirdInfo, ThirdFeeRequest request, String plateColor, String parkId, String lastPayTime) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("union_id", thirdInfo.getPid());
        map.put("park_id", parkId);
        map.put("car_number", request.getPlateNum());
        map.put("car_color", plateColor);
        map.put("in_time", DateUtils.toLocalDateTimeOfSecond(request.getEnterTime()).format(formatter));
        map.put("in_item_id", request.getOrderNum());
        if (lastPayTime != null) {
            map.put("last_pay_time", lastPayTime);
        }
        // Stored as a Long in milliseconds, whereas loginJtc stores its timestamp as a String;
        // either way it appears in the signed text via toString.
        map.put("timestamp", System.currentTimeMillis());
        return map;
    }

    /**
     * A blank or missing cache entry triggers a login; a login failure returns null, which
     * jtcPackage checks.
     */
    public String getJtcToken(ThirdInfo thirdInfo) {
        String jtcToke = redisTemplate.opsForValue().get(JTC_TOKEN);
        if (StringUtils.isNotBlank(jtcToke)) {
            return jtcToke;
        }
        return loginJtc(thirdInfo);
    }

    /**
     * The login payload carries the secret as ckey inside the signed content, which is why
     * sendHttpRequest hides LOGIN bodies in its log.
     */
    private String loginJtc(ThirdInfo thirdInfo) {
        Map<String, Object> body = new HashMap<>();
        TreeMap<String, Object> content = new TreeMap<>();
        content.put("union_id", thirdInfo.getPid());
        content.put("timestamp", String.valueOf(System.currentTimeMillis()));
        content.put("requestId", IdUtil.fastSimpleUUID());
        content.put("ckey", thirdInfo.getSecretKey());
        body.put("data", content);
        //外层在加签名的union_id
        body.put("union_id", thirdInfo.getPid());
        //加密签名
        body.put("sign", assembleSign(content, thirdInfo.getSecretKey()));
        try {
            ObjectResponse<String> resp = sendHttpRequest(thirdInfo.getPushUrl() + "/getToken", "LOGIN", body);
            if (!ObjectResponse.isSuccess(resp)) {
                log.info("获取捷停车Token失败！：{}", resp);
                return null;
            }
            log.info("捷停车登录返回接口数据：{}", resp.getData());
            JTCAuthVO authVO = objectMapper.readValue(resp.getData(), JTCAuthVO.class);
            if (Objects.isNull(authVO)) {
                return null;
            }
            JTCAuthVO.JTCAuth auth = authVO.getData();
            // A state of 0 means the login was refused; nothing is cached, so the next call tries
            // again. A null data block would throw and be caught below.
            if (auth.getState() == 0) {
                return null;
            }
            // The operator's expire value is used as a TTL in minutes; once Redis drops the key,
            // getJtcToken logs in again.
            redisTemplate.opsForValue().set(JTC_TOKEN, auth.getToken(), auth.getExpire(), TimeUnit.MINUTES);
            return auth.getToken();
        } catch (Exception e) {
            log.info("获取捷停车Token失败！：", e);
            return null;
        }
    }

    public Map<String, Object> reqBody(String unionId, String sign, String token, TreeMap<String, Object> data, String serviceName) {
        Map<String, Object> body = new HashMap<>();
        body.put("union_id", unionId);
        body.put("sign", sign);
        body.put("service_name", serviceName);
        body.put("token", token);
        body.put("data", data);
        return body;
    }

    /**
     * Strings are sent as they are, other objects are serialized to JSON. Hutool applies the 3000
     * ms timeout to both connect and read, and a timeout lands in the catch as a failed response.
     */
    public ObjectResponse<String> sendHttpRequest(String fullUrl, String actionType, Object requestBody) {
        try {
            String reqParam = requestBody instanceof String ? (String) requestBody : JsonUtils.toJson(requestBody);
            log.info("{} 发送地址: {}, 请求参数: {}", actionType, fullUrl, "LOGIN".equals(actionType) ? "-" : reqParam);
            String result = HttpRequest.post(fullUrl)
                    .header(Header.CONTENT_TYPE, ContentType.JSON.toString())
                    .timeout(3000)
                    .body(reqParam)
                    .execute().body();
            log.info(" {} 请求返回结果: {}", actionType, result);
            return ObjectResponse.success(result);
        } catch (Exception e) {
            log.error("{推送 {} 失败！", actionType, e);
            return ObjectResponse.failed("3001", "推送请求失败：" + e.getMessage());
        }
    }

    /**
     * SneakyThrows lets Jackson's checked parse exception escape unchecked, to be caught in
     * jtcPackage.
     */
    @SneakyThrows
    private ObjectResponse<QueryOrderFeeResponse> handleJtcResp(ThirdFeeRequest request, String jtcResp) {
        JTCParkFeeDto jtcParkFeeDto = objectMapper.readValue(jtcResp, JTCParkFeeDto.class);
        if (jtcParkFeeDto == null) {
            throw new RuntimeException("捷停车返回数据为空");
        }
        JTCParkFeeDto.JTCParkFee parkFee = jtcParkFeeDto.getData();
        // Only a charge type of 1 is accepted; any other value means the park's own billing
        // software should be used.
        if (parkFee.getChargeType() != 1) {
            throw new RuntimeException("使用车场计费软件计费");
        }
        if (parkFee.getState() == 0) {
            throw new RuntimeException("三方计费提交失败");
        }
        // Set without a TTL, keyed by the local order number, so the operator's order number stays
        // until it is removed elsewhere.
        redisTemplate.opsForValue().set(JTC_NOTICE + request.getOrderNum(), jtcParkFeeDto.getData().getOrderNo());
        return ObjectResponse.success(assembleFeeResp(request, parkFee));
    }

    private QueryOrderFeeResponse assembleFeeResp(ThirdFeeRequest request, JTCParkFeeDto.JTCParkFee parkFee) {
        // overAmt is in cents: 1250 becomes 12.5 and then "12.50"; 0 goes straight to "0.00"
        // without formatting.
        String amount = 0 == parkFee.getOverAmt() ? "0.00" : String.format("%.2f", BigDecimal.valueOf(parkFee.getOverAmt() / 100.00));
        QueryOrderFeeResponse response = new QueryOrderFeeResponse();
        response.setOrderNum(request.getOrderNum());
        response.setPlateNum(request.getPlateNum());
        response.setCarType(request.getCarType());
        // A missing entry time is replaced by the current unix timestamp, and parkTime is exit
        // time minus this value.
        response.setEnterTime(request.getEnterTime() == null ? DateTools.unixTimestamp() : request.getEnterTime());
        response.setTotalAmount(amount);
        response.setDiscountAmount("0.00");
        response.setParkTime(request.getExitTime() - response.getEnterTime());
        response.setDiscountPrice("0.00");
        response.setUnpayPrice(amount);
        response.setQueryTime(request.getExitTime());
        // Status 1 marks nothing owed (for example "0.00"), and 2 marks a positive unpaid amount.
        if (StrUtil.isEmpty(amount) || NumberUtils.toDouble(amount) == 0d) {
            response.setStatus(1);
        } else {
            response.setStatus(2);
        }
        log.info("三方计费返回内容：{}", response);
        return response;
    }

    /**
     * Joins the sorted entries as key=value pairs with &, appends &key=secret and returns the
     * uppercase MD5 hex. For {a=1, b=2} and secret s, the digest input is "a=1&b=2&key=s". The log
     * masks any place the secret appears, such as the ckey entry of a login.
     */
    public static String assembleSign(TreeMap<String, Object> map, String secretKey) {
        String signString = map.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining("&"));
        log.info("待签名字符串Sign:{}", StringUtils.replace(signString, secretKey, "******"));
        signString += ("&key=" + secretKey);
        return DigestUtils.md5Hex(signString).toUpperCase();
    }

    /**
     * Reads the field named by the plate from the hash jtc:package:order:<parkId>; no entry gives
     * null, which jtcPackage reports as a missing configuration.
     */
    public JTCPackageDto getJTCParkId(String plateNum, Long parkId) {
        Object cacheObj = redisTemplate.opsForHash().get(JTC_PACKAGE_ORDER + parkId, plateNum);
        if (cacheObj == null) {
            return null;
        }
        return JSON.parseObject(cacheObj.toString(), JTCPackageDto.class);
    }

    /**
     * 获取车场指定第三方类型的配置信息
     */
    private ThirdParam getThirdParamInfo(Long parkId, Integer thirdId) {
        if (Objects.isNull(parkId) || Objects.isNull(thirdId)) {
            // 添加空值检查，避免空指针异常
            log.warn("获取第三方配置时，参数为空 (parkId: {}, thirdId: {})", parkId, thirdId);
            return null;
        }
        // thirdId is widened to long for the service call; a failed call or empty data both give
        // null.
        ObjectResponse<ThirdParam> thirdParamObj = thirdInfoService.getParkThirdParam(parkId, (long) thirdId);
        if (!ObjectResponse.isSuccess(thirdParamObj) || Objects.isNull(thirdParamObj.getData())) {
            log.warn("车场ID {} 的第三方配置信息不存在，第三方ID：{}", parkId, thirdId);
            return null;
        }
        return thirdParamObj.getData();
    }
}
