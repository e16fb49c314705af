/*
 * Serves park lookups to other modules: parks by code, id, data-collection type or user, park
 * configs and free-space rows, gate channels, default free time from billing rules, and the saving
 * of gate-opening records. Most methods wrap one DAO query in ObjectResponse through
 * returnNotFoundIfNull or returnNotFoundIfEmpty, so callers test ObjectResponse.isSuccess rather
 * than null. The code-based methods chain: the config lookup by code resolves the park through
 * findByParkCode, selectGroupPayType builds on it, and each passes any failure on. The free-time
 * methods pick a ParkChargeconfig and hand it to getChargeByBillId, which reads the rule table
 * that matches the bill type.
 */
package com.ellerix.park.service.park.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.charge.Charge24chargeDao;
import com.ellerix.basics.dao.charge.Charge24hourtimechargeDao;
import com.ellerix.basics.dao.charge.ChargeDaynightDao;
import com.ellerix.basics.dao.charge.ChargeNaturaldayDao;
import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.dao.park.RegionChargeconfigDao;
import com.ellerix.basics.domain.dto.ChargeConfigDTO;
import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.basics.domain.entity.charge.Charge24charge;
import com.ellerix.basics.domain.entity.charge.Charge24hourtimecharge;
import com.ellerix.basics.domain.entity.charge.ChargeDaynight;
import com.ellerix.basics.domain.entity.charge.ChargeNaturalday;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.response.ParkDto;
import com.ellerix.cloudcenter.domain.vo.ParkChargeRuleVO;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import com.ellerix.park.dao.park.ParkOpeningRecordDao;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.domain.entity.park.ParkOpeningRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 车场、车场配置、通道及开闸记录
 */
@Service
public class ParkServiceImpl extends BaseServiceImpl<ParkDao, Park> implements ParkService {
    private static final Logger log = LoggerFactory.getLogger(ParkServiceImpl.class);

    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    private ParkFreespaceDao parkFreespaceDao;
    @Autowired
    private ParkChargeconfigDao parkChargeconfigDao;
    @Autowired
    private RegionChargeconfigDao regionChargeconfigDao;
    @Autowired
    private ChargeService chargeService;
    @Autowired
    private ChargeNaturaldayDao chargeNaturaldayDao;
    @Autowired
    private ChargeDaynightDao chargeDaynightDao;
    @Autowired
    private Charge24chargeDao charge24chargeDao;
    @Autowired
    private Charge24hourtimechargeDao charge24hourtimechargeDao;
    @Autowired
    private ParkOpeningRecordDao parkOpeningRecordDao;

    @Override
    public ObjectResponse<Park> findByParkCode(String parkCode) {
        // Looks up by park code alone and takes one row. No row gives a not-found response.
        return ObjectResponse.returnNotFoundIfNull(
                baseMapper.selectLimitOne(Wrappers.<Park>lambdaQuery().eq(Park::getParkCode, parkCode)));
    }

    @Override
    public ObjectResponse<Park> findByParkId(Long parkId) {
        // A null id gives not-found without querying.
        return ObjectResponse.returnNotFoundIfNull(parkId == null ? null : getById(parkId));
    }

    @Override
    public ObjectResponse<List<Park>> parkListByType(Integer type) {
        // Collects the ids of parks whose config has the given data-collection value, selecting
        // only the park id column.
        List<Long> parkIds = parkConfigDao.selectList(Wrappers.<ParkConfig>lambdaQuery()
                        .select(ParkConfig::getParkId)
                        .eq(ParkConfig::getDataCollection, type))
                .stream().map(ParkConfig::getParkId).collect(Collectors.toList());
        // An empty id list is turned into null, so listByIds never runs and the response is
        // not-found rather than an empty list.
        return ObjectResponse.returnNotFoundIfEmpty(parkIds.isEmpty() ? null : listByIds(parkIds));
    }

    @Override
    public ObjectResponse<List<ParkDto>> getParkList(Integer userId) {
        // Copies each park's same-named properties into a ParkDto with Spring BeanUtils. An empty
        // result becomes not-found.
        List<ParkDto> parks = baseMapper.selectByUserId(userId).stream().map(park -> {
            ParkDto parkDto = new ParkDto();
            BeanUtils.copyProperties(park, parkDto);
            return parkDto;
        }).collect(Collectors.toList());
        return ObjectResponse.returnNotFoundIfEmpty(parks);
    }

