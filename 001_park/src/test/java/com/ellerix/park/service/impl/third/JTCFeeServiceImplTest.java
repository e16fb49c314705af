/*
 * Checks that the JTC fee service prices an order through a partner HTTP API. The test links a new
 * park to a partner and serves that partner's URL from a local HTTP server, which records each
 * request and answers token and fee queries. It seeds the Redis package entry for the plate, calls
 * jtcPackage, and checks the fee, status, park time, the Redis keys it writes, the request order
 * and the request signature. A plate without a package entry is then refused with no partner call.
 * The finally block stops the server and removes the seeded hash.
 */
package com.ellerix.park.service.impl.third;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.third.ThirdInfoService;
import com.ellerix.cloudcenter.domain.request.ThirdFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.dao.ThirdParamDao;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.domain.entity.third.ThirdParam;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class JTCFeeServiceImplTest {

    @Autowired
    private JTCFeeServiceImpl jtcFeeService;
    @Autowired
    private ThirdInfoService thirdInfoService;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private ThirdParamDao thirdParamDao;

    @Test
    void pricesTheOrderAtThePartnerWithASignedRequest() throws Exception {
        long parkId = System.nanoTime();
        String plateNum = "粤J" + parkId % 100000;
        String orderNum = "JTC" + parkId;
        // The park id is new, so until the link row is inserted no partner URL is found.
        assertNull(thirdInfoService.getThirdFeeUrl(parkId));
        ThirdParam link = new ThirdParam();
        link.setParkId(parkId);
        link.setThirdId(1L);
        thirdParamDao.insert(link);
        ThirdInfo thirdInfo = thirdInfoService.getThirdFeeUrl(parkId);
        URI url = URI.create(thirdInfo.getPushUrl());
        List<String[]> requests = new CopyOnWriteArrayList<>();
        // The server binds to the port of the partner's push URL, and a backlog of 0 lets the
        // system pick its default.
        HttpServer partner = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        // A context matches by path prefix, so both the getToken and the query_parkingFee paths
        // under the push URL reach this handler.
        partner.createContext(url.getPath(), exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(new String[]{path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            String answer = path.endsWith("/getToken") ? "{\"data\":{\"state\":1,\"token\":\"TK1\",\"expire\":5}}"
                    : "{\"data\":{\"order_no\":\"J-" + orderNum + "\",\"charge_type\":1,\"state\":1,\"over_amt\":1250}}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        partner.start();
        try {
            // Removing any cached token makes the service fetch a new one, which is why the first
            // recorded request is getToken.
            redisTemplate.delete("ice:jtc:token");
            redisTemplate.opsForHash().put("jtc:package:order:" + parkId, plateNum,
                    "{\"jtcParkId\":\"JP-1\",\"isJtcCalc\":1,\"plateColor\":\"蓝色\"}");
            ThirdFeeRequest request = new ThirdFeeRequest();
            request.setParkId(parkId);
            request.setOrderNum(orderNum);
            request.setPlateNum(plateNum);
            request.setCarType(1);
            request.setEnterTime(1767225600L);
            request.setExitTime(1767232800L);

            ObjectResponse<QueryOrderFeeResponse> response = jtcFeeService.jtcPackage(thirdInfo, request);

            assertEquals("200", response.getCode());
            // An over_amt of 1250 comes back as an unpaid price of "12.50", the amount divided by
            // 100.
            assertEquals("12.50", response.getData().getUnpayPrice());
            assertEquals(2, response.getData().getStatus());
            // The park time is the exit time minus the enter time: 1767232800 - 1767225600 = 7200.
            assertEquals(7200L, response.getData().getParkTime());
            assertEquals("TK1", redisTemplate.opsForValue().get("ice:jtc:token"));
            // The partner's order number is kept under the notice key for our order number.
            assertEquals("J-" + orderNum, redisTemplate.opsForValue().get("ice:jtc:notice:" + orderNum));
            assertEquals(url.getPath() + "/getToken", requests.get(0)[0]);
            JSONObject feeQuery = JSON.parseObject(requests.get(1)[1]);
            assertEquals(url.getPath() + "/sp/cw/query_parkingFee", requests.get(1)[0]);
            assertEquals("TK1", feeQuery.getString("token"));
            assertEquals("JP-1", feeQuery.getJSONObject("data").getString("park_id"));
            // The signature is recomputed with the secret key over the request's data fields
            // sorted by key, and must equal the sign that was sent.
            Map<String, Object> data = new TreeMap<>(feeQuery.getJSONObject("data"));
            assertEquals(JTCFeeServiceImpl.assembleSign(new TreeMap<>(data), thirdInfo.getSecretKey()), feeQuery.getString("sign"));

            // No package entry exists for this plate, so the call returns 3001, and the request
            // count staying at 2 shows the partner was not called.
            request.setPlateNum(plateNum + "X");
            ObjectResponse<QueryOrderFeeResponse> notPartnerCar = jtcFeeService.jtcPackage(thirdInfo, request);
            assertEquals("3001", notPartnerCar.getCode());
            assertEquals(2, requests.size());
        } finally {
            partner.stop(0);
            redisTemplate.delete("jtc:package:order:" + parkId);
        }
    }
}
