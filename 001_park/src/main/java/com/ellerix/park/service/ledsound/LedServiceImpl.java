/*
 * Serves LED screen text, voice prompts, screen config and tips for a parking channel, and falls
 * back to park-wide defaults (requested with a null channelId) when the channel has none. Every
 * read goes through redisHandle with a key such as led:show:channel:<id> or led:show:park:default,
 * prefixed with "gray:" when the gray cache flag is on, plus a supplier that loads rows from the
 * matching DAO. Show and sound rows are cached as maps keyed by type string, and the per-type
 * selectors and whole-map getters use the same key per channel. Stored rows hold module lists like
 * "name_pos+name_pos", which transferFormat turns into space-separated text with dynamic fields in
 * braces, and mergeLedContent joins per-line text and colors with "/".
 */
package com.ellerix.park.service.ledsound;

import com.ellerix.basics.config.GrayProperties;
import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.dao.ledsound.LedConfigDao;
import com.ellerix.park.dao.ledsound.LedShowDao;
import com.ellerix.park.dao.ledsound.LedSoundDao;
import com.ellerix.park.dao.ledsound.LedTipsDao;
import com.ellerix.park.domain.entity.led.LedConfig;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.domain.entity.led.LedSound;
import com.ellerix.park.domain.entity.led.LedTips;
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
public class LedServiceImpl implements LedService {
    private static final Logger log = LoggerFactory.getLogger(LedServiceImpl.class);

    @Autowired
    private LedShowDao ledShowDao;
    @Autowired
    private LedSoundDao ledSoundDao;
    @Autowired
    private LedConfigDao ledConfigDao;
    @Autowired
    private LedTipsDao ledTipsDao;
    @Resource
    private RedisHandle redisHandle;
    @Autowired
    private GrayProperties grayProperties;

    /**
     * 获取合并后的所有LED信息
     *
     * @param channelId
     * @return
     */
    public ObjectResponse<List<LedShowDto>> getLedShowDtoByChannel(Long channelId) {
        // The channel supplier already falls back to default rows when the channel has no rows at
        // all, so the default map mainly fills types that the channel map lacks.
        Map<String, List<LedShow>> configMap = getLedShowMapByChannel(channelId);
        Map<String, List<LedShow>> defaultMap = getLedShowMapByChannel(null);

        // Sized for one DTO per display type; output follows enum order and skips types that have
        // no rows in either map.
        List<LedShowDto> ledShowDtoList = new ArrayList<>(LedShow.DisplayTypeEnum.values().length);
        //默认配置有而渠道配置无，直接取上
        for (LedShow.DisplayTypeEnum typeEnum : LedShow.DisplayTypeEnum.values()) {
            // Keys are the display type as a decimal string, matching the grouping key built in
            // cacheLedShowMap.
            List<LedShow> ledShows = configMap.get(String.valueOf(typeEnum.type));
            if (CollectionUtils.isEmpty(ledShows)) {
                //默认配置
                ledShows = defaultMap.get(String.valueOf(typeEnum.type));
            }
            if (CollectionUtils.isNotEmpty(ledShows)) {
                LedShowDto ledShowDto = mergeLedContent(ledShows, typeEnum.type);
                ledShowDtoList.add(ledShowDto);
            }
        }
        return ObjectResponse.success(ledShowDtoList);
    }

    /**
     * 根据类型获取LED展示信息
     *
     * @param channelId
     * @param type
     * @return LedShowDto
     */
    @Override
    public ObjectResponse<LedShowDto> getLedShowByType(Long channelId, int type) {
        List<LedShow> ledShows = selectLedConfigByType(channelId, type);
        // An empty list counts as missing, so a channel with no rows for this type gets the
        // default rows for it.
        if (ledShows == null || ledShows.size() == 0) {
            //默认配置
            ledShows = selectLedConfigByType(null, type);
        }
        // With an empty list the DTO carries only the display type, with no content or color.
        LedShowDto ledShowDto = mergeLedContent(ledShows, type);
        return ObjectResponse.success(ledShowDto);
    }

