/*
 * Integration tests for services that send to a park's PNC over MQTT topics named
 * park/pub/<parkCode>/. They cover the lane fee query with its asynchronous answer, the pay-code
 * push, and the month-card space status, which goes to a joined park. Each test subscribes to the
 * topic before calling the service, parses what arrives as a DataCenterBaseRequest, and checks its
 * service name, signature and bizContent. For the fee query the test answers as the PNC would,
 * through the NotifyService side of the queryFee bean, using the send record saved in Redis under
 * the message id.
 */
package com.ellerix.park.service.down;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ellerix.cloudcenter.api.AlarmServiceImpl;
import com.ellerix.cloudcenter.api.IDownPncPayCodeService;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.api.QueryFeeService;
import com.ellerix.cloudcenter.domain.request.DownPayCodeRequest;
import com.ellerix.cloudcenter.domain.request.QueryFeeRequest;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.SignTools;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.pnc.impl.CarSpaceStatusServiceImpl;
import com.ellerix.third.domain.entity.third.SendInfoRecord;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class PncDownTest extends DownTestBase {

    @Autowired
    private QueryFeeService queryFeeService;
    @Autowired
    @Qualifier("queryFeeServiceImpl")
    private NotifyService<QueryFeeRequest> queryFeeAnswers;
    @Autowired
    private IDownPncPayCodeService downPncPayCodeService;
    @Autowired
    private CarSpaceStatusServiceImpl carSpaceStatusService;
    @Autowired
    private AlarmServiceImpl alarmService;
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private MonthInfoDao monthInfoDao;

    /**
     * Waits up to five seconds. If nothing arrives, poll gives null, parsing gives null, and the
     * first field read fails the test.
     */
    private static DataCenterBaseRequest pncMessage(BlockingQueue<String> topic) throws InterruptedException {
        return JSON.parseObject(topic.poll(5, TimeUnit.SECONDS), DataCenterBaseRequest.class);
    }

    /**
     * Builds a fee query for lane X1 and a fixed plate, with a key derived from the order id. The
     * topic set here is the caller's reply topic, which the message sent to the PNC must not
     * carry.
     */
    private QueryFeeRequest feeQuery(Park park, String orderId, String extraInfo) {
        QueryFeeRequest request = new QueryFeeRequest();
        request.setKey("fee-" + orderId);
        request.setParkId(park.getId());
        request.setParkCode(park.getParkCode());
        request.setChannelId("X1");
        request.setOrderId(orderId);
        request.setPlateNum("粤A50001");
        request.setCarType(1);
        request.setTopic(AsyncNotifyInterface.getTopic());
        request.setExtraInfo(extraInfo);
        return request;
    }

    /**
     * Answers as the PNC: it loads the send record stored under MQ_RECORD_ plus the message id and
     * passes it to notify together with a response of the given code and data.
     */
    private void answer(String messageId, String code, String data) {
        SendInfoRecord<QueryFeeRequest> record = redisUtils.get("MQ_RECORD_" + messageId,
                new TypeReference<SendInfoRecord<QueryFeeRequest>>() {});
        queryFeeAnswers.notify(messageId, ObjectResponse.instance(code, "车辆已离场", data), record);
    }

    @Test
    void laneFeeIsAskedOfThePncAndItsAnswerGoesBackToTheCaller() throws Exception {
        Park park = park("QF", 2);
        String localOrder = "L" + System.nanoTime();
        OrderInfo order = new OrderInfo();
        order.setParkId(park.getId());
        order.setOrderNum("ORD" + System.nanoTime());
        // The query uses the local order number, but the callback must report the platform order
        // number, so both are stored on the row.
        order.setLocalOrderNum(localOrder);
        order.setPlateNum("粤A50001");
        order.setEnterTime(1700000000L);
        order.setServiceStatus(1);
        orderInfoDao.insert(order);
        // The subscription is made before sending so the query message cannot be missed.
        BlockingQueue<String> pnc = subscribe("park/pub/" + park.getParkCode() + "/");

        ObjectResponse<Void> sent = queryFeeService.queryFee(feeQuery(park, localOrder, QueryFeeRequest.ExtraInfoEnum.PULL_FEE.val));

        assertEquals("12002", sent.getCode());
        String messageId = sent.getMsg();
        DataCenterBaseRequest message = pncMessage(pnc);
        assertEquals("queryFee", message.getServiceName());
        assertEquals(messageId, message.getMessageId());
        // The message is signed with the park's key, and the signature check must pass.
        assertTrue(SignTools.verifyMD5Sign(message, park.getKey()));
        JSONObject biz = (JSONObject) message.getBizContent();
        assertEquals(localOrder, biz.getString("orderId"));
        // The reply topic is removed from the bizContent sent to the PNC.
        assertNull(biz.getString("topic"));

        answer(messageId, "200", "{\"orderId\":\"" + localOrder + "\",\"plateNum\":\"粤A50001\",\"totalAmount\":\"10.00\","
                + "\"paidAmount\":\"10.00\",\"unpayPrice\":\"0.00\",\"discountPrice\":\"0.00\",\"discountAmount\":\"0.00\"}");

        ObjectResponse<?> callback = redisUtils.get(AsyncNotifyInterface.getMessageKey(messageId), ObjectResponse.class);
        assertEquals("200", callback.getCode());
        // The callback data is converted to JSON, so its fields can be read whatever type Redis
        // returned.
        JSONObject fee = (JSONObject) JSON.toJSON(callback.getData());
        assertEquals(order.getOrderNum(), fee.getString("orderNum"));
        // With 10.00 paid against 10.00 total, the amount still to pay comes back as 0.00.
        assertEquals("0.00", fee.getString("needPayPrice"));
        // The answered fee is also cached per park and lane, keyed here by X1, with the platform
        // order number.
        assertEquals(order.getOrderNum(), cacheHandle.getChannelFee(park.getParkCode(), "X1").getOrderNum());

        // A query with no extra info, answered with code 3004, must pass that code through to the
        // callback unchanged.
        String leftId = queryFeeService.queryFee(feeQuery(park, "L-LEFT", null)).getMsg();
        answer(leftId, "3004", null);
        assertEquals("3004", redisUtils.get(AsyncNotifyInterface.getMessageKey(leftId), ObjectResponse.class).getCode());

        // This park exists only in memory, so the query fails at once with 3001.
        Park unknown = new Park();
        unknown.setId(-8L);
        unknown.setParkCode("QF-NONE");
        assertEquals("3001", queryFeeService.queryFee(feeQuery(unknown, "L-NONE", null)).getCode());
        // The failure also raises an alarm keyed queryFeeFail:<parkCode>:<lane>.
        assertTrue(alarmService.alarms().contains("queryFeeFail:QF-NONE:X1"));
    }

    @Test
    void payCodeAndMonthCardSpaceStatusGoToThePnc() throws Exception {
        Park park = park("PC", 2);
        BlockingQueue<String> pnc = subscribe("park/pub/" + park.getParkCode() + "/");
        DownPayCodeRequest payCode = new DownPayCodeRequest();
        payCode.setPayCode("PAY-123");
        payCode.setChannelId("Y1");
        payCode.setOrderNum("ORD-PAY");

        assertEquals("200", downPncPayCodeService.downPayCode(payCode, park.getParkCode()).getCode());

        DataCenterBaseRequest message = pncMessage(pnc);
        assertEquals("payCode", message.getServiceName());
        JSONObject biz = (JSONObject) message.getBizContent();
        assertEquals("PAY-123", biz.getString("payCode"));
        // The request's orderNum is sent to the PNC as orderId.
        assertEquals("ORD-PAY", biz.getString("orderId"));
        // An unknown park code makes downPayCode throw with error code 3003 rather than return it.
        ResponseBodyException refused = assertThrows(ResponseBodyException.class,
                () -> downPncPayCodeService.downPayCode(payCode, "PC-NONE"));
        assertEquals("3003", refused.getErrCode());

        Park joined = park("PJ", 2);
        BlockingQueue<String> joinedPnc = subscribe("park/pub/" + joined.getParkCode() + "/");
        MonthInfo monthInfo = new MonthInfo();
        monthInfo.setParkId(park.getId());
        monthInfo.setDeleteStatus(0);
        monthInfo.setCardStatus(1);
        // joinParkId holds the other park's id as a string, which is what sends the status to that
        // park.
        monthInfo.setJoinParkId(String.valueOf(joined.getId()));
        monthInfoDao.insert(monthInfo);
        // The plate is tied to the month card only through this month_plate row.
        jdbcTemplate.update("INSERT INTO month_plate (month_id, park_id, plate_num) VALUES (?, ?, ?)",
                monthInfo.getId(), park.getId(), "粤A50002");

        // The call is made for the card's own park, but the message is awaited on the joined
        // park's topic.
        carSpaceStatusService.sendMsg(park.getId(), "粤A50002", 1700000100L, 1, 1);

        DataCenterBaseRequest status = pncMessage(joinedPnc);
        assertEquals("carSpaceStatus", status.getServiceName());
        assertEquals("粤A50002", ((JSONObject) status.getBizContent()).getString("plateNum"));
        // The message's parkCode is the joined park's code, not the code of the park that sent it.
        assertEquals(joined.getParkCode(), status.getParkCode());
    }
}