    @Override
    public List<Long> getParkListByUserId(Integer userId) {
        // Uses the same user query as getParkList but returns only the ids, as a plain list that
        // may be empty.
        return baseMapper.selectByUserId(userId).stream().map(Park::getId).collect(Collectors.toList());
    }

    @Override
    public ObjectResponse<ParkConfig> getParkConfig(Long parkId) {
        // A null park id gives not-found without a query; otherwise one config row of the park is
        // taken.
        return ObjectResponse.returnNotFoundIfNull(parkId == null ? null
                : parkConfigDao.selectLimitOne(Wrappers.<ParkConfig>lambdaQuery().eq(ParkConfig::getParkId, parkId)));
    }

    @Override
    public ObjectResponse<ParkConfig> getParkConfig(String parkCode) {
        // A failed park lookup is passed on through ObjectResponse.instance, so the caller sees
        // the park's not-found instead of a config error.
        ObjectResponse<Park> parkResponse = findByParkCode(parkCode);
        if (!ObjectResponse.isSuccess(parkResponse)) {
            return ObjectResponse.instance(parkResponse);
        }
        return getParkConfig(parkResponse.getData().getId());
    }

    @Override
    public ObjectResponse<Map<Long, ParkConfig>> getParkConfigs(Set<Long> parkIds) {
        // A null or empty set returns a successful empty map, not a not-found.
        if (parkIds == null || parkIds.isEmpty()) {
            return ObjectResponse.success(Collections.emptyMap());
        }
        // When a park has several config rows, the merge function keeps the first one the query
        // returned; for example, two rows for park 5 leave the earlier one. Without the merge
        // function, toMap would throw IllegalStateException on the duplicate key.
        Map<Long, ParkConfig> configs = parkConfigDao.selectList(Wrappers.<ParkConfig>lambdaQuery()
                        .in(ParkConfig::getParkId, parkIds))
                .stream().collect(Collectors.toMap(ParkConfig::getParkId, Function.identity(), (old, newer) -> old));
        return ObjectResponse.success(configs);
    }

    @Override
    public ObjectResponse<String> selectGroupPayType(String parkCode) {
        ObjectResponse<ParkConfig> configResponse = getParkConfig(parkCode);
        if (!ObjectResponse.isSuccess(configResponse)) {
            return ObjectResponse.instance(configResponse);
        }
        String groupPayType = configResponse.getData().getGroupPayType();
        // A blank group pay type is reported with the same 404 code as a missing park or config.
        if (StringUtils.isBlank(groupPayType)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(groupPayType);
    }

    @Override
    public ObjectResponse<ParkFreespace> getParkSpace(Long parkId) {
        // No free-space row for the park gives not-found.
        return ObjectResponse.returnNotFoundIfNull(parkFreespaceDao.selectLimitOne(
                Wrappers.<ParkFreespace>lambdaQuery().eq(ParkFreespace::getParkId, parkId)));
    }

    /**
     * 车场默认计费规则的免费时长（分钟）
     */
    @Override
    public ObjectResponse<Integer> getFreeTime(Long parkId) {
        // The default bill comes from ChargeService. A null data value gives 404, but a bill whose
        // rule row is missing still succeeds, with free time 0 from getChargeByBillId.
        ParkChargeconfig defaultConfig = chargeService.selectDefaultBill(parkId).getData();
        if (defaultConfig == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(getChargeByBillId(defaultConfig, null).getFreeTime());
    }

    /**
     * 分区默认计费规则的免费时长，分区未绑定时取车场默认规则，都没有时为null
     */
    @Override
    public ParkChargeRuleVO getFreeTimeLocal(Long parkId, Long regionId) {
        ParkChargeconfig chargeConfig = null;
        // A region-specific bill is used only when a region id is given and a binding exists for
        // it. The binding's bill code is then resolved to the park's ParkChargeconfig.
        if (regionId != null) {
            RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, 0);
            if (regionChargeconfig != null) {
                chargeConfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId, regionChargeconfig.getBilltypecode());
            }
        }
        // Falls back to the park default when there is no region, no binding, or no config row for
        // the bound bill code.
        if (chargeConfig == null) {
            chargeConfig = chargeService.selectDefaultBill(parkId).getData();
        }
        // Returns null rather than a VO when even the default bill is missing, so callers must
        // check for null.
        if (chargeConfig == null) {
            return null;
        }
        ParkChargeRuleVO parkChargeRuleVO = new ParkChargeRuleVO();
        // Only the free time is filled on the VO.
        parkChargeRuleVO.setFreeTime(getChargeByBillId(chargeConfig, null).getFreeTime());
        return parkChargeRuleVO;
    }

