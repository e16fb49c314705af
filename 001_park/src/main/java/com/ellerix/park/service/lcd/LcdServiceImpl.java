/*
 * Answers LCD lookups for a lane channel: display lines, voice announcements, display config with
 * brightness periods, tips and voice codes. Every read goes through RedisHandle under a
 * per-channel key or a park default key, and the DAOs are queried only inside the loader suppliers
 * given to it. Display and voice rows are cached as maps from type number to row list. Each public
 * lookup prefers the channel's data and falls back to the park default, either per type or for the
 * whole set. mergeLedContent and transferFormat turn display rows into the slash-separated content
 * and color strings carried by LcdDto.
 */
package com.ellerix.park.service.lcd;

import cn.hutool.core.collection.CollectionUtil;

import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.domain.response.LcdDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.dao.lcd.LcdBrightnessDao;
import com.ellerix.park.dao.lcd.LcdConfigDao;
import com.ellerix.park.dao.lcd.LcdShowDao;
import com.ellerix.park.dao.lcd.LcdSoundDao;
import com.ellerix.park.dao.lcd.LcdSoundcodeDao;
import com.ellerix.park.dao.lcd.LcdTipsDao;
import com.ellerix.park.domain.entity.lcd.LcdBrightness;
import com.ellerix.park.domain.entity.lcd.LcdConfig;
import com.ellerix.park.domain.entity.lcd.LcdShow;
import com.ellerix.park.domain.entity.lcd.LcdSound;
import com.ellerix.park.domain.entity.lcd.LcdSoundcode;
import com.ellerix.park.domain.entity.lcd.LcdTips;
import com.ellerix.redis.handle.RedisHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LcdServiceImpl implements LcdService {

    private static final Logger log = LoggerFactory.getLogger(LcdServiceImpl.class);
    
    @Autowired
    private LcdShowDao lcdShowDao;
    @Autowired
    private LcdSoundDao lcdSoundDao;
    @Autowired
    private LcdConfigDao lcdConfigDao;
    @Autowired
    private LcdTipsDao lcdTipsDao;
    @Autowired
    private LcdBrightnessDao lcdBrightnessDao;
    @Autowired
    private LcdSoundcodeDao lcdSoundcodeDao;
    @Resource
    private RedisHandle redisHandle;
    

	/**
	 * Returns one LcdDto per DisplayTypeEnum value, in enum order, each resolved by
	 * getLcdShowByType. A type with no rows in the channel or the default still yields a DTO that
	 * holds only its display type.
	 */
	public ObjectResponse<List<LcdDto>> getLcdShowByChannel(Long channelId) {
		
		List<LcdDto> lcdDtoList = Stream.of(LcdShow.DisplayTypeEnum.values())
				.map(type -> getLcdShowByType(channelId, type.type).getData())
				.collect(Collectors.toList());
		return ObjectResponse.success(lcdDtoList);
	}
	
	@Override
    public ObjectResponse<LcdDto> getLcdShowByType(Long channelId, int type) {
        // The channel loader already falls back to park defaults when the channel has no rows at
        // all. This second lookup covers a channel that has rows for other types but none for this
        // one.
        List<LcdShow> lcds = selectLcdShowByType(channelId, type);
        if(lcds == null || lcds.size() == 0){
            lcds = selectLcdShowByType(null, type);
        }
        LcdDto LcdDto =mergeLedContent(lcds, type);
        return ObjectResponse.success(LcdDto);
    }

    /**
     * 屏显内容单独缓存
     */
    @Override
    public Map<Integer, LcdDto> getLcdShowDtoMapByChannel(final Long channelId) {
        // The park default map decides which types appear. For each default key the channel's list
        // is used if it is non-empty, else the default list, and a type empty in both is left out.
        // Example: with default keys "1" and "2" and channel rows only under "1", type 1 is merged
        // from channel rows and type 2 from default rows.
        Map<String, List<LcdShow>> typeMap = getLcdShowMapByChannel(channelId);
        if (typeMap == Collections.EMPTY_MAP) {
            typeMap = new LinkedHashMap<>();
        }
        Map<String, List<LcdShow>> defaultTypeMap = getLcdShowMapByChannel(null);

        Map<Integer, LcdDto> dtoMap = new HashMap<>(defaultTypeMap.size());
        for (Map.Entry<String, List<LcdShow>> defaultTypeEntry : defaultTypeMap.entrySet()) {
            List<LcdShow> lcdShows = typeMap.get(defaultTypeEntry.getKey());
            if (CollectionUtils.isEmpty(lcdShows)) {
                lcdShows = defaultTypeEntry.getValue();
            }
            if (CollectionUtils.isNotEmpty(lcdShows)) {
                // Keys are the string form of the type number, so they parse back to the integer
                // DTO key.
                int type = Integer.parseInt(defaultTypeEntry.getKey());
                dtoMap.put(type, mergeLedContent(lcdShows, type));
            }
        }

        return dtoMap;
    }

    public List<LcdShow> selectLcdShowByType(@Nullable Long channelId, int type){
        // Channel rows and park default rows use separate keys. This key scheme must stay
        // identical to the one in getLcdShowMapByChannel, because both methods read the same
        // cached map.
        String cacheKey = channelId == null ? "lcd:show:park:default" : ("lcd:show:channel:" + channelId);
        return redisHandle.getListFromMap(cacheKey, String.valueOf(type), LcdShow.class,
                cacheLcdShowMap(channelId), 604800000L);
    }

    @Override
    public Map<String, List<LcdShow>> getLcdShowMapByChannel(@Nullable Long channelId) {
        String cacheKey = channelId == null ? "lcd:show:park:default" : ("lcd:show:channel:" + channelId);
        return redisHandle.cacheListMap(cacheKey, LcdShow.class,
                cacheLcdShowMap(channelId), 604800000L);
    }

    /**
     * Builds the loader for one cache key. A channel id reads that channel's rows and falls back
     * to park defaults when there are none, while null reads the park defaults directly.
     */
    private Supplier<Map<String, List<LcdShow>>> cacheLcdShowMap(@Nullable Long channelId){
        return () -> {
            List<LcdShow> lcdShows = null;
            if (channelId != null) {
                // check the channel specific settings
                lcdShows = lcdShowDao.selectByChannelId(channelId);
            }
            if (CollectionUtils.isEmpty(lcdShows)) {
                // fallback, return the park default list
                lcdShows = lcdShowDao.selectParkDefault();
            }

            // The grouping key is the display type's toString, which must equal String.valueOf of
            // the enum's type number so that placeholders and readers line up. Every row needs a
            // non-null display type.
            Map<String, List<LcdShow>> typeMap = lcdShows.stream()
                    .collect(Collectors.groupingBy(show -> show.getDisplayType().toString()));
            // make sure all types have a key, missing ones mapped to null
            for (LcdShow.DisplayTypeEnum type : LcdShow.DisplayTypeEnum.values()) {
                // Each type missing from the rows gets a null value so that its key exists; every
                // reader here treats null like an empty list.
                typeMap.putIfAbsent(String.valueOf(type.type), null);
            }

            return typeMap;
        };
    }

    /**
     * Collects every voice row of the channel across all types, or the park default rows when that
     * comes back empty, and turns each row into a DTO.
     */
    public ObjectResponse<List<LedSoundDto>> getSoundConfigByChannel(Long channelId) {
        List<LcdSound> soundList = getLcdSoundsByChannel(channelId);
        if(soundList == null || soundList.size() == 0){
            soundList = getLcdSoundsByChannel(null);
        }
        List<LedSoundDto> ledSoundDtoList = soundList.stream().map(sound -> {
            LedSoundDto ledSoundDto = new LedSoundDto();
            ledSoundDto.setSoundType(sound.getSoundType());
            // Plus signs that separate the stored pattern's parts become spaces, so "a+b" is
            // returned as "a b".
            ledSoundDto.setContent(sound.getContentPattern().replaceAll("\\+", " "));
            return ledSoundDto;
        }).collect(Collectors.toList());
        return ObjectResponse.success(ledSoundDtoList);
    }

    @Override
    public ObjectResponse<LedSoundDto> getSoundConfigByType(Long channelId, int type) {
        // Uses the same per-type fallback as the display lookups, but only the first row of the
        // chosen list is used.
        List<LcdSound> sounds = selectLcdSoundByType(channelId, type);
        if (CollectionUtils.isEmpty(sounds)) {
            sounds = selectLcdSoundByType(null, type);
        }
        if (CollectionUtils.isEmpty(sounds)) {
            // 场内未配置语音播报内容为空字符串
            LedSoundDto ledSoundDto = new LedSoundDto();
            ledSoundDto.setSoundType(type);
            ledSoundDto.setContent("");
            return ObjectResponse.success(ledSoundDto);
        }

        // return the first one
        LcdSound sound = sounds.get(0);
        LedSoundDto ledSoundDto = new LedSoundDto();
        ledSoundDto.setSoundType(sound.getSoundType());
        ledSoundDto.setContent(sound.getContentPattern().replaceAll("\\+", " "));
        return ObjectResponse.success(ledSoundDto);
    }

    /**
     * 语音播报内容单独缓存
     */
    @Override
    public Map<Integer, LedSoundDto> getSoundDtoMapByChannel(final Long channelId){
        // As in getLcdShowDtoMapByChannel, the default keys decide the types. For each type, the
        // first row of the channel list, or else of the default list, becomes the DTO, and a type
        // with no row is omitted.
        Map<String, List<LcdSound>> typeMap = getLcdSoundMapByChannel(channelId);
        Map<String, List<LcdSound>> defaultTypeMap = getLcdSoundMapByChannel(null);

        Map<Integer, LedSoundDto> dtoMap = new HashMap<>(defaultTypeMap.size());
        for (Map.Entry<String, List<LcdSound>> defaultSoundEntry : defaultTypeMap.entrySet()) {
            List<LcdSound> sounds = typeMap.get(defaultSoundEntry.getKey());
            if (CollectionUtils.isEmpty(sounds)) {
                sounds = defaultSoundEntry.getValue();
            }
            // CollectionUtil.get yields null for a null or empty list, which skips the type.
            LcdSound sound = CollectionUtil.get(sounds, 0);
            if (sound != null) {
                LedSoundDto ledSoundDto = new LedSoundDto();
                ledSoundDto.setSoundType(sound.getSoundType());
                ledSoundDto.setContent(sound.getContentPattern().replaceAll("\\+", " "));
                int type = Integer.parseInt(defaultSoundEntry.getKey());
                dtoMap.put(type, ledSoundDto);
            }
        }

        return dtoMap;
    }

	@Override
    public ObjectResponse<LcdConfig> getLcdConfigByChannel(Long channelId) {

        // The channel config is tried first and then the park default; a "404" failure is returned
        // only when both are absent.
        LcdConfig lcdConfig = selectChannelLcdConfig(channelId);
        if(lcdConfig == null){
            lcdConfig = selectChannelLcdConfig(null);
        }
        if(lcdConfig == null){
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(lcdConfig);

    }


    @Override
    public ObjectResponse<LcdTips> getLcdTipsByChannel(Long channelId) {
        // 首先查询通道配置
        LcdTips lcdTips = cacheLcdTipsByChannel(channelId);
        if(lcdTips == null){
            // 再查询全场（默认）
            lcdTips = cacheLcdTipsByChannel(null);
        }

        if (lcdTips != null){
            return ObjectResponse.success(lcdTips);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Unlike the show and sound loaders, the channel loader here does not fall back to park
     * defaults. getLcdTipsByChannel does that by calling again with null.
     */
    private LcdTips cacheLcdTipsByChannel(Long channelId){
        String cacheKey = channelId == null ? "lcd:tips:park:default" : ("lcd:tips:channel:" + channelId);
        return redisHandle.cacheObject(cacheKey, LcdTips.class, () -> {
            if (channelId == null) {
                return lcdTipsDao.selectDefault();
            }
            return lcdTipsDao.selectByChannelId(channelId);
        }, 604800000L);
    }


    public ObjectResponse<LcdSoundcode> getLcdSoundCode(String soundCode) {
        // 所有语音播报码使用一个key缓存
        Map<String, LcdSoundcode> lcdSoundCodeMap = cacheLcdSoundCodeMap();
        LcdSoundcode lcdSoundcode = lcdSoundCodeMap.get(soundCode);
        // A code absent from the map yields the not-found response built by returnNotFoundIfNull.
        return ObjectResponse.returnNotFoundIfNull(lcdSoundcode);
    }

    @Override
    public ObjectResponse<List<LcdSoundcode>> getAllLcdSoundCodes() {
        // 同上，使用一个key缓存
        Map<String, LcdSoundcode> lcdSoundCodeMap = cacheLcdSoundCodeMap();
        // An empty code table is reported as a "404" failure instead of an empty list.
        if (lcdSoundCodeMap.isEmpty()) {
            return ObjectResponse.failed("404");
        }
        List<LcdSoundcode> codes = new ArrayList<>(lcdSoundCodeMap.values());
        return ObjectResponse.success(codes);
    }

    private Map<String, LcdSoundcode> cacheLcdSoundCodeMap(){
        String cacheKey = "lcd:sound:code:default";
        // All codes share one cache entry keyed by sound code. When two rows share a code, the
        // later row in selectAll's order wins: rows X then Y with code "A" leave Y under "A".
        return redisHandle.cacheObjectMap(cacheKey, LcdSoundcode.class, () -> lcdSoundcodeDao.selectAll().stream()
                        .collect(Collectors.toMap(LcdSoundcode::getSoundCode, Function.identity(), (older, newer) -> newer)),
                604800000L);
    }

    public List<LcdSound> selectLcdSoundByType(@Nullable Long channelId, int type){
        String cacheKey = channelId == null ? "lcd:sound:park:default" : ("lcd:sound:channel:" + channelId);
        return redisHandle.getListFromMap(cacheKey, String.valueOf(type), LcdSound.class,
                cacheLcdSoundMap(channelId), 604800000L);
    }

    public List<LcdSound> getLcdSoundsByChannel(@Nullable Long channelId){
        Map<String, List<LcdSound>> cacheMap = getLcdSoundMapByChannel(channelId);
        // Null placeholder lists for unconfigured types are skipped while all types are flattened
        // into one list.
        return cacheMap.values().stream().flatMap(list -> list == null ? Stream.empty() : list.stream()).collect(Collectors.toList());
    }

    @Override
    public Map<String, List<LcdSound>> getLcdSoundMapByChannel(@Nullable Long channelId) {
        String cacheKey = channelId == null ? "lcd:sound:park:default" : ("lcd:sound:channel:" + channelId);
        return redisHandle.cacheListMap(cacheKey, LcdSound.class,
                cacheLcdSoundMap(channelId), 604800000L);
    }

    /**
     * Mirrors cacheLcdShowMap for voice rows. It takes the channel's rows, or else the park
     * defaults, groups them by sound type string, and adds a null placeholder for every missing
     * SoundTypeEnum type.
     */
    private Supplier<Map<String, List<LcdSound>>> cacheLcdSoundMap(@Nullable Long channelId){
        return () -> {
            List<LcdSound> sounds = null;
            if (channelId != null) {
                sounds = lcdSoundDao.selectByChannelId(channelId);
            }
            if (CollectionUtils.isEmpty(sounds)) {
                sounds = lcdSoundDao.selectParkDefault();
            }

            Map<String, List<LcdSound>> typeMap = sounds.stream()
                    .collect(Collectors.groupingBy(sound -> sound.getSoundType().toString()));
            // make sure all types have a key, missing ones mapped to null
            for (LcdSound.SoundTypeEnum type : LcdSound.SoundTypeEnum.values()) {
                typeMap.putIfAbsent(String.valueOf(type.type), null);
            }

            return typeMap;
        };
    }

    public LcdConfig selectChannelLcdConfig(Long channelId) {
        // The cached value is the config together with its brightness list, so both are loaded
        // together on a miss.
        String cacheKey = channelId == null ? "lcd:config:park:default" : ("lcd:config:channel:" + channelId);
        return redisHandle.cacheObject(cacheKey, LcdConfig.class, () -> {
            LcdConfig lcdConfig = channelId == null ? lcdConfigDao.selectDefault() : lcdConfigDao.selectByChannelId(channelId);
            if(lcdConfig != null){
                List<LcdBrightness> lcdBrightnesses = lcdBrightnessDao.findByLcdId(lcdConfig.getId());
                // A config with no brightness rows gets a single all-day period, 00:00 to 23:59,
                // at brightness 5, so every returned config has at least one period. The default
                // is only attached and is not stored through a DAO.
                if(lcdBrightnesses == null || lcdBrightnesses.size() == 0){
                    LcdBrightness lcdBrightness = new LcdBrightness();
                    lcdBrightness.setStartTimePoint("00:00");
                    lcdBrightness.setEndTimePoint("23:59");
                    lcdBrightness.setBrightnessVal(5);
                    lcdBrightnesses = new ArrayList<>();
                    lcdBrightnesses.add(lcdBrightness);
                }
                lcdConfig.setLcdBrightnessList(lcdBrightnesses);
            }
            return lcdConfig;
        }, 604800000L);
    }


    /**
     * Joins the rows' colors, and separately their per-row contents, each with "/", in list order,
     * one row per screen line. A null or empty list gives a DTO with only the display type set.
     * Example: rows with colors red and green and contents "A" and blank give color "red/green"
     * and content "A/".
     */
    public LcdDto mergeLedContent(List<LcdShow> lcds, int type){

        LcdDto lcdDto = new LcdDto();
        lcdDto.setDisplayType(type);
        int lines = lcds == null ? 0 : lcds.size();
        String[] lineContentArr = new String[lines];

        if(lcds != null && lcds.size() > 0){
            String content = "";
            String lcdColor = "";
            for (int l = 0; l < lines; l++) {
                LcdShow lcdShow = lcds.get(l);
                // Each color is prefixed with "/", so the first character is stripped when the
                // color is set.
                lcdColor = lcdColor + "/" + lcdShow.getRowColor();
                String lineContent = transferFormat(lcdShow.getCustomContent(), lcdShow.getDynamicContent());
                lineContentArr[l] = lineContent;
            }
            for(String lc : lineContentArr){
                // A blank line still contributes an empty segment, which keeps later lines at
                // their positions.
                content = content + "/" + (StringUtils.isNotBlank(lc)?lc:"");
            }
            // Content begins with "/" here because at least one row was appended.
            if(content.startsWith("/")){
                lcdDto.setContent(content.substring(1, content.length()));
            } else {
                lcdDto.setContent(content);
            }
            lcdDto.setLedColor((lcdColor.substring(1, lcdColor.length())));
        }
        return lcdDto;
    }

    /**
     * Each non-empty argument is a "+"-separated list of text_position parts with 1-based
     * positions. The slot count is the number of parts in both lists combined; custom text is
     * placed as is and dynamic names are wrapped in braces. Example: custom "Welcome_1" and
     * dynamic "plate_2" give two slots and return "Welcome {plate}".
     */
    private String transferFormat(String customContent, String dynamicContent){
        customContent = (customContent == null)?"":customContent;
        dynamicContent = (dynamicContent == null)?"":dynamicContent;
        // With empty custom content, the dynamic list alone sets the slot count. With both empty,
        // the split yields one empty slot and the result is an empty string.
        String fullContent = (customContent.length() == 0?dynamicContent:customContent + "+" + dynamicContent);
        String[] split = fullContent.split("\\+");
        int modulesLength = split.length;
        String[] lineModulesArr = new String[modulesLength];
        if(StringUtils.isNotBlank(customContent)){
            String[] split1Arr = customContent.split("\\+");
            for (int i = 0; i < split1Arr.length; i++) {
                String part = split1Arr[i];
                // Only the piece before the first underscore is taken as text. The second piece
                // must parse as an integer between 1 and the slot count.
                String[] partArr = part.split("\\_");
                String p1 = partArr[0];
                int p2 = Integer.parseInt(partArr[1]);
                lineModulesArr[p2 - 1] = p1;
            }
        }
        // Dynamic parts are written after custom ones, so a shared position ends up holding the
        // braced dynamic name.
        if (StringUtils.isNotBlank(dynamicContent)){
            String[] split1Arr = dynamicContent.split("\\+");
            for (int i = 0; i < split1Arr.length; i++) {
                String part = split1Arr[i];
                String[] partArr = part.split("\\_");
                String p1 = partArr[0];
                int p2 = Integer.parseInt(partArr[1]);
                lineModulesArr[p2 - 1] = "{" + p1 + "}";
            }
        }
        String content = "";
        for (String lineModules : lineModulesArr) {
            // An unfilled slot is appended as an empty part.
            content = content + (lineModules == null ? "" : lineModules) + " ";
        }
        // Trimming removes the trailing space and any spaces left by empty slots at either end.
        return content.trim();
    }
}
