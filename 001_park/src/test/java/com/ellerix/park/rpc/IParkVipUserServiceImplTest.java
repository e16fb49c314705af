/*
 * Tests the service that chooses which accounts of a VIP park act as seat staff, checking
 * ice_park_vip_user, saas_user seats, ice_call_sip rows and the notice published over RabbitMQ.
 * authUserVip receives the full account list on every call: accounts left out of a later list are
 * moved out and have their seat given back, and getAuthUser reads back the current set. A seat is
 * freed only when its holder is left out by the last park that still lists it. Refused calls are
 * checked to leave no authorisation rows behind.
 */
package com.ellerix.park.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.parkvip.IParkVipUserService;
import com.ellerix.cloudcenter.domain.parkvip.ParkAuthUserBaseDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkAuthUserDto;
import com.ellerix.common.domain.response.ObjectResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class IParkVipUserServiceImplTest {

    @Autowired
    private IParkVipUserService parkVipUserService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    private VipTestData d;

    @BeforeEach
    void setUp() {
        d = new VipTestData(jdbc);
    }

    /**
     * queryForObject with a String type returns null for a null column, which the tests use to see
     * that a seat was cleared.
     */
    private String seat(int userId) {
        return jdbc.queryForObject("SELECT seat_number FROM saas_user WHERE id = ?", String.class, userId);
    }

    private Integer authStatus(long parkVipId, int userId) {
        return jdbc.queryForObject("SELECT auth_status FROM ice_park_vip_user WHERE park_vip_id = ? AND user_id = ?",
                Integer.class, parkVipId, userId);
    }

    @Test
    void authUserVipAuthorisesReconcilesAndMailsTheNotice() {
        long parkId = d.park("PU1");
        long parkVipId = d.parkVip(parkId, 1, false, 30, new Date(), 10);
        int a = d.user("a", "车场管理员", parkId);
        int b = d.user("b", "云岗亭管理员", parkId);
        int c = d.user("c", "系统管理员", parkId);
        // Three sip rows with status 1: enough for a and b now, and for c in the second call.
        for (int i = 0; i < 3; i++) {
            d.insert("INSERT INTO ice_call_sip (sip, status) VALUES (?, 1)", "S" + i + d.tag);
        }
        // The queue is declared and bound before the call because a topic exchange drops messages
        // that reach no bound queue. The anonymous queue is exclusive and auto-deleted, so it does
        // not outlive the test connection.
        TopicExchange exchange = new TopicExchange("notify.exchange");
        amqpAdmin.declareExchange(exchange);
        Queue queue = new AnonymousQueue();
        amqpAdmin.declareQueue(queue);
        amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(exchange).with("notify.vip.email.routing"));

        // The phone number passed here becomes the VIP's link_phone.
        ObjectResponse<Void> res = parkVipUserService.authUserVip("PU1" + d.tag, Arrays.asList("a" + d.tag, "b" + d.tag), "13800000000");

        assertTrue(ObjectResponse.isSuccess(res));
        assertEquals(1, authStatus(parkVipId, a));
        assertEquals(1, authStatus(parkVipId, b));
        // a receives a seat number that names a sip row, and that row is then marked status 0.
        String seatA = seat(a);
        assertNotNull(seatA);
        assertEquals(0, jdbc.queryForObject("SELECT status FROM ice_call_sip WHERE sip = ?", Integer.class, seatA));
        assertEquals("13800000000", jdbc.queryForObject("SELECT link_phone FROM ice_park_vip WHERE id = ?", String.class, parkVipId));
        // receive waits up to 5000 ms and returns null if nothing arrives in that time.
        Message message = rabbitTemplate.receive(queue.getName(), 5000);
        assertNotNull(message);
        JSONObject mail = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
        assertEquals("车场PU1" + d.tag, mail.getString("parkName"));
        assertEquals("1021", mail.getString("phoneNum"));
        // The accounts must appear in the notice in the same order they were passed in.
        assertEquals(Arrays.asList("a" + d.tag, "b" + d.tag), mail.getJSONArray("accounts").toJavaList(String.class));

        // The second list, b and c, replaces the first. a drops to auth_status 3, loses its seat,
        // and its sip row returns to status 1, while c is authorised.
        assertTrue(ObjectResponse.isSuccess(parkVipUserService.authUserVip("PU1" + d.tag, Arrays.asList("b" + d.tag, "c" + d.tag), "13800000000")));
        assertEquals(3, authStatus(parkVipId, a));
        assertNull(seat(a));
        assertEquals(1, jdbc.queryForObject("SELECT status FROM ice_call_sip WHERE sip = ?", Integer.class, seatA));
        assertEquals(1, authStatus(parkVipId, c));

        ParkAuthUserBaseDto auth = parkVipUserService.getAuthUser("PU1" + d.tag).getData();
        assertEquals("13800000000", auth.getPhoneNum());
        // Accounts are sorted before the comparison, so the order in which getAuthUser returns
        // them does not matter.
        List<String> accounts = auth.getItems().stream().map(ParkAuthUserDto::getAccount).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("b" + d.tag, "c" + d.tag), accounts);
    }

    @Test
    void removingAnAuthorisedUserFreesTheSeatOnlyWithItsLastPark() {
        long x = d.park("PU5");
        long y = d.park("PU6");
        long vipX = d.parkVip(x, 1, false, 30, new Date(), 10);
        long vipY = d.parkVip(y, 1, false, 30, new Date(), 10);
        int k = d.user("k", "车场管理员", x, y);
        d.user("m", "车场管理员", x, y);
        // k already holds one seat through auth rows on both parks with auth_status 2, and its sip
        // row is marked status 0.
        String sip = "S" + d.tag;
        d.insert("INSERT INTO ice_call_sip (sip, status) VALUES (?, 0)", sip);
        jdbc.update("UPDATE saas_user SET seat_number = ?, seat_type = 3 WHERE id = ?", sip, k);
        d.insert("INSERT INTO ice_park_vip_user (park_vip_id, user_id, auth_status, status) VALUES (?, ?, 2, 1)", vipX, k);
        d.insert("INSERT INTO ice_park_vip_user (park_vip_id, user_id, auth_status, status) VALUES (?, ?, 2, 1)", vipY, k);

        // Replacing k with m on PU6 keeps k's seat because PU5 still lists k. Only when PU5 also
        // drops k are the seat and the sip row freed.
        assertTrue(ObjectResponse.isSuccess(parkVipUserService.authUserVip("PU6" + d.tag, Arrays.asList("m" + d.tag), null)));
        assertEquals(sip, seat(k));
        assertEquals(0, jdbc.queryForObject("SELECT status FROM ice_call_sip WHERE sip = ?", Integer.class, sip));

        assertTrue(ObjectResponse.isSuccess(parkVipUserService.authUserVip("PU5" + d.tag, Arrays.asList("m" + d.tag), null)));
        assertNull(seat(k));
        assertEquals(1, jdbc.queryForObject("SELECT status FROM ice_call_sip WHERE sip = ?", Integer.class, sip));
    }

    @Test
    void authUserVipRefusesWithoutWritingAnything() {
        long parkId = d.park("PU2");
        long otherId = d.park("PU3");
        long plainId = d.park("PU4");
        // The final argument 1 caps this park at one authorised account, which is the limit the
        // first message reports.
        long parkVipId = d.parkVip(parkId, 1, false, 30, new Date(), 1);
        d.parkVip(plainId, 0, false, 30, new Date(), 10);
        d.user("e", "车场管理员", parkId);
        d.user("f", "车场管理员", parkId);
        // g has a role the service rejects, and h only manages a different park.
        d.user("g", "收费员", parkId);
        d.user("h", "车场管理员", otherId);
        String code = "PU2" + d.tag;

        // Each refusal returns a message naming its cause. Two accounts against a cap of one fails
        // on the count.
        assertEquals("当前车场最大授权个数为1", parkVipUserService.authUserVip(code, Arrays.asList("e" + d.tag, "f" + d.tag), null).getMsg());
        assertEquals("x" + d.tag + "此用户名称不存在", parkVipUserService.authUserVip(code, Arrays.asList("x" + d.tag), null).getMsg());
        assertEquals("g" + d.tag + "此用户角色不能设置座席专员", parkVipUserService.authUserVip(code, Arrays.asList("g" + d.tag), null).getMsg());
        assertEquals("h" + d.tag + "此用户没有当前车场的管理的权限,无法成为座席专员",
                parkVipUserService.authUserVip(code, Arrays.asList("h" + d.tag), null).getMsg());
        // Status 0 on PU4's VIP row makes it non-VIP for both calls, and getAuthUser answers 402.
        assertEquals("车场PU4" + d.tag + "此车场不是VIP", parkVipUserService.authUserVip("PU4" + d.tag, Arrays.asList("e" + d.tag), null).getMsg());
        assertEquals("402", parkVipUserService.getAuthUser("PU4" + d.tag).getCode());
        // PU2 still has no ice_park_vip_user rows, so none of the refused calls wrote a partial
        // set.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ice_park_vip_user WHERE park_vip_id = ?", Integer.class, parkVipId));
    }
}