    /**
     * 获取定义好所有的字段 merge后的LedShow
     *
     * @param channelId
     * @return
     */
    @Override
    public Map<Integer, LedShowDto> getLedShowDtoMapByChannel(Long channelId) {

        Map<String, List<LedShow>> typeMap = getLedShowMapByChannel(channelId);
        // If redisHandle hands back the shared empty map instance, a fresh LinkedHashMap replaces
        // it before the lookups below.
        if (typeMap == Collections.EMPTY_MAP) {
            typeMap = new LinkedHashMap<>();
        }
        Map<String, List<LedShow>> defaultTypeMap = getLedShowMapByChannel(null);
        // Only types present in the default map reach the result, so a type stored for the channel
        // but absent from the defaults is dropped.
        Map<Integer, LedShowDto> dtoMap = new HashMap<>(defaultTypeMap.size());

        for (Map.Entry<String, List<LedShow>> defaultTypeEntry : defaultTypeMap.entrySet()) {
            List<LedShow> ledShows = typeMap.get(defaultTypeEntry.getKey());
            if (CollectionUtils.isEmpty(ledShows)) {
                ledShows = defaultTypeEntry.getValue();
            }
            if (CollectionUtils.isNotEmpty(ledShows)) {
                // String keys are converted back to int; a non-numeric key would throw
                // NumberFormatException.
                int type = Integer.parseInt(defaultTypeEntry.getKey());
                dtoMap.put(type, mergeLedContent(ledShows, type));
            }
        }

        return dtoMap;
    }

    /**
     * 获取合并后的所有Sound
     *
     * @param channelId
     * @return
     */
    public ObjectResponse<List<LedSoundDto>> getLedSoundDtoByChannel(Long channelId) {

        Map<Integer, LedSoundDto> soundDtoMap = getLedSoundDtoMapByChannel(channelId);

        // The list follows enum order, and an entry is null for any enum type with no DTO in the
        // map.
        List<LedSoundDto> ledSoundDtoList = Stream.of(LedSound.SoundTypeEnum.values())
                .map(typeEnum -> soundDtoMap.get(typeEnum.type))
                .collect(Collectors.toList());

        return ObjectResponse.success(ledSoundDtoList);
    }

    /**
     * 根据类型获取LED语音信息
     *
     * @param channelId
     * @param type
     * @return LedSoundDto
     */
    @Override
    public ObjectResponse<LedSoundDto> getLedSoundDtoByType(Long channelId, int type) {
        // Only a null row triggers the default lookup; mergeSoundContent turns a sound that is
        // still null into empty content.
        LedSound ledSound = selectLedSoundByType(channelId, type);
        if (ledSound == null) {
            //默认配置
            ledSound = selectLedSoundByType(null, type);
        }
        LedSoundDto ledSoundDto = mergeSoundContent(ledSound, type);
        return ObjectResponse.success(ledSoundDto);
    }

    /**
     * 获取定义好所有的字段 merge后的LedSound
     *
     * @param channelId
     * @return
     */
    @Override
    public Map<Integer, LedSoundDto> getLedSoundDtoMapByChannel(Long channelId) {
        Map<String, LedSound> typeMap = getLedSoundMapByChannel(channelId);
        Map<String, LedSound> defaultTypeMap = getLedSoundMapByChannel(null);
        Map<Integer, LedSoundDto> dtoMap = new HashMap<>(defaultTypeMap.size());

        // As with the show map, the result holds only types present in the default sound map.
        for (Map.Entry<String, LedSound> defaultSoundEntry : defaultTypeMap.entrySet()) {
            LedSound sound = typeMap.get(defaultSoundEntry.getKey());
            // A missing or null channel entry takes the default entry, which may itself be null
            // and then yields empty content.
            if (sound == null) {
                sound = defaultSoundEntry.getValue();
            }
            int type = Integer.parseInt(defaultSoundEntry.getKey());
            LedSoundDto dto = mergeSoundContent(sound, type);
            dtoMap.put(type, dto);
        }

        return dtoMap;
    }

