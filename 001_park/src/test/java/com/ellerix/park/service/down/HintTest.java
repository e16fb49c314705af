/*
 * Tests how show-and-say hints reach lane cameras. On the LCD path over the IoT channel, execute
 * waits for the camera's reply and sends the hint again when none comes. On the full-cloud path
 * the hint becomes control-card serial frames published over MQTT. Parks, lanes and cameras come
 * from the DownTestBase helpers, and the lane's ledcard type decides which frame layout is
 * checked. Where execute blocks, a second thread plays the camera.
 */
package com.ellerix.park.service.down;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.checksum.crc16.CRC16Modbus;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.full.controlcard.vertical_2x8.SzfkznBuilder;
import com.ellerix.park.service.down.p2c.impl.LcdHintServiceImpl;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class HintTest extends DownTestBase {

    @Autowired
    private LcdHintServiceImpl lcdHintService;
    @Autowired
    @Qualifier("fullCloudSerialDataServiceImpl")
    private ExHintService fullCloudHint;

    /**
     * The shown text is the plate followed by the greeting, so a test can look for the plate in
     * what was sent.
     */
    private static LcdHintRequest lcdHint(String plate) {
        LcdHintRequest hint = new LcdHintRequest();
        hint.setPlateNum(plate);
        hint.setShow(plate + "/欢迎光临");
        hint.setSay("欢迎光临");
        return hint;
    }

    @Test
    void lcdHintReachesTheCameraAndWaitsForItsAnswer() throws Exception {
        Park park = park("HL", 1);
        String sn = camera(park, channel(park, "L1", 1));
        // Starts before execute because execute blocks until an answer arrives: it waits for the
        // first lcd_hint and replies with that message's id.
        CompletableFuture<Void> device = CompletableFuture.runAsync(() -> {
            try {
                JSONObject sent = awaitIot(sn, "lcd_hint", 1);
                lcdHintService.dealResponse(reply(sent.getString("messageId"), "lcd_hint_resp", 200, "成功", null),
                        park.getId(), park.getParkCode(), sn);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        ObjectResponse<Void> response = lcdHintService.execute(park.getId(), park.getParkCode(), sn, lcdHint("粤A20001"));

        // Joining the fake camera first makes any failure on its thread surface here.
        device.get(10, TimeUnit.SECONDS);
        assertEquals("200", response.getCode());
        JSONObject sent = iotSent(sn, "lcd_hint").get(0);
        assertEquals("粤A20001/欢迎光临", sent.getString("show"));
        assertEquals("欢迎光临", sent.getString("say"));
        // A serial with no registered camera gets code 3003 instead of 200.
        assertEquals("3003", lcdHintService.execute(park.getId(), park.getParkCode(), "SN-UNKNOWN", lcdHint("粤A20001")).getCode());
    }

    @Test
    void anUnansweredHintIsSentAgainUntilTheCameraAnswers() throws Exception {
        Park park = park("HR", 1);
        String sn = camera(park, channel(park, "L2", 1));
        // Nobody answers in this test, so a close event for the key parkCode_sn is expected on the
        // websocket topic within 5 seconds.
        BlockingQueue<String> closes = listen("websocket", sn);

        ObjectResponse<Void> response = lcdHintService.execute(park.getId(), park.getParkCode(), sn, lcdHint("粤A20002"));

        assertEquals("200", response.getCode());
        assertEquals("CLOSE:" + park.getParkCode() + "_" + sn, closes.poll(5, TimeUnit.SECONDS));
        // The hint must go out a second time, and the reply carries the id of that resent message.
        JSONObject resent = awaitIot(sn, "lcd_hint", 2);
        lcdHintService.dealResponse(reply(resent.getString("messageId"), "lcd_hint_resp", 200, "成功", null),
                park.getId(), park.getParkCode(), sn);
        // The pause gives any further resend time to show up, so the count of 2 shows that sending
        // stopped once the answer came.
        Thread.sleep(1500);
        assertEquals(2, iotSent(sn, "lcd_hint").size());
    }

    @Test
    void fullCloudHintGoesAsControlCardFramesOverMqtt() throws Exception {
        Park park = park("HF", 3);
        ParkInoutdevice channel = channel(park, "L3", 1);
        channel.setLedcardType(18);
        channelDao.updateById(channel);
        String sn = camera(park, channel);
        BlockingQueue<String> mqtt = subscribe(sn);
        HintRequest hint = new HintRequest();
        hint.setShow("粤A20003/欢迎光临");
        hint.setSay("欢迎光临");

        String messageId = fullCloudHint.showAndSay(park.getId(), park.getParkCode(), sn, hint);

        assertNotNull(messageId);
        JSONObject message = JSON.parseObject(mqtt.poll(5, TimeUnit.SECONDS));
        assertEquals("serial_data", message.getString("type"));
        JSONArray frames = message.getJSONObject("body").getJSONArray("serialData");
        // Three frames: the first carries the plate text and the third carries the voice, whose
        // first byte is checked below.
        assertEquals(3, frames.size());
        byte[] line1 = Base64.getDecoder().decode(frames.getJSONObject(0).getString("data"));
        assertEquals(line1.length, frames.getJSONObject(0).getIntValue("dataLen"));
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55}, Arrays.copyOf(line1, 2));
        assertEquals(0x27, line1[5]);
        CRC16Modbus crc = new CRC16Modbus();
        // The CRC16 Modbus checksum covers the bytes after the two-byte header and stops before
        // the last three bytes. For a 20-byte frame it covers bytes 2 to 16, and bytes 17 and 18
        // hold the checksum big-endian.
        crc.update(line1, 2, line1.length - 5);
        assertEquals(crc.getValue(), (line1[line1.length - 3] & 0xFF) << 8 | line1[line1.length - 2] & 0xFF);
        assertTrue(new String(line1, Charset.forName("GBK")).contains("粤A20003"));
        byte[] say = Base64.getDecoder().decode(frames.getJSONObject(2).getString("data"));
        assertEquals((byte) 0xFD, say[0]);
        // After the send, Redis holds the message id as this camera's busy hint and marks the
        // lane's show status as 1 under its id.
        assertEquals(messageId, redisUtils.get("full:busyHint:" + sn, String.class));
        assertEquals(1, redisUtils.hGet("full:show:status", String.valueOf(channel.getId()), Integer.class));
        // The QR frame pads its text with spaces into a 19-byte GBK field that starts at byte 11:
        // an 11-character text plus 8 spaces.
        byte[] qrcode = SzfkznBuilder.buildShowQrcode(1, 5, 1, "https://q/1");
        assertEquals("https://q/1        ", new String(qrcode, 11, 19, Charset.forName("GBK")));
    }

    @Test
    void kefaCardHintGoesOutOnALaneWithoutDisplayConfig() throws Exception {
        Park park = park("HE", 3);
        ParkInoutdevice channel = channel(park, "L19", 1);
        channel.setLedcardType(19);
        channelDao.updateById(channel);
        String sn = camera(park, channel);
        BlockingQueue<String> mqtt = subscribe(sn);
        HintRequest hint = new HintRequest();
        hint.setShow("粤A20005/欢迎光临");
        // This lane gets show type 1 and no display config row, yet three frames are still
        // expected.
        hint.setShowType(1);
        hint.setSay("欢迎光临");

        assertNotNull(fullCloudHint.showAndSay(park.getId(), park.getParkCode(), sn, hint));
        JSONArray frames = JSON.parseObject(mqtt.poll(5, TimeUnit.SECONDS)).getJSONObject("body").getJSONArray("serialData");
        assertEquals(3, frames.size());
    }

    @Test
    void dtongLcdAndLedCardsPutThePlateInTheirTextFrames() throws Exception {
        // Each card type gets its own park, lane and camera, and the failure message names the
        // type.
        for (int type : new int[]{4, 6}) {
            Park park = park("HK", 3);
            ParkInoutdevice channel = channel(park, "L" + type, 1);
            channel.setLedcardType(type);
            channelDao.updateById(channel);
            String sn = camera(park, channel);
            BlockingQueue<String> mqtt = subscribe(sn);
            HintRequest hint = new HintRequest();
            hint.setShow("粤A20004/欢迎光临");
            hint.setSay("欢迎光临");

            assertNotNull(fullCloudHint.showAndSay(park.getId(), park.getParkCode(), sn, hint));
            JSONArray frames = JSON.parseObject(mqtt.poll(5, TimeUnit.SECONDS)).getJSONObject("body").getJSONArray("serialData");
            byte[] line1 = Base64.getDecoder().decode(frames.getJSONObject(0).getString("data"));
            assertTrue(new String(line1, Charset.forName("GBK")).contains("粤A20004"), "card " + type);
        }
    }
}
