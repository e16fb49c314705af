/*
 * Integration tests that run in a full Spring Boot context against the real database and Redis.
 * They cover LCD display lines, voice prompts, screen config, tips and sound codes. Each test
 * saves rows through the entity service beans, reads them back through LcdService, and checks the
 * merged result and the Redis hash the read leaves behind. Channel rows belong to park 15 and a
 * random channel. Rows with no park and no channel are the defaults a channel falls back to. Each
 * test deletes the Redis keys it used, so the next run reads the database again.
 */
package com.ellerix.park.service.lcd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.domain.response.LcdDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.lcd.LcdBrightness;
import com.ellerix.park.domain.entity.lcd.LcdConfig;
import com.ellerix.park.domain.entity.lcd.LcdShow;
import com.ellerix.park.domain.entity.lcd.LcdSound;
import com.ellerix.park.domain.entity.lcd.LcdSoundcode;
import com.ellerix.park.domain.entity.lcd.LcdTips;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class LcdServiceTest {

    @Autowired
    private LcdService lcdService;
    @Autowired
    private LcdShowServiceImpl lcdShowService;
    @Autowired
    private LcdSoundServiceImpl lcdSoundService;
    @Autowired
    private LcdConfigServiceImpl lcdConfigService;
    @Autowired
    private LcdBrightnessServiceImpl lcdBrightnessService;
    @Autowired
    private LcdTipsServiceImpl lcdTipsService;
    @Autowired
    private LcdSoundcodeServiceImpl lcdSoundcodeService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Picks a channel id between one and nine billion, so each run gets its own rows and channel
     * keys, and leftovers from earlier runs are unlikely to match.
     */
    private static long channel() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Removes every default row (park_id NULL) and the cached default key, so fallback checks see
     * only the defaults this test saves and no stale cached copy. The table name is spliced into
     * the SQL, so only fixed table names are passed in.
     */
    private void clearDefaults(String table, String key) {
        jdbcTemplate.update("DELETE FROM " + table + " WHERE park_id IS NULL");
        redis.delete(key);
    }

    /**
     * A null channel id saves a default row with no park either. Any other id saves a row for park
     * 15 on that channel. The entity is returned so a test can edit it later.
     */
    private LcdShow show(Long channelId, int type, String custom, String dynamic, String color) {
        LcdShow show = new LcdShow();
        show.setParkId(channelId == null ? null : 15L);
        show.setChannelId(channelId);
        show.setDisplayType(type);
        show.setCustomContent(custom);
        show.setDynamicContent(dynamic);
        show.setRowColor(color);
        lcdShowService.save(show);
        return show;
    }

    @Test
    void showMergesChannelLinesAndFallsBackToDefaultPerType() {
        clearDefaults("ice_lcd_show", "lcd:show:park:default");
        long ch = channel();
        show(null, 1, "默认_1", null, "green");
        show(null, 3, "欢迎光临_1", "剩余车位_2", "red");
        // The channel's two type 1 rows replace the default type 1 row entirely. Each "text_n"
        // part is placed by its n, and dynamic parts go in braces: "欢迎_1" with "车牌号_2" gives "欢迎
        // {车牌号}", and "停车时长_1" alone gives "{停车时长}".
        LcdShow first = show(ch, 1, "欢迎_1", "车牌号_2", "red");
        show(ch, 1, null, "停车时长_1", "yellow");

        // Rows are joined with "/" in saved order, for both content and colours. One read leaves 4
        // fields in the channel hash.
        LcdDto enter = lcdService.getLcdShowByType(ch, 1).getData();
        assertEquals("欢迎 {车牌号}/{停车时长}", enter.getContent());
        assertEquals("red/yellow", enter.getLedColor());
        assertEquals(4, redis.opsForHash().size("lcd:show:channel:" + ch));

        // The map keeps only types that have a row: type 1 from the channel and type 3 from the
        // default.
        Map<Integer, LcdDto> map = lcdService.getLcdShowDtoMapByChannel(ch);
        assertEquals(2, map.size());
        assertEquals("欢迎光临 {剩余车位}", map.get(3).getContent());

        // The list has one slot per type, in type order. Slot 1 (type 2) is present with null
        // content, and slot 2 (type 3) carries the default sentence.
        List<LcdDto> all = lcdService.getLcdShowByChannel(ch).getData();
        assertEquals(4, all.size());
        assertNull(all.get(1).getContent());
        assertEquals("欢迎光临 {剩余车位}", all.get(2).getContent());

        // The update reaches the database only, so the next read still returns the cached text.
        // The new text shows up once the channel key is deleted.
        first.setCustomContent("再见_1");
        lcdShowService.updateById(first);
        assertEquals("欢迎 {车牌号}/{停车时长}", lcdService.getLcdShowByType(ch, 1).getData().getContent());
        redis.delete("lcd:show:channel:" + ch);
        assertEquals("再见 {车牌号}/{停车时长}", lcdService.getLcdShowByType(ch, 1).getData().getContent());
        redis.delete("lcd:show:channel:" + ch);
        redis.delete("lcd:show:park:default");
    }

    @Test
    void soundsReplacePlusAndUnconfiguredTypeGivesEmptyContent() {
        clearDefaults("ice_lcd_sound", "lcd:sound:park:default");
        long ch = channel();
        LcdSound own = new LcdSound();
        own.setParkId(15L);
        own.setChannelId(ch);
        own.setSoundType(5);
        own.setContentPattern("请缴费+{需支付金额}");
        // With no park or channel this sound is a default, and it supplies type 6, which the
        // channel lacks.
        LcdSound fallback = new LcdSound();
        fallback.setSoundType(6);
        fallback.setContentPattern("一路平安");
        lcdSoundService.saveBatch(List.of(own, fallback));

        // A "+" in the pattern becomes a space, and the braces are kept.
        assertEquals("请缴费 {需支付金额}", lcdService.getSoundConfigByType(ch, 5).getData().getContent());
        assertEquals("一路平安", lcdService.getSoundConfigByType(ch, 6).getData().getContent());
        // A type with no channel row and no default still answers "200", with empty content rather
        // than null data.
        ObjectResponse<LedSoundDto> none = lcdService.getSoundConfigByType(ch, 7);
        assertEquals("200", none.getCode());
        assertEquals("", none.getData().getContent());

        // The map mixes the channel's type 5 with the default type 6, but the per-channel list
        // holds only the channel's own row.
        Map<Integer, LedSoundDto> map = lcdService.getSoundDtoMapByChannel(ch);
        assertEquals(2, map.size());
        assertEquals("请缴费 {需支付金额}", map.get(5).getContent());
        assertEquals(1, lcdService.getSoundConfigByChannel(ch).getData().size());
        redis.delete("lcd:sound:channel:" + ch);
        redis.delete("lcd:sound:park:default");
    }

    @Test
    void configCarriesBrightnessOrDefaultLevelAndFailsWithoutAnyConfig() {
        clearDefaults("ice_lcd_config", "lcd:config:park:default");
        long ch = channel();
        long bare = channel();
        long unknown = channel();
        LcdConfig config = new LcdConfig();
        config.setParkId(15L);
        config.setChannelId(ch);
        config.setLineNum(4);
        lcdConfigService.save(config);
        LcdBrightness night = new LcdBrightness();
        night.setLcdId(config.getId());
        night.setStartTimePoint("18:00");
        night.setEndTimePoint("23:59");
        night.setBrightnessVal(3);
        night.setSort(2);
        LcdBrightness day = new LcdBrightness();
        day.setLcdId(config.getId());
        day.setStartTimePoint("00:00");
        day.setEndTimePoint("17:59");
        day.setBrightnessVal(8);
        day.setSort(1);
        // Night is saved before day, yet day (sort 1) comes back first, so the list follows sort
        // and not insertion order.
        lcdBrightnessService.saveBatch(List.of(night, day));
        LcdConfig bareConfig = new LcdConfig();
        bareConfig.setParkId(15L);
        bareConfig.setChannelId(bare);
        bareConfig.setLineNum(2);
        lcdConfigService.save(bareConfig);

        LcdConfig got = lcdService.getLcdConfigByChannel(ch).getData();
        assertEquals(4, got.getLineNum());
        assertEquals(List.of(8, 3), got.getLcdBrightnessList().stream().map(LcdBrightness::getBrightnessVal).toList());
        assertTrue(redis.hasKey("lcd:config:channel:" + ch));

        // With no brightness rows, the service supplies one entry covering the whole day at level
        // 5.
        LcdBrightness whole = lcdService.getLcdConfigByChannel(bare).getData().getLcdBrightnessList().get(0);
        assertEquals("00:00-23:59/5", whole.getStartTimePoint() + "-" + whole.getEndTimePoint() + "/" + whole.getBrightnessVal());

        // With neither a channel nor a default config the call gives "404". Once a default is
        // saved, the same channel reads it.
        assertEquals("404", lcdService.getLcdConfigByChannel(unknown).getCode());
        LcdConfig park = new LcdConfig();
        park.setLineNum(3);
        lcdConfigService.save(park);
        assertEquals(3, lcdService.getLcdConfigByChannel(unknown).getData().getLineNum());
        redis.delete(List.of("lcd:config:channel:" + ch, "lcd:config:channel:" + bare,
                "lcd:config:channel:" + unknown, "lcd:config:park:default"));
    }

    @Test
    void tipsFallBackToDefaultAndFailWithoutAny() {
        clearDefaults("ice_lcd_tips", "lcd:tips:park:default");
        long ch = channel();
        long other = channel();
        LcdTips tips = new LcdTips();
        tips.setParkId(15L);
        tips.setChannelId(ch);
        tips.setExitPay("请扫码缴费");
        lcdTipsService.save(tips);

        assertEquals("请扫码缴费", lcdService.getLcdTipsByChannel(ch).getData().getExitPay());
        assertTrue(redis.hasKey("lcd:tips:channel:" + ch));
        // A channel without tips gives "404" until a default tips row exists, and then it reads
        // that default.
        assertEquals("404", lcdService.getLcdTipsByChannel(other).getCode());
        LcdTips park = new LcdTips();
        park.setExitPay("一路平安");
        lcdTipsService.save(park);
        assertEquals("一路平安", lcdService.getLcdTipsByChannel(other).getData().getExitPay());
        redis.delete(List.of("lcd:tips:channel:" + ch, "lcd:tips:channel:" + other, "lcd:tips:park:default"));
    }

    @Test
    void soundCodesShareOneKey() {
        // Every row is removed, not just the defaults, because sound codes have no park or channel
        // and all share one Redis hash.
        jdbcTemplate.update("DELETE FROM ice_lcd_soundcode");
        redis.delete("lcd:sound:code:default");
        assertEquals("404", lcdService.getAllLcdSoundCodes().getCode());

        LcdSoundcode a = new LcdSoundcode();
        a.setSoundCode("S01");
        LcdSoundcode b = new LcdSoundcode();
        b.setSoundCode("S02");
        lcdSoundcodeService.saveBatch(List.of(a, b));
        assertEquals(2, lcdService.getAllLcdSoundCodes().getData().size());
        // The hash holds one field per code. A single code is served from it with the saved id,
        // and an unknown code answers "404".
        assertEquals(2, redis.opsForHash().size("lcd:sound:code:default"));
        assertEquals(b.getId(), lcdService.getLcdSoundCode("S02").getData().getId());
        assertEquals("404", lcdService.getLcdSoundCode("S99").getCode());
        redis.delete("lcd:sound:code:default");
    }
}
