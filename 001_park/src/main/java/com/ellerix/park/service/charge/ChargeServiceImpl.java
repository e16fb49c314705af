/*
 * Reads parking charge rules and picks which park charge configuration applies to an order.
 * Park-level and region-level config lists are cached in Redis per park. Each rule kind (natural
 * day, day/night, 24-hour, 24-hour time) is cached per billing code as a detail object, assembled
 * from the main row plus its fixed-charge and duration rows through toChargeTypeDetails.
 * getParkChargeConfigByPlateColor2 tries rules in a fixed priority order: store card, defaults
 * when car info or region is missing, green-plate new-energy rules, holiday rules, blue, yellow
 * and yellow-green plate rules, region default, and finally the park default from
 * selectDefaultBill.
 */
package com.ellerix.park.service.charge;

import com.ellerix.basics.constants.RegionChargePlateTypeConsts;
import com.ellerix.basics.dao.charge.Charge24chargeDao;
import com.ellerix.basics.dao.charge.Charge24chargeSetDao;
import com.ellerix.basics.dao.charge.Charge24hourtimechargeDao;
import com.ellerix.basics.dao.charge.ChargeDaynightDao;
import com.ellerix.basics.dao.charge.ChargeDyrationDao;
import com.ellerix.basics.dao.charge.ChargeNaturaldayDao;
import com.ellerix.basics.dao.charge.ChargeOnceDao;
import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.dao.park.RegionChargeconfigDao;
import com.ellerix.basics.domain.entity.NotWorkDay;
import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.basics.domain.entity.charge.Charge24charge;
import com.ellerix.basics.domain.entity.charge.Charge24chargeSet;
import com.ellerix.basics.domain.entity.charge.Charge24hourtimecharge;
import com.ellerix.basics.domain.entity.charge.ChargeDaynight;
import com.ellerix.basics.domain.entity.charge.ChargeDuration;
import com.ellerix.basics.domain.entity.charge.ChargeNaturalday;
import com.ellerix.basics.domain.entity.charge.ChargeOnce;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.basics.service.other.NotWorkDayServiceImpl;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.domain.charge.detail.Charge24HourDetail;
import com.ellerix.cloudcenter.domain.charge.detail.Charge24HourtimeDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeDayNightDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeNaturalDayDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeTypeDetail;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.constants.PlateColorEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.storecard.StoreCardDao;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.redis.handle.RedisHandle;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 收费规则配置查询
 */
@Service
public class ChargeServiceImpl implements ChargeService {

    private static final Logger log = LoggerFactory.getLogger(ChargeServiceImpl.class);

    @Autowired
    private ParkChargeconfigDao parkChargeconfigDao;

    @Autowired
    private ChargeNaturaldayDao chargeNaturaldayDao;

    @Autowired
    private ChargeDaynightDao chargeDaynightDao;

    @Autowired
    private Charge24chargeDao charge24chargeDao;

    @Autowired
    private Charge24hourtimechargeDao charge24hourtimechargeDao;

    @Autowired
    private Charge24chargeSetDao charge24chargeSetDao;

    @Autowired
    private ChargeOnceDao chargeOnceDao;

    @Autowired
    private ChargeDyrationDao chargeDyrationDao;

    @Autowired
    private RegionChargeconfigDao regionChargeconfigDao;

    @Resource
    private RedisHandle redisHandle;

    @Autowired
    private StoreCardDao storeCardDao;

    @Autowired
    private OrderInfoDao orderInfoDao;

    @Autowired
    private OrderCarInfoDao orderCarInfoDao;

    @Autowired
    private ParkRegionDao parkRegionDao;

    @Autowired
    private NotWorkDayServiceImpl notWorkDayService;

    /**
     * Upper-case letters matched against one plate character. For green plates that is index 2,
     * and for yellow-green plates index 7. A match selects the region rule of type 7 when the
     * region's isNewEnergyDiffBill is 1.
     */
    private List<String> electricVehicle = Arrays.asList("D", "A", "B", "C", "E");

    /**
     * Letters checked after the type-7 lookup fails or does not match; a match selects the type-1
     * region rule. The two lists share no letter, so at most one of them matches a given plate.
     */
    private List<String> blendVehicle = Arrays.asList("F", "G", "H", "J", "K");