    /**
     * 计费方案的免费时长（分钟）与首免设置，方案明细不存在时均为0
     */
    public ChargeConfigDTO getChargeByBillId(ParkChargeconfig parkChargeconfig, Integer carType) {
        ChargeConfigDTO chargeConfigDTO = new ChargeConfigDTO();
        // Both values start at 0, so an unmatched bill type, a missing rule row or a null column
        // all yield 0 rather than null.
        chargeConfigDTO.setFreeTime(0);
        chargeConfigDTO.setIsFreetimeOnce(0);
        String code = parkChargeconfig.getBilltypecode();
        // A null bill type becomes 0 and is then compared with the enum types like any other
        // value.
        int billtype = parkChargeconfig.getBilltype() == null ? 0 : parkChargeconfig.getBilltype();
        Integer freeTime = null;
        Integer isFreetimeOnce = null;
        // Each bill type reads its own rule table by bill code and takes one row; all four
        // branches read the same two fields.
        if (billtype == ParkChargeconfig.BilltypeEnum.通用自然天.type) {
            ChargeNaturalday rule = chargeNaturaldayDao.selectLimitOne(
                    Wrappers.<ChargeNaturalday>lambdaQuery().eq(ChargeNaturalday::getBilltypecode, code));
            if (rule != null) {
                freeTime = rule.getFreetime();
                isFreetimeOnce = rule.getIsFreetimeOnce();
            }
        } else if (billtype == ParkChargeconfig.BilltypeEnum.白天夜间收费.type) {
            ChargeDaynight rule = chargeDaynightDao.selectLimitOne(
                    Wrappers.<ChargeDaynight>lambdaQuery().eq(ChargeDaynight::getBilltypecode, code));
            if (rule != null) {
                freeTime = rule.getFreetime();
                isFreetimeOnce = rule.getIsFreetimeOnce();
            }
        } else if (billtype == ParkChargeconfig.BilltypeEnum.二十四小时计费.type) {
            Charge24charge rule = charge24chargeDao.selectLimitOne(
                    Wrappers.<Charge24charge>lambdaQuery().eq(Charge24charge::getBilltypecode, code));
            if (rule != null) {
                freeTime = rule.getFreetime();
                isFreetimeOnce = rule.getIsFreetimeOnce();
            }
        } else if (billtype == ParkChargeconfig.BilltypeEnum.二十四小时按时长计费.type) {
            Charge24hourtimecharge rule = charge24hourtimechargeDao.selectLimitOne(
                    Wrappers.<Charge24hourtimecharge>lambdaQuery().eq(Charge24hourtimecharge::getBilltypecode, code));
            if (rule != null) {
                freeTime = rule.getFreetime();
                isFreetimeOnce = rule.getIsFreetimeOnce();
            }
        } else {
            // An unmatched type only logs a warning, and the DTO keeps its zero defaults.
            log.warn("[计费规则] 未知的计费类型, billId[{}], billtype[{}]", parkChargeconfig.getId(), billtype);
        }
        // Only non-null values are copied; for example, a rule with freetime 15 and a null
        // once-flag gives free time 15 and once-flag 0.
        if (freeTime != null) {
            chargeConfigDTO.setFreeTime(freeTime);
        }
        if (isFreetimeOnce != null) {
            chargeConfigDTO.setIsFreetimeOnce(isFreetimeOnce);
        }
        return chargeConfigDTO;
    }

    @Override
    public ObjectResponse<List<ParkInoutdevice>> getAllChannel(Long parkId) {
        // Succeeds even when the park has no channels, unlike getInoutByParkId, which turns an
        // empty list into not-found.
        return ObjectResponse.success(listChannels(parkId, null));
    }

