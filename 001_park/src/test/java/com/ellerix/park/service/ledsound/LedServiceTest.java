/*
 * Integration tests for LED display lines, voice prompts, config and tips, run against the real
 * database and Redis in a Spring Boot context. Rows are saved through the entity service beans and
 * read back through LedService. Channel rows use park 15 and a random channel, and rows with no
 * park or channel serve as defaults. One test also turns on gray caching through the shared
 * GrayProperties bean and checks that its cached data lands under separate keys.
 */
package com.ellerix.park.service.ledsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.config.GrayProperties;
import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.park.domain.entity.led.LedConfig;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.domain.entity.led.LedSound;
import com.ellerix.park.domain.entity.led.LedTips;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class LedServiceTest {

    @Autowired
    private LedService ledService;
    @Autowired
    private LedShowServiceImpl ledShowService;
    @Autowired
    private LedSoundServiceImpl ledSoundService;
    @Autowired
    private LedConfigServiceImpl ledConfigService;
    @Autowired
    private LedTipsServiceImpl ledTipsService;
    @Autowired
    private GrayProperties grayProperties;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private StringRedisTemplate redis;

    /**
     * A random channel id per test, so rows and channel keys from other runs are unlikely to
     * collide.
     */
    private static long channel() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Clears default rows and their cached key, so the fallback checks see only this test's
     * defaults.
     */
    private void clearDefaults(String table, String key) {
        jdbcTemplate.update("DELETE FROM " + table + " WHERE park_id IS NULL");
        redis.delete(key);
    }

    /**
     * A null channel id makes a default row with no park, and the row number fixes the line's
     * place on the screen.
     */
    private void show(Long channelId, int type, int row, String custom, String dynamic, String color) {
        LedShow show = new LedShow();
        show.setParkId(channelId == null ? null : 15L);
        show.setChannelId(channelId);
        show.setDisplayType(type);
        show.setRowNum(row);
        show.setCustomContent(custom);
        show.setDynamicContent(dynamic);
        show.setLedColor(color);
        ledShowService.save(show);
    }

    @Test
    void showJoinsRowsInOrderFallsBackPerTypeAndKeepsGrayKeysApart() {
        clearDefaults("ice_led_show", "led:show:park:default");
        long ch = channel();
        show(null, 4, 1, "一路平安_1", null, "green");
        // Rows are saved in the order 2, 3, 1 to show that the read sorts by row number. Row 2 has
        // no text but still takes a line.
        show(ch, 1, 2, null, null, "yellow");
        show(ch, 1, 3, "欢迎光临_1", "车牌号_2", "red");
        show(ch, 1, 1, "月卡_2", "月卡剩余天数_1", "green");

        // Row 1 becomes "{月卡剩余天数} 月卡" by suffix order, and empty row 2 leaves nothing between two
        // slashes, giving "…//…". Colours follow the same row order.
        LedShowDto enter = ledService.getLedShowByType(ch, 1).getData();
        assertEquals("{月卡剩余天数} 月卡//欢迎光临 {车牌号}", enter.getContent());
        assertEquals("green/yellow/red", enter.getLedColor());
        assertEquals(4, redis.opsForHash().size("led:show:channel:" + ch));

        // The channel has no type 4 rows, so this content comes from the default.
        assertEquals("一路平安", ledService.getLedShowByType(ch, 4).getData().getContent());
        // Both the map and the list hold only types that have rows, here 1 and 4, with the list in
        // type order.
        Map<Integer, LedShowDto> map = ledService.getLedShowDtoMapByChannel(ch);
        assertEquals(Set.of(1, 4), map.keySet());
        List<LedShowDto> all = ledService.getLedShowDtoByChannel(ch).getData();
        assertEquals(List.of(1, 4), all.stream().map(LedShowDto::getDisplayType).toList());

        // With gray caching on, the same result is cached under a "gray:" key, kept apart from the
        // plain one. The flag lives on a shared bean, so finally turns it off for other tests.
        grayProperties.setCacheEnable(true);
        try {
            assertEquals("green/yellow/red", ledService.getLedShowByType(ch, 1).getData().getLedColor());
            assertTrue(redis.hasKey("gray:led:show:channel:" + ch));
        } finally {
            grayProperties.setCacheEnable(false);
        }
        redis.delete(List.of("led:show:channel:" + ch, "gray:led:show:channel:" + ch,
                "led:show:park:default", "gray:led:show:park:default"));
    }

    @Test
    void soundsMergeModulesAndMissingTypeGivesEmptyContent() {
        clearDefaults("ice_led_sound", "led:sound:park:default");
        long ch = channel();
        LedSound own = new LedSound();
        own.setParkId(15L);
        own.setChannelId(ch);
        own.setSoundType(1);
        // Custom and dynamic parts come in separate fields and are merged by suffix order into one
        // sentence.
        own.setCustomContent("欢迎光临_1");
        own.setDynamicContent("车牌号_2");
        LedSound fallback = new LedSound();
        fallback.setSoundType(6);
        fallback.setCustomContent("一路平安_1");
        ledSoundService.saveBatch(List.of(own, fallback));

        assertEquals("欢迎光临 {车牌号}", ledService.getLedSoundDtoByType(ch, 1).getData().getContent());
        assertEquals("一路平安", ledService.getLedSoundDtoByType(ch, 6).getData().getContent());
        // An unconfigured type returns a DTO that carries the requested type and empty content.
        LedSoundDto none = ledService.getLedSoundDtoByType(ch, 7).getData();
        assertEquals(7, none.getSoundType());
        assertEquals("", none.getContent());
        // Only the channel's own row is cached under the channel key.
        assertEquals(1, redis.opsForHash().size("led:sound:channel:" + ch));

        Map<Integer, LedSoundDto> map = ledService.getLedSoundDtoMapByChannel(ch);
        assertEquals(List.of(6), List.copyOf(map.keySet()));
        // The list has one slot per SoundTypeEnum value, indexed by type minus one. Slot 0 (type
        // 1) is expected to be null, and slot 5 holds the default type 6.
        List<LedSoundDto> all = ledService.getLedSoundDtoByChannel(ch).getData();
        assertEquals(LedSound.SoundTypeEnum.values().length, all.size());
        assertNull(all.get(0));
        assertEquals("一路平安", all.get(5).getContent());
        redis.delete(List.of("led:sound:channel:" + ch, "led:sound:park:default"));
    }

    @Test
    void configAndTipsFallBackToDefaultAndFailWithoutAny() {
        clearDefaults("ice_led_config", "led:config:park:default");
        clearDefaults("ice_led_tips", "led:tips:park:default");
        long ch = channel();
        long other = channel();
        LedConfig config = new LedConfig();
        config.setParkId(15L);
        config.setChannelId(ch);
        config.setLedLineNum(4);
        ledConfigService.save(config);
        LedTips tips = new LedTips();
        tips.setParkId(15L);
        tips.setChannelId(ch);
        tips.setExitPay("请扫码缴费");
        ledTipsService.save(tips);

        assertEquals(4, ledService.getLedConfigByChannel(ch).getData().getLedLineNum());
        assertEquals("请扫码缴费", ledService.getLedTipsByChannel(ch).getData().getExitPay());
        assertTrue(redis.hasKey("led:config:channel:" + ch));
        assertTrue(redis.hasKey("led:tips:channel:" + ch));
        // Another channel, with no row of its own and no default, gives "404" for both config and
        // tips.
        assertEquals("404", ledService.getLedConfigByChannel(other).getCode());
        assertEquals("404", ledService.getLedTipsByChannel(other).getCode());

        // Saved without park or channel, these become the defaults that the other channel then
        // reads.
        LedConfig parkConfig = new LedConfig();
        parkConfig.setLedLineNum(2);
        ledConfigService.save(parkConfig);
        LedTips parkTips = new LedTips();
        parkTips.setExitPay("一路平安");
        ledTipsService.save(parkTips);
        assertEquals(2, ledService.getLedConfigByChannel(other).getData().getLedLineNum());
        assertEquals("一路平安", ledService.getLedTipsByChannel(other).getData().getExitPay());
        redis.delete(List.of("led:config:channel:" + ch, "led:tips:channel:" + ch, "led:config:channel:" + other,
                "led:tips:channel:" + other, "led:config:park:default", "led:tips:park:default"));
    }
}