    @Override
    public ObjectResponse<List<RegionChargeconfig>> getRegionConfigs(Long parkId) {
        // The key is per park, and the supplier queries the DAO only through redisHandle, using
        // the same expiry value as every other cached lookup here. A null or empty list becomes a
        // failed response with code "404" rather than an empty success.
        String cacheKey = "charge:region:park:" + parkId;
        List<RegionChargeconfig> configs = redisHandle.cacheList(cacheKey, RegionChargeconfig.class,
                () -> regionChargeconfigDao.selectByParkId(parkId),
                604800000L);
        if (CollectionUtils.isEmpty(configs)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(configs);
    }

    @Override
    public ObjectResponse<ParkChargeconfig> getConfigsBycode(Long parkId, String billCode) {
        // Scans the cached park list in order and returns the first config whose bill type code
        // equals billCode. A failed park lookup or no match both give "404".
        ObjectResponse<List<ParkChargeconfig>> parkChargeconfigsResp = getConfigs(parkId);
        if (!ObjectResponse.isSuccess(parkChargeconfigsResp)) {
            return ObjectResponse.failed("404");
        }
        for(int i = 0; i <parkChargeconfigsResp.getData().size(); i++){
            ParkChargeconfig parkChargeconfig =  parkChargeconfigsResp.getData().get(i);
            if(parkChargeconfig.getBilltypecode().equals(billCode)){
                return ObjectResponse.success(parkChargeconfig);
            }
        }
        return ObjectResponse.failed("404");
    }

    @Override
    public ObjectResponse<List<ParkChargeconfig>> getConfigs(Long parkId) {
        // Shared by getConfigsBycode and selectDefaultBill, so the park list is cached once under
        // this key. An empty result is reported as "404", which means a success always carries at
        // least one config.
        String cacheKey = "charge:park:" + parkId;
        List<ParkChargeconfig> configs = redisHandle.cacheList(cacheKey, ParkChargeconfig.class,
                () -> parkChargeconfigDao.selectByParkId(parkId),
                604800000L);
        if (CollectionUtils.isEmpty(configs)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(configs);
    }

    @Override
    public ObjectResponse<ParkChargeconfig> selectDefaultBill(Long parkId) {

        // A failed park lookup is passed on with its own code and message instead of being
        // replaced by "404".
        ObjectResponse<List<ParkChargeconfig>> configsResp = getConfigs(parkId);
        if (!ObjectResponse.isSuccess(configsResp)) {
            return ObjectResponse.failed(configsResp.getCode(), configsResp.getMsg());
        }
        // The first config with defaultCharge 1 and status 0 wins. For example, with configs
        // [A(default 0), B(default 1, status 1), C(default 1, status 0)], C is returned.
        for(ParkChargeconfig config : configsResp.getData()){
            if (config.getDefaultCharge() == 1&&config.getStatus()==0) {
                return ObjectResponse.success(config);
            }
        }
        // When no config is both default and active, the first config of the cached list is
        // returned instead. The list is non-empty here, because getConfigs succeeds only with
        // entries.
        if (configsResp.getData() != null) {
            ParkChargeconfig parkChargeconfig = configsResp.getData().get(0);
            return ObjectResponse.success(parkChargeconfig);
        }
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
    }

    @Override
    public ObjectResponse<ChargeNaturalDayDetail> getNaturalday(String billtypecode) {
        // The cache key is per billing code. The loader returns null when no natural-day row
        // exists, and that null leads to the "404" response below.
        String cacheKey = "charge:natural:code:" + billtypecode;
        ChargeNaturalDayDetail detail = redisHandle.cacheObject(cacheKey, ChargeNaturalDayDetail.class, () -> {
            ChargeNaturalday naturalDay = chargeNaturaldayDao.selectByCode(billtypecode);
            if (naturalDay == null) {
                return null;
            }
            // 收费类型
            Map<Integer, ChargeOnce> onceMarkMap = chargeOnceDao.selectByCode(billtypecode).stream()
                    .collect(Collectors.toMap(ChargeOnce::getDayornightfeemark,
                            Function.identity(), (old, newer) -> newer));
            // Durations are grouped by dayornightfeemark. The fixed-charge map above keeps one row
            // per mark, and on duplicate marks the later row replaces the earlier one.
            Map<Integer, List<ChargeDuration>> durationMarkMap =
                    chargeDyrationDao.selectByCode(billtypecode).stream()
                            .collect(Collectors.groupingBy(ChargeDuration::getDayornightfeemark));

            ChargeNaturalDayDetail naturalDayDetail = new ChargeNaturalDayDetail();
            // Fields with matching property names are copied from the entity first. The nested
            // charge details are set afterwards, so they are not overwritten by the copy.
            BeanUtils.copyProperties(naturalDay, naturalDayDetail);
            naturalDayDetail.setWorkdayDetail(toChargeTypeDetails(onceMarkMap, durationMarkMap,
                    naturalDay.getBillmethod(), 1));
            // Mark 1 always feeds the workday detail. Mark 2 with noworkBillmethod feeds the
            // holiday detail, which is built only when isspecialdaycharge is 1. Otherwise the
            // holiday detail is left as the copy produced it.
            if (naturalDay.getIsspecialdaycharge() == 1) {
                naturalDayDetail.setHolidayDetail(toChargeTypeDetails(
                        onceMarkMap, durationMarkMap, naturalDay.getNoworkBillmethod(), 2));
            }
            return naturalDayDetail;
        }, 604800000L);
        if (detail == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(detail);
    }

    @Override
    public ObjectResponse<ChargeDayNightDetail> getDaynight(String billtypecode) {
        // Follows the same cache-and-assemble pattern as getNaturalday, keyed by billing code.
        String cacheKey = "charge:day_night:code:" + billtypecode;
        ChargeDayNightDetail detail = redisHandle.cacheObject(cacheKey, ChargeDayNightDetail.class, () -> {
            ChargeDaynight dayNight = chargeDaynightDao.selectByCode(billtypecode);
            if (dayNight == null) {
                return null;
            }
            // 收费类型
            Map<Integer, ChargeOnce> onceMarkMap = chargeOnceDao.selectByCode(billtypecode).stream()
                    .collect(Collectors.toMap(ChargeOnce::getDayornightfeemark,
                            Function.identity(), (old, newer) -> newer));
            Map<Integer, List<ChargeDuration>> durationMarkMap =
                    chargeDyrationDao.selectByCode(billtypecode).stream()
                            .collect(Collectors.groupingBy(ChargeDuration::getDayornightfeemark));

            ChargeDayNightDetail dayNightDetail = new ChargeDayNightDetail();
            BeanUtils.copyProperties(dayNight, dayNightDetail);
            // The day detail always uses mark 1 with billmethodday, and the night detail mark 2
            // with billmethodnight. Both are built even when no fixed-charge or duration rows
            // exist, in which case their inner settings stay null.
            dayNightDetail.setDailyDetail(toChargeTypeDetails(onceMarkMap, durationMarkMap,
                    dayNight.getBillmethodday(), 1));
            dayNightDetail.setNightlyDetail(toChargeTypeDetails(onceMarkMap, durationMarkMap,
                    dayNight.getBillmethodnight(), 2));
            return dayNightDetail;
        }, 604800000L);
        if (detail == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(detail);
    }

    @Override
    public ObjectResponse<Charge24HourDetail> get24Hours(String billtypecode) {
        // Unlike the other rule kinds, the 24-hour detail has no fixed-charge or duration split.
        // It attaches the set rows for the billing code directly as chargeDetails.
        String cacheKey = "charge:24hour:code:" + billtypecode;
        Charge24HourDetail detail = redisHandle.cacheObject(cacheKey, Charge24HourDetail.class, () -> {
            Charge24charge hourCharge = charge24chargeDao.selectByCode(billtypecode);
            if (hourCharge == null) {
                return null;
            }
            Charge24HourDetail hourDetail = new Charge24HourDetail();
            BeanUtils.copyProperties(hourCharge, hourDetail);
            List<Charge24chargeSet> chargeDetails = charge24chargeSetDao.selectByCode(billtypecode);

            hourDetail.setChargeDetails(chargeDetails);
            return hourDetail;
        }, 604800000L);
        if (detail == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(detail);
    }

    @Override
    public ObjectResponse<Charge24HourtimeDetail> get24Hourstime(String billtypecode) {
        // Builds a single charge type detail from mark 1 and the main row's billmethod, with no
        // second day/night or holiday part.
        String cacheKey = "charge:24hourtime:code:" + billtypecode;
        Charge24HourtimeDetail detail = redisHandle.cacheObject(cacheKey, Charge24HourtimeDetail.class, () -> {
            Charge24hourtimecharge hourtimeCharge = charge24hourtimechargeDao.selectByCode(billtypecode);
            if (hourtimeCharge == null) {
                return null;
            }
            // 收费类型
            Map<Integer, ChargeOnce> onceMarkMap = chargeOnceDao.selectByCode(billtypecode).stream()
                    .collect(Collectors.toMap(ChargeOnce::getDayornightfeemark,
                            Function.identity(), (old, newer) -> newer));
            Map<Integer, List<ChargeDuration>> durationMarkMap =
                    chargeDyrationDao.selectByCode(billtypecode).stream()
                            .collect(Collectors.groupingBy(ChargeDuration::getDayornightfeemark));

            Charge24HourtimeDetail charge24HourtimeDetail = new Charge24HourtimeDetail();
            BeanUtils.copyProperties(hourtimeCharge, charge24HourtimeDetail);
            charge24HourtimeDetail.setChargeTypeDetail(toChargeTypeDetails(onceMarkMap, durationMarkMap,
                    hourtimeCharge.getBillmethod(), 1));
            return charge24HourtimeDetail;
        }, 604800000L);
        if (detail == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(detail);
    }

    /**
     * Loads the order by its number and hands it to getParkChargeConfigByPlateColor2, which reads
     * orderNum, plateNum and parkId from the order itself.
     */
    public ParkChargeconfig getParkChargeConfigByPlateColor(Long regionId, String orderNum, String plateNum, Long parkId) {
        // 根据orderNum获取订单信息
        OrderInfo order = orderInfoDao.selectByOrderNum(orderNum);
        return this.getParkChargeConfigByPlateColor2(regionId, order);
    }

    @Override
    public ParkChargeconfig getParkChargeConfigByPlateColor2(Long regionId, OrderInfo order) {
        // These three order values drive every lookup below. Each region rule is fetched by
        // (parkId, regionId, type), and then the park config is fetched by the rule's bill type
        // code.
        String orderNum = order.getOrderNum();
        String plateNum = order.getPlateNum();
        Long parkId = order.getParkId();

        log.info("获取计费规则，参数："
            + "regionId：{}, orderNum：{}, plateNum：{}, parkId：{}", regionId, orderNum, plateNum, parkId);
        // Without a region, the park's region from selectOutByParkid is used. If the park has
        // none, regionId stays null, and the car-info check below then sends the call straight to
        // the default rules.
        if (regionId == null) {
            // 获取停车场分区信息
            ParkRegion parkRegion = parkRegionDao.selectOutByParkid(parkId);
            if(parkRegion!=null){
                regionId=parkRegion.getId();
            }
        }

        if (plateNum != null) {
            // 根据车牌获取当前停车场下面的储值卡
            StoreCard storeCard = storeCardDao.selectValidateCard(parkId, plateNum);
            if (storeCard != null && regionId != null && regionId != 0L) {
                // 如果存在储值卡，然后就根据车辆的的停车场分区id和车辆的计费类型 来获取计费方案
                RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                        6);
                if (Objects.nonNull(regionChargeconfig)) {
                    ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(
                            parkId,
                            regionChargeconfig.getBilltypecode());

                    if (Objects.nonNull(parkChargeconfig)) {
                        log.info("使用储值卡车计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                        return parkChargeconfig;
                    }
                }
            }
        }

        // 若是为空则使用停车场默认计费方案.
        OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderNum);
        // With no car info, or no usable region, plate colour cannot be used. The type-0 region
        // rule is tried when a region is known, and otherwise the park default is used. The result
        // is getData(), so a failed selectDefaultBill yields null.
        if (carInfo == null || regionId == null || regionId == 0L) {
            if (regionId != null && regionId != 0L) {
                RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                        0);
                if (Objects.nonNull(regionChargeconfig)) {
                    ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                            regionChargeconfig.getBilltypecode());
                    if (Objects.nonNull(parkChargeconfig)) {
                        log.info("使用区域默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                        return parkChargeconfig;
                    }
                }
            }
            ObjectResponse<ParkChargeconfig> parkChargeconfig = selectDefaultBill(parkId);
            log.info("使用车场默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
            return parkChargeconfig.getData();
        }

        // 获取计费方案.
        String plateColor = carInfo.getPlateColor();

        // At this point regionId is non-null and non-zero, so getParkRegion can be called. It
        // throws when the region row is missing, instead of falling back.
        if (PlateColorEnum.GREEN.getDesc().equals(plateColor)) {
            // 获取区域表信息. isNewEnergyDiffBill字段： 区分是否新能源和油电混合计费方案
            ParkRegion region = getParkRegion(regionId);

            // 获取新能源不区分油电混合计费计费方案
            if (region.getIsNewEnergyDiffBill() == 0) {
                // When the region does not distinguish kinds, every green plate uses the type-1
                // rule. If that rule or its park config is missing, selection falls through to the
                // holiday and default rules.
                RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                        1);
                if (Objects.nonNull(regionChargeconfig)) {
                    ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                            regionChargeconfig.getBilltypecode());
                    if (Objects.nonNull(parkChargeconfig)) {
                        log.info("不区分油电混合使用新能源车计费规则, orderNum: {}, parkChargeConfig: {}",
                                orderNum, parkChargeconfig);
                        return parkChargeconfig;
                    }
                }
            }

            // 区分是新能源还是油车
            if (region.getIsNewEnergyDiffBill() == 1 && StringUtils.isNotBlank(plateNum)) {
                // For example, a plate whose third character is "d" gives "D", which is in
                // electricVehicle and selects type 7. A plate of two characters or fewer gives "",
                // which matches neither list.
                String letter = StringUtils.substring(plateNum, 2, 3).toUpperCase();
                //获取新能源(纯电动)车计费方案
                if (electricVehicle.contains(letter)) {
                    RegionChargeconfig regionChargeconfig =
                            regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                                    7);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig =
                                parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                                        regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("区分油电混合使用新能源(纯电动)车计费规则, orderNum: {}, parkChargeConfig: {}",
                                    orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }
                    }
                }
                // 获取新能源不区分油电混合计费计费方案
                if (blendVehicle.contains(letter)) {
                    // Reached also after a failed type-7 lookup, but since the lists are disjoint,
                    // that letter never matches here. Such a plate continues to the holiday check.
                    RegionChargeconfig regionChargeconfig =
                            regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                                    1);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig =
                                parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                                        regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("区分油电混使用新能源车(油电混合)计费规则, orderNum: {}, parkChargeConfig: {}",
                                    orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }

                    }
                }
            }
        }
        // 节假日计费方案
        LocalDateTime date = DateUtils.toLocalDateTimeOfSecond(order.getEnterTime()).toLocalDate().atStartOfDay();
        // 查询该天是否是节假日/周末 判断车辆进入时间属于哪一天
        NotWorkDay holiday = notWorkDayService.lambdaQuery()
                .eq(NotWorkDay::getYmd, date)
                .in(NotWorkDay::getDateType, NotWorkDay.DATE_TYPE_HOLIDAY, NotWorkDay.DATE_TYPE_WEEKEND)
                .last("limit 1")
                .one();
        // The date checked is the start of the day of the order's entry time, so an order entering
        // late on a weekday and leaving on a holiday is not charged by holiday rules. A row of
        // holiday or weekend type for that day enables this block.
        if (holiday != null) {
            boolean hasHolsGreen = false;
            // For green plates, hasHolsGreen is true once a green holiday rule exists with
            // holidayType 1. It is used when it includes weekends or the day is a holiday. For
            // example, on a weekend day with isIncludeWeekends 0, hasHolsGreen is true but the
            // rule is not used, and the general holiday rule below is skipped too.
            if (PlateColorEnum.GREEN.getDesc().equals(plateColor)) {
                RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                        RegionChargePlateTypeConsts.HOLS_GREEN_PLATE);
                hasHolsGreen = regionChargeconfig != null && NumberUtils.toPrimitive(regionChargeconfig.getHolidayType()) == 1;
                // 判断有没有开启使用节假日新能源计费方案
                if (hasHolsGreen && (regionChargeconfig.getIsIncludeWeekends() == 1 || NotWorkDay.DATE_TYPE_HOLIDAY.equals(holiday.getDateType()))) {
                    ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId, regionChargeconfig.getBilltypecode());
                    if (parkChargeconfig != null) {
                        log.info("使用节假日新能源计费规则|{}|{}", orderNum, parkChargeconfig);
                        return parkChargeconfig;
                    }
                }
            }
            // 只取节假日计费规则
            if (!hasHolsGreen) {
                // The general holiday rule has the same conditions: holidayType 1, and weekends
                // included or a true holiday. Only non-green plates, or green plates without an
                // enabled green holiday rule, reach it.
                RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, RegionChargePlateTypeConsts.HOLIDAY);
                if (regionChargeconfig != null && NumberUtils.toPrimitive(regionChargeconfig.getHolidayType()) == 1 &&
                        (regionChargeconfig.getIsIncludeWeekends() == 1 || NotWorkDay.DATE_TYPE_HOLIDAY.equals(holiday.getDateType()))) {

                    ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                            regionChargeconfig.getBilltypecode());

                    if (parkChargeconfig != null) {
                        log.info("使用节假日计费规则|{}|{}", orderNum, parkChargeconfig);
                        return parkChargeconfig;
                    }
                }
            }
        }


        // 蓝牌
        if (PlateColorEnum.BULE.getDesc().equals(plateColor)) {
            // Blue plates use the type-3 region rule. If it or its park config is missing,
            // selection goes on to the region default.
            RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                    3);
            if (Objects.nonNull(regionChargeconfig)) {
                ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                        regionChargeconfig.getBilltypecode());
                if (Objects.nonNull(parkChargeconfig)) {
                    log.info("使用蓝牌车计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                    return parkChargeconfig;
                }
            }
        }
        // 黄牌
        if (PlateColorEnum.YELLOW.getDesc().equals(plateColor)) {
            // Yellow plates use the type-4 region rule, with the same fallback as blue plates.
            RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                    4);
            if (Objects.nonNull(regionChargeconfig)) {
                ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                        regionChargeconfig.getBilltypecode());
                if (Objects.nonNull(parkChargeconfig)) {
                    log.info("使用黄牌车计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                    return parkChargeconfig;
                }
            }
        }

        // 大型新能源汽车
        if (PlateColorEnum.YELLOW_GREEN.getDesc().equals(plateColor)) {
            // 获取区域表信息. isNewEnergyDiffBill字段： 0为不区分, 1区分
            ParkRegion region = getParkRegion(regionId);

            // Yellow-green plates follow the same type-1 and type-7 choice as green plates,
            // including a throw when the region row is missing. They have no separate holiday
            // rule, so the holiday block treats them like any non-green plate.
            if (region.getIsNewEnergyDiffBill() == 0) {
                RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                        1);
                if (Objects.nonNull(regionChargeconfig)) {
                    ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                            regionChargeconfig.getBilltypecode());
                    if (Objects.nonNull(parkChargeconfig)) {
                        log.info("不区分油电混合使用大型新能源汽车计费规则, orderNum: {}, parkChargeConfig: {}",
                                orderNum, parkChargeconfig);
                        return parkChargeconfig;
                    }
                }
            }

            if (region.getIsNewEnergyDiffBill() == 1 && StringUtils.isNotBlank(plateNum)) {
                // For yellow-green plates the type letter is read at index 7 rather than 2; a
                // plate shorter than eight characters yields an empty string, which matches neither
                // list, so no new-energy rule is chosen here.
                String letter = StringUtils.substring(plateNum, 7, 8).toUpperCase();
                // The type-7 rule is tried first. On a miss, a letter from electricVehicle cannot
                // match blendVehicle, so the plate falls through to the region default.
                if (electricVehicle.contains(letter)) {
                    RegionChargeconfig regionChargeconfig =
                            regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                                    7);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig =
                                parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                                        regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("区分油电混合使用大型新能源汽车(纯电动)车计费规则, orderNum: {}, parkChargeConfig: {}",
                                    orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }
                    }
                }

                // Letters of the second list reuse the same type-1 rule that applies when the
                // region does not distinguish kinds.
                if (blendVehicle.contains(letter)) {
                    RegionChargeconfig regionChargeconfig =
                            regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                                    1);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig =
                                parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                                        regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("区分油电混使用大型新能源汽车(油电混合)计费规则, orderNum: {}, parkChargeConfig: {}",
                                    orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }

                    }
                }
            }
        }

        // 默认的
        RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId,
                0);
        // Last region-level fallback: the type-0 rule for this park and region, used by every
        // plate colour whose specific rule was absent or unmatched.
        if (Objects.nonNull(regionChargeconfig)) {
            ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId,
                    regionChargeconfig.getBilltypecode());
            if (Objects.nonNull(parkChargeconfig)) {
                log.info("使用区域默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                return parkChargeconfig;
            }
        }

        // 停车场默认计费方案.
        ObjectResponse<ParkChargeconfig> parkChargeconfig = selectDefaultBill(parkId);
        // Final fallback to the park default. When the park has no configs at all, getData() is
        // null and the caller receives null.
        log.info("使用车场默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
        return parkChargeconfig.getData();
    }

    @Override
    public ParkChargeconfig getParkChargeConfigById(Integer id) {
        // Plain primary-key read with no cache, so it reflects the database even when the cached
        // park list is stale.
        return parkChargeconfigDao.selectByPrimaryKey(id);
    }

    /**
     * 查询方案 包括删除的
     *
     * @param parkId   停车场Id
     * @param billCode 方案编码
     * @return ParkChargeconfig
     */
    @Override
    public ObjectResponse<ParkChargeconfig> getConfigsBycodeWithoutDelFlag(Long parkId, String billCode) {
        // A null row is turned into a not-found response by returnNotFoundIfNull. This read
        // bypasses the Redis cache used by getConfigsBycode.
        ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCodeWithoutDelFlag(parkId, billCode);
        return ObjectResponse.returnNotFoundIfNull(parkChargeconfig);
    }

    /**
     * A missing region throws ResponseBodyException with code "1000" instead of returning null. A
     * null isNewEnergyDiffBill is set to 0 on the returned object, so callers can compare it with
     * == 0 and == 1 without unboxing null, and treat the region as not distinguishing kinds.
     */
    public ParkRegion getParkRegion(Long regionId) {

        ParkRegion region = parkRegionDao.selectById(regionId);
        if(region == null) {
            throw new ResponseBodyException("1000", "停车场分区获取失败");
        }
        if (region.getIsNewEnergyDiffBill() == null) {
            region.setIsNewEnergyDiffBill(0);
        }

        return region;

    }

    /**
     * The flag selects the dayornightfeemark to read: 1 for workday, day or 24-hour-time parts,
     * and 2 for holiday or night parts. A billMethod of 1 uses one fixed-charge row, and any other
     * value is treated as period/overtime durations.
     */
    private ChargeTypeDetail toChargeTypeDetails(Map<Integer, ChargeOnce> onceMarkMap,
                                                        Map<Integer, List<ChargeDuration>> durationMarkMap,
                                                        int billMethod, int flag) {
        ChargeTypeDetail typeDetail = new ChargeTypeDetail();
        typeDetail.setChargeType(billMethod);
        // 定额收费
        if (billMethod == 1) {
            // 按 dayornightfeemark 取定额收费设置
            typeDetail.setOnce(onceMarkMap.get(flag));
        } else { // 按时段、超时段
            // With no durations for the flag, periodDurations stays unset rather than becoming an
            // empty list.
            List<ChargeDuration> durations = durationMarkMap.get(flag);
            if (CollectionUtils.isNotEmpty(durations)) {
                typeDetail.setPeriodDurations(new ArrayList<>(durations.size()));
                for (ChargeDuration duration : durations) {
                    // A row with isOverTimeSet 1 becomes the single overtime duration, and a later
                    // such row replaces an earlier one. All other rows keep their query order in
                    // periodDurations. For example, rows [P1, O, P2] give duration O and periods
                    // [P1, P2].
                    if (duration.getIsOverTimeSet() == 1) {
                        typeDetail.setDuration(duration);
                    } else {
                        typeDetail.getPeriodDurations().add(duration);
                    }
                }
            }
        }
        return typeDetail;
    }
}