    /**
     * 获取LED配置信息
     *
     * @param channelId
     * @return
     */
    @Override
    public ObjectResponse<LedConfig> getLedConfigByChannel(Long channelId) {
        // Two-level lookup: channel config first, then the park default; failed("404") is returned
        // only when both are null.
        LedConfig ledConfig = selectLedConfig(channelId);
        if (ledConfig == null) {
            ledConfig = selectLedConfig(null);
        }
        if (ledConfig != null) {
            return ObjectResponse.success(ledConfig);
        }
        return ObjectResponse.failed("404");
    }

    @Override
    public ObjectResponse<LedTips> getLedTipsByChannel(Long channelId) {
        // Same two-level lookup as the config: channel tips first, then the default, and
        // failed("404") when both are null.
        LedTips ledTips = cacheLedTipsByChannel(channelId);
        if (ledTips == null) {
            //默认配置
            ledTips = cacheLedTipsByChannel(null);
        }
        if (ledTips != null) {
            return ObjectResponse.success(ledTips);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * 缓存LED提示
     *
     * @param channelId
     * @return
     */
    private LedTips cacheLedTipsByChannel(Long channelId) {
        // Tips are cached per channel, with a separate default key used when channelId is null.
        String cacheKey = channelId == null ? "led:tips:park:default" : "led:tips:channel:" + channelId;
        // With the gray cache flag on, every key gets the "gray:" prefix, so gray and normal
        // entries never share a key.
        if (grayProperties.isCacheEnable()) {
            cacheKey = "gray:" + cacheKey;
        }
        // The supplier queries only the requested level; the channel-to-default fallback is done
        // by getLedTipsByChannel, not here.
        return redisHandle.cacheObject(cacheKey, LedTips.class,
                () -> {
                    if (channelId == null) {
                        return ledTipsDao.selectDefault();
                    }
                    return ledTipsDao.selectByChannelId(channelId);
                }, 604800000L);
    }

    /**
     * 拼装屏内容
     *
     * @param ledShows
     * @return
     */
    public LedShowDto mergeLedContent(List<LedShow> ledShows, int type) {
        //具体的一条屏内容 (1,2,3行)
        LedShowDto ledShowDto = new LedShowDto();
        // The type is set before the emptiness check, so an empty list still yields a DTO tagged
        // with its type.
        ledShowDto.setDisplayType(type);
        int lines = ledShows.size();
        //定义行数组
        String[] lineContentArr = new String[lines];
        //遍历获取到的数据，拼装入 数组
        if (!ledShows.isEmpty()) {
            //最终返回的内容
            String content = "";
            //led颜色
            String ledColor = "";
            // Each row is one screen line in list order; colors build up as "/c1/c2/..." in the
            // same order.
            for (int l = 0; l < lines; l++) {
                LedShow ledShow = ledShows.get(l);
                //颜色字段拼接 未判断是否为空
                ledColor += "/" + ledShow.getLedColor();
                //内容拼接
                String lineContent = transferFormat(ledShow.getCustomContent(), ledShow.getDynamicContent());
                lineContentArr[l] = lineContent;
            }

            // A blank line keeps its slot as an empty segment: lines "A", blank, "{plate}" give
            // "/A//{plate}", which becomes "A//{plate}" once the leading slash is cut.
            for (String lc : lineContentArr) {
                content += "/" + (StringUtils.isNotBlank(lc) ? lc : "");
            }
            //去除多余的 / 符号
            if (content.startsWith("/")) {
                ledShowDto.setContent(content.substring(1));
            } else {
                ledShowDto.setContent(content);
            }
            // The list is non-empty here, so ledColor holds at least one "/" and cutting the first
            // character removes only that leading separator.
            ledShowDto.setLedColor(ledColor.substring(1));
        }
        return ledShowDto;
    }

    /**
     * 拼装语音字段
     *
     * @param ledSound
     * @param type
     * @return
     */
    public LedSoundDto mergeSoundContent(LedSound ledSound, int type) {
        LedSoundDto ledSoundDto = new LedSoundDto();
        ledSoundDto.setSoundType(type);
        // A null sound yields empty content rather than null, so callers always receive a string.
        if (ledSound == null) {
            ledSoundDto.setContent("");
            return ledSoundDto;
        }
        // Sound text is a single line, so transferFormat's output is used directly after trimming.
        String lineContent = transferFormat(ledSound.getCustomContent(), ledSound.getDynamicContent());
        ledSoundDto.setContent(lineContent.trim());
        return ledSoundDto;
    }

    /**
     * 从缓存中 查询LED显示配置
     *
     * @param channelId
     * @return
     */
    public List<LedShow> selectLedConfigByType(@Nullable Long channelId, int type) {
        // Uses the same key as getLedShowMapByChannel, and the type string selects one entry of
        // that cached type map.
        String cacheKey = channelId == null ? "led:show:park:default" : "led:show:channel:" + channelId;
        if (grayProperties.isCacheEnable()) {
            cacheKey = "gray:" + cacheKey;
        }
        return redisHandle.getListFromMap(cacheKey, String.valueOf(type),
                LedShow.class, cacheLedShowMap(channelId), 604800000L);
    }

    @Override
    public Map<String, List<LedShow>> getLedShowMapByChannel(@Nullable Long channelId) {
        String cacheKey = channelId == null ? "led:show:park:default" : "led:show:channel:" + channelId;
        if (grayProperties.isCacheEnable()) {
            cacheKey = "gray:" + cacheKey;
        }
        return redisHandle.cacheListMap(cacheKey, LedShow.class,
                cacheLedShowMap(channelId), 604800000L);
    }

    /**
     * Builds the whole type-to-rows map for one level; the channel query is skipped when channelId
     * is null.
     */
    private Supplier<Map<String, List<LedShow>>> cacheLedShowMap(@Nullable Long channelId) {
        return () -> {
            List<LedShow> ledShows = null;
            if (channelId != null) {
                ledShows = ledShowDao.selectByChannelId(channelId);
            }
            // An empty channel result falls back to park-default rows, so a channel's cached map
            // can hold default rows.
            if (CollectionUtils.isEmpty(ledShows)) {
                ledShows = ledShowDao.selectParkDefault();
            }
            // groupingBy keeps DAO order within each type, and that order becomes the line order
            // in mergeLedContent.
            Map<String, List<LedShow>> typeMap = ledShows.stream()
                    .collect(Collectors.groupingBy(led -> led.getDisplayType().toString()));
            // Every display type gets a key, with null when it has no rows, so the map names all
            // types.
            for (LedShow.DisplayTypeEnum type : LedShow.DisplayTypeEnum.values()) {
                typeMap.putIfAbsent(String.valueOf(type.type), null);
            }
            return typeMap;
        };
    }

    /**
     * 从缓存中 查询LED配置信息
     * 没有找到返回null
     *
     * @param channelId
     * @return
     */
    public LedConfig selectLedConfig(@Nullable Long channelId) {
        // Config is cached per channel with a separate default key; null is returned when the
        // chosen level has no row.
        String cacheKey = channelId == null ? "led:config:park:default" : "led:config:channel:" + channelId;
        if (grayProperties.isCacheEnable()) {
            cacheKey = "gray:" + cacheKey;
        }
        return redisHandle.cacheObject(cacheKey, LedConfig.class,
                () -> {
                    if (channelId == null) {
                        return ledConfigDao.selectDefault();
                    }
                    return ledConfigDao.selectByChannelId(channelId);
                }, 604800000L);
    }

    /**
     * 以输配置表为单位进行缓存存储
     *
     * @param channelId 可为空
     */
    public LedSound selectLedSoundByType(@Nullable Long channelId, int type) {
        // Uses the same key as getLedSoundMapByChannel, and the type string selects one entry of
        // that cached sound map.
        String cacheKey = channelId == null ? "led:sound:park:default" : "led:sound:channel:" + channelId;
        if (grayProperties.isCacheEnable()) {
            cacheKey = "gray:" + cacheKey;
        }
        return redisHandle.getObjectFromMap(cacheKey, String.valueOf(type), LedSound.class,
                cacheChannelSoundMap(channelId), 604800000L);
    }

    @Override
    public Map<String, LedSound> getLedSoundMapByChannel(@Nullable Long channelId) {
        String cacheKey = channelId == null ? "led:sound:park:default" : "led:sound:channel:" + channelId;
        if (grayProperties.isCacheEnable()) {
            cacheKey = "gray:" + cacheKey;
        }
        return redisHandle.cacheObjectMap(cacheKey, LedSound.class,
                cacheChannelSoundMap(channelId), 604800000L);
    }

    /**
     * Mirrors cacheLedShowMap, but keeps a single sound per type instead of a list of lines.
     */
    private Supplier<Map<String, LedSound>> cacheChannelSoundMap(@Nullable Long channelId) {
        return () -> {
            List<LedSound> ledSounds = null;
            if (channelId != null) {
                ledSounds = ledSoundDao.selectByChannelId(channelId);
            }
            if (CollectionUtils.isEmpty(ledSounds)) {
                ledSounds = ledSoundDao.selectParkDefault();
            }
            // When several rows share a sound type, the merge function keeps the later one in DAO
            // order.
            Map<String, LedSound> typeMap = ledSounds.stream()
                    .collect(Collectors.toMap(sound -> sound.getSoundType().toString(),
                            Function.identity(),
                            (old, newer) -> newer));
            // Absent sound types get a null placeholder so the map names every enum type.
            for (LedSound.SoundTypeEnum type : LedSound.SoundTypeEnum.values()) {
                typeMap.putIfAbsent(String.valueOf(type.type), null);
            }
            return typeMap;
        };
    }

    /**
     * 转换字段格式
     *
     * @param customContent
     * @param dynamicContent
     * @return
     */
    private String transferFormat(String customContent, String dynamicContent) {
        // Null parts become empty strings and both are trimmed before counting modules.
        customContent = customContent == null ? "" : customContent.trim();
        dynamicContent = dynamicContent == null ? "" : dynamicContent.trim();

        // Both parts empty yields an empty string, skipping the parse below.
        if ((customContent + dynamicContent).length() == 0) {
            return "";
        }
        //判断最大行号
        String[] tmpModulesArr = customContent.length() == 0 ? dynamicContent.split("\\+") : (customContent + "+" + dynamicContent).split("\\+");
        // The slot count is the number of "+"-separated modules in both parts; the custom-empty
        // branch above avoids a leading "+" that would add an empty piece, and a trailing "+" adds
        // none because split drops trailing empty strings. Example: "Welcome_1" and
        // "plate_2+time_3" give 3 slots.
        int modulesLength = tmpModulesArr.length;
        //定义行数组
        String[] lineModulesArr = new String[modulesLength];
        //自定义字段
        if (StringUtils.isNotBlank(customContent)) {
            String split1Arr[] = customContent.split("\\+");
            for (String part : split1Arr) {
                // Each module is "name_position"; the position is 1-based and must lie within the
                // slot count, or the array write throws.
                String partArr[] = part.split("\\_");
                String moduleName = partArr[0];
                int position = Integer.parseInt(partArr[1]);
                lineModulesArr[position - 1] = moduleName;
            }
        }
        //动态字段
        if (StringUtils.isNotBlank(dynamicContent)) {
            String split1Arr[] = dynamicContent.split("\\+");
            for (String part : split1Arr) {
                String partArr[] = part.split("\\_");
                //将动态变量放入{}
                String moduleName = partArr[0];
                int position = Integer.parseInt(partArr[1]);
                // Dynamic names are wrapped in braces and written after the custom ones, so they
                // win a shared position; the example gives ["Welcome", "{plate}", "{time}"].
                lineModulesArr[position - 1] = "{" + moduleName + "}";
            }
        }
        String content = "";
        // Slots are joined with single spaces and the final trim drops the trailing one, giving
        // "Welcome {plate} {time}".
        for (String lineModules : lineModulesArr) {
            content += lineModules + " ";
        }
        return content.trim();
    }

}