    @Override
    public ObjectResponse<List<ParkInoutdevice>> getInoutByParkId(Long parkId) {
        return ObjectResponse.returnNotFoundIfEmpty(listChannels(parkId, null));
    }

    @Override
    public ObjectResponse<List<ParkInoutdevice>> getChannelByType(Long parkId, Integer type) {
        // A null type lists all channels of the park.
        return ObjectResponse.success(listChannels(parkId, type));
    }

    private List<ParkInoutdevice> listChannels(Long parkId, Integer type) {
        // The type filter is added only when type is non-null, and ordering by id keeps the list
        // order stable across calls.
        return parkInoutdeviceDao.selectList(Wrappers.<ParkInoutdevice>lambdaQuery()
                .eq(ParkInoutdevice::getParkId, parkId)
                .eq(type != null, ParkInoutdevice::getInandoutType, type)
                .orderByAsc(ParkInoutdevice::getId));
    }

    @Override
    public ObjectResponse<List<ParkInoutdevice>> getChannelsByIds(Long[] channelIds) {
        // A null or empty array fails with 404 before any query runs; ids with no row are simply
        // absent from the result.
        if (channelIds == null || channelIds.length == 0) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.returnNotFoundIfEmpty(parkInoutdeviceDao.selectBatchIds(Arrays.asList(channelIds)));
    }

    @Override
    public ParkInoutdevice getChannelByCodeAndParkId(Long parkId, String channelCode) {
        // Matches the channel code within one park and returns the raw entity, not an
        // ObjectResponse.
        return parkInoutdeviceDao.selectLimitOne(Wrappers.<ParkInoutdevice>lambdaQuery()
                .eq(ParkInoutdevice::getParkId, parkId)
                .eq(ParkInoutdevice::getInandoutCode, channelCode));
    }

    @Override
    public ObjectResponse<ParkInoutdevice> getInOutDeviceByCode(Long parkId, String channelCode) {
        return ObjectResponse.returnNotFoundIfNull(getChannelByCodeAndParkId(parkId, channelCode));
    }

    @Override
    public ObjectResponse<ParkInoutdevice> getInoutDeviceByCode(String channelCode) {
        // Searches by channel code across all parks and takes one row. A null code gives not-found
        // without a query.
        return ObjectResponse.returnNotFoundIfNull(channelCode == null ? null
                : parkInoutdeviceDao.selectLimitOne(Wrappers.<ParkInoutdevice>lambdaQuery()
                        .eq(ParkInoutdevice::getInandoutCode, channelCode)));
    }

    @Override
    public ObjectResponse<ParkInoutdevice> getInoutDeviceById(Long channelId) {
        // A null id gives not-found without a query.
        return ObjectResponse.returnNotFoundIfNull(channelId == null ? null : parkInoutdeviceDao.selectById(channelId));
    }

    /**
     * 保存开闸记录，返回记录id
     */
    @Override
    public ObjectResponse<Integer> saveOpeningRecord(OpeningDtoRequest openingDtoRequest) {
        ObjectResponse<Park> parkResponse = findByParkCode(openingDtoRequest.getParkCode());
        // An unknown park code fails with 404 and the message that the park does not exist, and
        // nothing is stored.
        if (!ObjectResponse.isSuccess(parkResponse)) {
            log.info("[开闸记录] 车场不存在, parkCode[{}]", openingDtoRequest.getParkCode());
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404.getCode(), "车场不存在");
        }
        ParkOpeningRecord record = new ParkOpeningRecord();
        // Properties are copied from the request by name. The park id is set after the copy, so
        // the resolved id is what gets stored, and the create time is always the server's current
        // time.
        BeanUtils.copyProperties(openingDtoRequest, record);
        record.setParkId(parkResponse.getData().getId());
        record.setCreateTime(new Date());
        parkOpeningRecordDao.insert(record);
        // The insert fills the generated id into the entity; a null id afterwards is reported as a
        // generic failure.
        return Objects.isNull(record.getId()) ? ObjectResponse.failed() : ObjectResponse.success(record.getId());
    }
}
