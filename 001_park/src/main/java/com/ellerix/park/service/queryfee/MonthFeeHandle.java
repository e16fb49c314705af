/*
 * Decides how a parking stay is billed when its plate has a month card, valid or timed out, and
 * turns that decision into fee segments. getMonthTypeDto classifies the stay against the card
 * dates and marks AB cards and B cars. The five placements are: whole stay covered, card starting
 * inside the stay, a gap between an expired card and a renewal, expiry inside the stay, or both
 * card start and expiry inside it. getMonthFeeParam and getMonthFeeParamOutArea then pick
 * noDiffWorkday, diffWorkday or outAreaDiffWorkday, which add ExtraComputeFeePara segments to the
 * caller's BaseFeeParamHolder. They return a MonthFeeDto that either marks the stay free
 * (isMonthRet true) or carries the adjusted window and cs split values. Workday rules rely on
 * getParkTimeDetail, which walks the stay one calendar day at a time at a fixed UTC+8 offset and
 * checks each day against the non-workday list.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.dao.park.RegionChargeconfigDao;
import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.park.service.queryfee.BaseFeeParamHolder;
import com.ellerix.basics.service.other.NotWorkDayService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.dao.monthcar.MonthProductDao;
import com.ellerix.fee.dao.monthcar.MonthRegionDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.dao.OrderTagsDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.order.domain.entity.OrderTags;
import com.ellerix.park.service.monthcar.MonthCarServiceBase;
import com.ellerix.park.service.monthcar.impl.MonthCarServiceImpl;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * Spring component in refresh scope, so monthCardExpireDays is bound from configuration and
 * re-read when the context is refreshed. Apart from that value and the injected DAOs and services
 * it keeps no state: every call passes its data in parameters and writes fee segments into the
 * caller's BaseFeeParamHolder.
 */
@Component
@RefreshScope
public class MonthFeeHandle {

    private static final Logger log = LoggerFactory.getLogger(MonthFeeHandle.class);

    /**
     * Card lookup by park, plate, region and status. VALID_CARD fetches the current card and
     * TIMEOUT_CARD a timed-out one; getMonthTypeDto and getMonthInfo both ask for the valid card
     * first and only then for the timed-out one.
     */
    @Autowired
    private MonthCarServiceImpl monthCarService;

    /**
     * Loads the product a card was sold under. Its cardType (1 is a month card, any other value
     * takes the cs card branches), diffWorkday and notWorkdayCharge decide which fee path and
     * which workday rules apply.
     */
    @Autowired
    private MonthProductDao monthProductDao;
    
    /**
     * Returns the plates bound to a card. The count is compared with the card's plotCount to
     * detect an AB card, and the list also filters the exit counts in getAlreadyExitOrders.
     */
    @Resource
    private MonthPlateDao monthPlateDao;

    /**
     * Only used to look up a tag of kind 1 on the order in its region; such a tag makes a
     * temporary-plate order on an AB card a B car.
     */
    @Autowired
    private OrderTagsDao orderTagsDao;

    /**
     * Counts exits of the bound plates since the card start, park-wide or per region, to tell
     * whether the spaces of an AB card are already used.
     */
    @Autowired
    private OrderInfoDao orderInfoDao;
    
    /**
     * Counts exit records of son orders in a region; added to the order count when a card is
     * limited to specific regions.
     */
    @Autowired
    private OrderSonInfoDao orderSonInfoDao;
    
    /**
     * Regions a card is valid in; a row with region 0 makes getAlreadyExitOrders count park-wide.
     */
    @Autowired
    private MonthRegionDao monthRegionDao;
    
    /**
     * Supplies the list of non-workdays for a year as strings; both day walks test each day's
     * FORMATTER string against it with contains.
     */
    @Autowired
    private NotWorkDayService notWorkDayService;

    /**
     * Region-level charge rule lookup by park, region and rule type (5 for month cards, 8 for cs
     * cards) used in queryMonthBillId.
     */
    @Autowired
    private RegionChargeconfigDao regionChargeconfigDao;
    
    /**
     * Resolves an exit channel code to its device when the order carries no region.
     */
    @Autowired
    private ParkService parkService;
    
    /**
     * Maps a region rule's bill type code to the park charge config whose id becomes the month
     * bill id.
     */
    @Autowired
    private ParkChargeconfigDao parkChargeconfigDao;

    /**
     * Supplies the park's outer region, the last fallback for the region in queryMonthBillId.
     */
    @Autowired
    private ParkRegionDao parkRegionDao;

    /**
     * 月卡过期后N天内仍使用月卡计费规则
     */
    @Value("${monthcard.expire.days:999}")
    private Integer monthCardExpireDays;

    /**
     * Status passed to findMonthInfo when getMonthTypeDto fetches the timed-out card.
     */
    private static final Integer TIMEOUT_CARD = 4;
    
    /**
     * Month handling for the outer area of a multi-area park. The card is classified with
     * multipleAreaType 2, and any match goes to noDiffWorkday with multipleAreaType 1 whatever the
     * product's diffWorkday flag. Returns null when no card of either status matched; otherwise
     * the holder is flagged as a month car fee before the split.
     */
    public MonthFeeDto getMonthFeeParamOutArea(BaseFeeParamHolder feeParamHolder, Long parkId, OrderInfo orderInfo, long startTime,
            long endTime, ParkConfig parkConfig, OrderSonInfo innerOrderSonInfo) {
        Long regionId = orderInfo.getRegionId();
        MonthFeeDto monthFeeDto = null;
        MonthTypeDto monthTypeDto = getMonthTypeDto(parkId, orderInfo, startTime, endTime, parkConfig, regionId, 2);
        // Any non-null type counts as a month card order, TIMEOUT included, so a plainly timed-out
        // card still reaches the bill id lookup.
        if (monthTypeDto.getMonthTypeEnum() != null) {
            log.info("月卡判断结果[{}]", monthTypeDto);
            feeParamHolder.setMonthCarFee(true);
            // The valid card wins; the timed-out card is reported only when no valid card was
            // found.
            MonthInfo monthInfoRet = monthTypeDto.getCurrMonthInfo() != null ? monthTypeDto.getCurrMonthInfo() : monthTypeDto.getTimedOutMonthInfo();
            monthFeeDto = noDiffWorkday(feeParamHolder, orderInfo, parkConfig, startTime, endTime, monthTypeDto, monthInfoRet, 1);
        }
        return monthFeeDto;
    }

    /**
     * Main entry: classifies the stay, flags the holder, then routes to one of three splitters.
     * Products with diffWorkday 1 go to outAreaDiffWorkday for multi-area type 1 with a real inner
     * visit, else to diffWorkday; every other product goes to noDiffWorkday. A null result means
     * the order is not a month card order.
     */
    public MonthFeeDto getMonthFeeParam(BaseFeeParamHolder feeParamHolder, Long parkId, OrderInfo orderInfo, long startTime,
            long endTime, ParkConfig parkConfig, int multipleAreaType) {
        Long regionId = orderInfo.getRegionId();
        MonthTypeDto monthTypeDto = getMonthTypeDto(parkId, orderInfo, startTime, endTime, parkConfig, regionId, multipleAreaType);
        if (monthTypeDto.getMonthTypeEnum() != null) {
            log.info("月卡判断结果[{}]", monthTypeDto);
            feeParamHolder.setMonthCarFee(true);
            MonthInfo monthInfoRet = monthTypeDto.getCurrMonthInfo() != null ? monthTypeDto.getCurrMonthInfo() : monthTypeDto.getTimedOutMonthInfo();
            // The DTO copied diffWorkday from whichever product matched, current or timed out, so
            // a null flag or any value but 1 takes the merged path.
            if (Integer.valueOf(1).equals(monthTypeDto.getDiffWorkday())) {
                // 非工作日不合并计费
                OrderSonInfo innerOrderSonInfo = feeParamHolder.getInnerOrderSonInfo();
                // Guards the inner-area path: the son order must exist, have both times and a
                // non-zero inner stay, because outAreaDiffWorkday unboxes both times and cuts the
                // outer time around them.
                if (Integer.valueOf(1).equals(multipleAreaType)
                        && innerOrderSonInfo != null
                        && innerOrderSonInfo.getEnterTime() != null
                        && innerOrderSonInfo.getExitTime() != null
                        && !innerOrderSonInfo.getEnterTime().equals(innerOrderSonInfo.getExitTime())) {
                    return outAreaDiffWorkday(feeParamHolder, orderInfo, parkConfig, startTime, endTime, monthTypeDto, monthInfoRet);
                } else {
                    return diffWorkday(feeParamHolder, orderInfo, parkConfig, startTime, endTime, monthTypeDto, monthInfoRet);
                }
            } else {
                // 非工作日合并计费
                return noDiffWorkday(feeParamHolder, orderInfo, parkConfig, startTime, endTime, monthTypeDto, monthInfoRet, multipleAreaType);
            }
        }
        // No card found, or a valid card whose dates neither cover the stay nor start inside it.
        return null;
    }

    /**
     * Path for products that bill workdays and non-workdays alike. Each case either returns a free
     * result, narrows the temp window newStartTime..newEndTime for a month card, or sets cs fields
     * for a cs card (csFeeType 1 card first then temp, 2 temp first then card). Cases needing two
     * windows put them in currFeeParaList instead. Afterwards the bill id is resolved and, if
     * found, cs windows are split into card and temp pieces.
     */
    private MonthFeeDto noDiffWorkday(BaseFeeParamHolder feeParamHolder, OrderInfo orderInfo, ParkConfig parkConfig, long startTime, long endTime, MonthTypeDto monthTypeDto, MonthInfo monthInfoRet, int multipleAreaType) {
        // Pieces stay local until the end so splitExtraComputeFeePara can tag and split them
        // before the holder sees them.
        List<BaseFeeParamHolder.ExtraComputeFeePara> currFeeParaList = new ArrayList<>();
        Long csSwitchTime = null;
        // 是否需要算月卡，false是算临时车，true是算月卡
        boolean isCsMonthCarFee = false;
        // 0-不需要分,1-月卡在前临时在后,2-临时在前月卡在后
        int csFeeType = 0;
        // 修改后的月卡开始时间，需要计算月卡费用才赋值
        String csStartTime = null;
        // 修改后的月卡结束时间，需要计算月卡费用才赋值
        String csEndTime = null;
        // The temp window starts as the whole stay; the month card cases below narrow one side of
        // it.
        long newStartTime = startTime;
        long newEndTime = endTime;
        // TIMEOUT falls through to default: nothing is narrowed, and only the bill id lookup after
        // the switch changes the result.
        switch (monthTypeDto.getMonthTypeEnum()) {
            // Whole stay covered: by the valid card, by a renewal with a gap of at most one day,
            // or by a timed-out card inside the park's grace days.
            case FULL_MONTH:
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // 如果是AB车，且在AB车的范围内，并且没有AB车标记，那么是正常的月卡车
                    // 如果是AB车且为B类车，月卡车正常计费，临时车部分不用计费
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            // A B car (abCarType not 1) with a switch time pays as a temp car only
                            // up to the switch; a B car without a switch keeps the whole stay as
                            // its temp window.
                            newEndTime = orderInfo.getSwitchTime();
                        }
                    } else {
                        // An A car, or a card that is not AB, fully covering the stay pays
                        // nothing.
                        return MonthFeeDto.builder()
                                .isMonthRet(true)
                                .monthInfo(monthInfoRet)
                                .build();
                    }
                } else {
                    MonthProduct monthProduct = monthTypeDto.getCurrMonthProduct();
                    if (monthProduct == null) {
                        // A grace-period FULL_MONTH only fills the timed-out product, so fall back
                        // to it.
                        monthProduct = monthTypeDto.getTimedOutMonthProduct();
                    }
                    // 如果是AB车，且在AB车的范围内，并且没有AB车标记，那么是正常的月卡车
                    // 如果是AB车且为B类车，月卡车正常计费，临时车部分需要计费
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            // B car with a switch on a cs card: temp before the switch, cs card
                            // after, encoded as csFeeType 2 for the later split.
                            isCsMonthCarFee = true;
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                            csSwitchTime = orderInfo.getSwitchTime();
                            csFeeType = 2;
                        }
                    } else {
                        // Otherwise the whole stay is priced as cs, with the product's start and
                        // end passed on as strings and no split.
                        isCsMonthCarFee = true;
                        csStartTime = monthProduct.getStartTime().toString();
                        csEndTime = monthProduct.getEndTime().toString();
                    }
                }
                break;
            // The card started after entry. inParkRenewType 1 bills the time before the card
            // start; 2 waives it.
            case IN_PARK_START:
                MonthInfo monthInfo = monthTypeDto.getCurrMonthInfo();
                // 场内办月卡：1正常计算,2不计算
                int inParkRenewType = NumberUtils.toPrimitive(parkConfig.getInparkRenewType(), 1);
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // 判断是否是B车
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            newEndTime = orderInfo.getSwitchTime();
                        }
                    } else {
                        // The temp window ends at the card start, converted from milliseconds to
                        // seconds. Example: entry 1000 and card start 4600 leave a temp window
                        // 1000..4600, the rest falling on the card.
                        if (inParkRenewType == 1) { // 正常计算
                            // 算到月卡生效时间
                            newEndTime = monthInfo.getStartTime().getTime() / 1000;
                        } else {
                            log.info("场内办月卡，临时车部分不收费，车牌号：{}", orderInfo.getPlateNum());
                            // Pre-card time waived, so a month card stay costs nothing.
                            return MonthFeeDto.builder()
                                    .isMonthRet(true)
                                    .monthInfo(monthInfoRet)
                                    .build();
                        }
                    }
                } else {
                    // Current product; when this type came from a grace-period timed-out card,
                    // getMonthTypeDto copied the timed-out product into this slot.
                    MonthProduct monthProduct = monthTypeDto.getCurrMonthProduct();
                    // 判断是否是B车
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            // B car with a switch: split at the switch, temp first.
                            isCsMonthCarFee = true;
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                            csSwitchTime = orderInfo.getSwitchTime();
                            csFeeType = 2;
                        }
                    } else {
                        if (inParkRenewType == 1) { // 正常计算
                            // csFeeType 2 with the card start as the switch point: temp before the
                            // card began, cs card after.
                            isCsMonthCarFee = true;
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                            csSwitchTime = monthInfo.getStartTime().getTime() / 1000;
                            csFeeType = 2;
                        } else {
                            // Pre-card time waived: the whole stay, time before the card start
                            // included, is priced as cs.
                            isCsMonthCarFee = true;
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                        }
                    }
                }
                break;
            // An old card expired during the stay and a new card started later in it, more than
            // one day apart, leaving an uncovered gap.
            case TEMP_MIDDLE:
                MonthInfo currMonthInfo = monthTypeDto.getCurrMonthInfo();
                MonthInfo timeoutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                // Park setting, default 1: 1 bills the gap between the two cards, 2 waives it.
                int timeoutRenewType = NumberUtils.toPrimitive(parkConfig.getTimeoutRenewType(), 1);
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // 判断是否是B车
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            // B car with a switch: temp up to the switch; the gap is not treated
                            // on its own.
                            newEndTime = orderInfo.getSwitchTime();
                        }
                    } else {
                        // Gap billed: the temp window becomes exactly the gap. completeConvert
                        // moves the stored expiry day to its last second and +1 gives the next
                        // midnight; example: expiry stored as 86400 gives 172800 as the first
                        // uncovered second, and the new card start closes the window.
                        if (timeoutRenewType == 1) { // 过期后继续续费
                            // 计费从过期到办月卡
                            newStartTime = completeConvert(timeoutMonthInfo.getEndTime()) + 1;
                            newEndTime = currMonthInfo.getStartTime().getTime() / 1000;
                        } else {
                            log.info("场内过期后再续费，中间有临时车空档期不收费，车牌号：{}", orderInfo.getPlateNum());
                            // Gap waived: the month card stay costs nothing.
                            return MonthFeeDto.builder()
                                    .isMonthRet(true)
                                    .monthInfo(monthInfoRet)
                                    .build();
                        }
                    }
                } else {
                    // Both halves use the current product; the timed-out product only matters on
                    // the workday paths.
                    MonthProduct monthProduct = monthTypeDto.getCurrMonthProduct();
                    // 判断是否是B车
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            // B car with a switch: split at the switch, temp first.
                            isCsMonthCarFee = true;
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                            csSwitchTime = orderInfo.getSwitchTime();
                            csFeeType = 2;
                        }
                    } else {
                        if (timeoutRenewType == 1) { // 过期后继续续费
                            // Gap billed for a cs card: two pieces, both priced as cs, the second
                            // split at the new card start so the gap turns into a temp piece.
                            isCsMonthCarFee = true;
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                            // 分两次算
                            // 1.一分为2，第一截到中间
                            long newStartTime2 = completeConvert(timeoutMonthInfo.getEndTime()) + 1;
                            // Example: entry 0, first uncovered second 86400, new card start
                            // 200000, exit 300000 give cs 0..86400 and 86400..300000, which the
                            // split turns into cs 200000..300000 plus temp 86400..200000.
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(startTime)
                                    .endTime(newStartTime2)
                                    .isCsMonthCarFee(true)
                                    .csStartTime(monthProduct.getStartTime().toString())
                                    .csEndTime(monthProduct.getEndTime().toString())
                                    .build();
                            currFeeParaList.add(feePara);
                            // 2.一分为2，第二截从中间到离场
                            BaseFeeParamHolder.ExtraComputeFeePara feePara2 = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(newStartTime2)
                                    .endTime(endTime)
                                    .isCsMonthCarFee(true)
                                    .csStartTime(monthProduct.getStartTime().toString())
                                    .csEndTime(monthProduct.getEndTime().toString())
                                    .csSwitchTime(currMonthInfo.getStartTime().getTime() / 1000)
                                    .csFeeType(2)
                                    .build();
                            currFeeParaList.add(feePara2);
                        } else {
                            // 全部一块算
                            isCsMonthCarFee = true;
                            // Gap waived: one cs window over the whole stay.
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                        }
                    }
                }
                break;
            // The only card expired during the stay and no later card exists.
            case TIMEOUT_IN_PARK:
                // For a month card the temp window starts at the first second after expiry and
                // runs to exit; for a B car with a switch it keeps the entry as start and ends at
                // the switch instead.
                MonthInfo timedOutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // 判断是否是B车
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            // B car with a switch: temp up to the switch.
                            newEndTime = orderInfo.getSwitchTime();
                        }
                    } else {
                        // 计费从月卡过期到离场
                        newStartTime = completeConvert(timedOutMonthInfo.getEndTime()) + 1;
                    }
                } else {
                    // Timed-out product, since no current card exists in this case.
                    MonthProduct monthProduct = monthTypeDto.getTimedOutMonthProduct();
                    // 判断是否是B车
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() != 1) {
                        // 如果是B车，本次出场有可能换AB车
                        if (orderInfo.getSwitchTime() != null) {
                            isCsMonthCarFee = true;
                            csStartTime = monthProduct.getStartTime().toString();
                            csEndTime = monthProduct.getEndTime().toString();
                            // 一分为2，1入场到过期
                            long newEndTime2 = completeConvert(timedOutMonthInfo.getEndTime()) + 1;
                            // B car with a switch: the card part, entry to the first uncovered
                            // second, is cs split at the switch with temp first, followed by a
                            // plain temp piece from expiry to exit.
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .isCsMonthCarFee(true)
                                    .startTime(startTime)
                                    .endTime(newEndTime2)
                                    .csStartTime(monthProduct.getStartTime().toString())
                                    .csEndTime(monthProduct.getEndTime().toString())
                                    .csSwitchTime(orderInfo.getSwitchTime())
                                    .csFeeType(2)
                                    .build();
                            currFeeParaList.add(feePara);
                            // 一分为2，2过期到离场
                            BaseFeeParamHolder.ExtraComputeFeePara feePara2 = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(newEndTime2)
                                    .endTime(endTime)
                                    .build();
                            currFeeParaList.add(feePara2);
                        }
                    } else {
                        // cs card that is not a B car: csFeeType 1, card first then temp. The
                        // split point is the expiry day's last second itself, without the +1 used
                        // for the temp pieces elsewhere.
                        isCsMonthCarFee = true;
                        csStartTime = monthProduct.getStartTime().toString();
                        csEndTime = monthProduct.getEndTime().toString();
                        // 月卡在前，临时在后
                        csSwitchTime = completeConvert(timedOutMonthInfo.getEndTime());
                        csFeeType = 1;
                    }
                }
                break;
            // Only a timed-out card exists and both its start and its expiry fall inside the stay:
            // time before the card, card time, then time after expiry.
            case MONTH_MIDDLE:
                MonthInfo timedOutMonthInfo2 = monthTypeDto.getTimedOutMonthInfo();
                // newStartTime2 is the first second after expiry, where the tail starts, and
                // newEndTime2 the card start in seconds, where the head ends.
                long newStartTime2 = completeConvert(timedOutMonthInfo2.getEndTime()) + 1;
                long newEndTime2 = timedOutMonthInfo2.getStartTime().getTime() / 1000;
                // 场内办月卡：1正常计算,2不计算
                int inParkRenewType2 = NumberUtils.toPrimitive(parkConfig.getInparkRenewType(), 1);
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // 如果是AB车，且在AB车的范围内，并且没有AB车标记，那么是正常的月卡车
                    // 如果是AB车且为B类车，临时车部分需要计费，月卡车正常计费
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() == 2 && orderInfo.getSwitchTime() != null) {
                        // 取出场切换AB车的时间
                        if (inParkRenewType2 == 1) {
                            // B car with a switch and pre-card time billed: one temp piece from
                            // entry to the switch.
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(startTime)
                                    .endTime(orderInfo.getSwitchTime())
                                    .build();
                            currFeeParaList.add(feePara);
                            log.info("计费从入场到AB车切换时间的时间段, {}, {}", startTime, newEndTime2);
                        } else {
                            // Pre-card time waived: the temp piece runs from the card start to the
                            // switch.
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(newEndTime2)
                                    .endTime(orderInfo.getSwitchTime())
                                    .build();
                            currFeeParaList.add(feePara);
                            log.info("计费从月卡生效时间到AB车切换时间的时间段, {}, {}", startTime, newEndTime2);
                        }
                    } else {
                        // Month card that is not a B car: entry to card start is billed as temp
                        // when pre-card time is billed; when waived nothing is added before the
                        // tail.
                        if (inParkRenewType2 == 1) {
                            // 先计算从入场到月卡生效时间的临时车部分
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(startTime)
                                    .endTime(newEndTime2)
                                    .build();
                            currFeeParaList.add(feePara);
                            log.info("计费从入场到月卡生效时间的时间段, {}, {}", startTime, newEndTime2);
                        }
                    }
                } else {
                    // cs card: the head window starts at entry, or at the card start when pre-card
                    // time is waived; this value is also returned as newStartTime.
                    MonthProduct monthProduct = monthTypeDto.getTimedOutMonthProduct();
                    if (inParkRenewType2 == 2) {
                        newStartTime = newEndTime2;
                    } else {
                        newStartTime = startTime;
                    }
                    // 判断是否是B车
                    if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() == 2 && orderInfo.getSwitchTime() != null) {
                        // 先计算从入场到错时月卡AB车切换时间的时间段，是一个月卡
                        long switchTime = orderInfo.getSwitchTime();
                        // B car with a switch: cs window up to the first uncovered second, split
                        // at the switch with temp first.
                        BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                .isCsMonthCarFee(true)
                                .startTime(newStartTime)
                                .endTime(newStartTime2)
                                .csStartTime(monthProduct.getStartTime().toString())
                                .csEndTime(monthProduct.getEndTime().toString())
                                .csSwitchTime(switchTime)
                                .csFeeType(2)
                                .build();
                        currFeeParaList.add(feePara);
                        log.info("计费从入场到错时月卡AB车切换时间的时间段, {}, {}, {}", newStartTime, newStartTime2, switchTime);
                    } else {
                        // Pre-card time billed: cs window from entry to the first uncovered
                        // second, split at the card start so the pre-card time becomes temp.
                        if (inParkRenewType2 == 1) {
                            // 先计算从入场到错时月卡结束的时间段，是一个月卡
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .isCsMonthCarFee(true)
                                    .startTime(startTime)
                                    .endTime(newStartTime2)
                                    .csStartTime(monthProduct.getStartTime().toString())
                                    .csEndTime(monthProduct.getEndTime().toString())
                                    .csSwitchTime(newEndTime2)
                                    .csFeeType(2)
                                    .build();
                            currFeeParaList.add(feePara);
                            log.info("计费从入场到错时月卡结束的时间段, {}, {}, {}", startTime, newStartTime2, newEndTime2);
                        } else {
                            // 先计算从入场到错时月卡结束的时间段，是一个月卡
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .isCsMonthCarFee(true)
                                    .startTime(startTime)
                                    .endTime(newStartTime2)
                                    .csStartTime(monthProduct.getStartTime().toString())
                                    .csEndTime(monthProduct.getEndTime().toString())
                                    .build();
                            // Pre-card time waived: the head from entry to the first uncovered
                            // second is one cs window with no split.
                            currFeeParaList.add(feePara);
                            log.info("计费从入场到错时月卡结束的时间段, {}, {}", startTime, newStartTime2);
                        }
                    }
                }
                // 再计算从错时月卡结束到离场的时间段
                BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .startTime(newStartTime2)
                        .endTime(endTime)
                        .build();
                // Every MONTH_MIDDLE variant ends with this temp piece from the first second after
                // expiry to exit.
                currFeeParaList.add(feePara);
                log.info("计费从月卡过期到离场的时间段, {}, {}", newStartTime2, endTime);
                break;
            default:
                break;
        }
        // Bill id of the park charge config for the card part; null when the rule does not apply
        // or is not configured.
        Integer billId = queryMonthBillId(feeParamHolder.getQueryOrderFeeRequest(), orderInfo, monthTypeDto);
        // Insertion order keeps the card's bill id first. The split adds null for each temp piece
        // it creates, and being a set it keeps at most one null; with no bill id the set holds
        // only null.
        Set<Integer> billIdList = new LinkedHashSet<>();
        billIdList.add(billId);
        // Without a bill id nothing is tagged or split, so cs windows stay whole.
        if (billId != null) {
            // 分离复合的月卡
            splitExtraComputeFeePara(currFeeParaList, billId, csFeeType, newStartTime, csSwitchTime, csStartTime, csEndTime, newEndTime, billIdList);
            log.info("分离月卡和临时时段后的计费时间段为[{}]", currFeeParaList);
        }
        // Hands the pieces to the holder; the DTO below still carries the main window and the cs
        // fields for the caller.
        feeParamHolder.addAllExtraFeePara(currFeeParaList);
        // isMonthRet false: something may be charged, described by the window, the cs fields and
        // the holder pieces.
        return MonthFeeDto.builder()
                .isMonthRet(false)
                .newStartTime(newStartTime)
                .newEndTime(newEndTime)
                .csFeeType(csFeeType)
                .isCsMonthCarFee(isCsMonthCarFee)
                .csStartTime(csStartTime)
                .csEndTime(csEndTime)
                .csSwitchTime(csSwitchTime)
                .billIdList(billIdList)
                .monthInfo(monthInfoRet)
                .build();
    }

    /**
     * Turns cs windows into separate card and temp pieces. With pieces already built, each gets
     * the bill id, and any with csFeeType 1 or 2 is cut at its switch: the original keeps the card
     * part and an untagged temp piece is queued. With no pieces, the caller's main window becomes
     * a card piece plus a temp piece.
     */
    private static void splitExtraComputeFeePara(List<BaseFeeParamHolder.ExtraComputeFeePara> currFeeParaList, Integer billId, int csFeeType, Long newStartTime, Long csSwitchTime, String csStartTime, String csEndTime, Long newEndTime, Set<Integer> billIdList) {
        // 分离复合月卡
        List<BaseFeeParamHolder.ExtraComputeFeePara> addList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(currFeeParaList)) {
            // 存在多个计费段的时候, 分割时间
            for (BaseFeeParamHolder.ExtraComputeFeePara extraComputeFeePara : currFeeParaList) {
                // Every pre-built piece, temp ones included, is tagged with the card's bill id.
                extraComputeFeePara.setBillId(billId);
                // 1分两块 前月卡后临时
                if (extraComputeFeePara.getCsFeeType() == 1) {
                    Long csSwitchTime1 = extraComputeFeePara.getCsSwitchTime();
                    Long endTime = extraComputeFeePara.getEndTime();
                    // 修改原参数
                    extraComputeFeePara.setCsFeeType(0);
                    extraComputeFeePara.setCsSwitchTime(null);
                    extraComputeFeePara.setEndTime(csSwitchTime1);
                    // 添加新的一段参数
                    BaseFeeParamHolder.ExtraComputeFeePara feeParaTemp = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                            .startTime(csSwitchTime1)
                            .endTime(endTime)
                            .build();
                    addList.add(feeParaTemp);
                    // A null in the bill id set signals that a temp bill is needed too.
                    billIdList.add(null);
                } else if (extraComputeFeePara.getCsFeeType() == 2) {
                    // 2分两块 前临时后月卡
                    Long csSwitchTime1 = extraComputeFeePara.getCsSwitchTime();
                    // Example, type 2: piece 100..900 with switch 400 becomes the tagged card
                    // piece 400..900 and an untagged temp piece 100..400.
                    Long startTime = extraComputeFeePara.getStartTime();
                    // 修改原参数
                    extraComputeFeePara.setCsFeeType(0);
                    extraComputeFeePara.setCsSwitchTime(null);
                    extraComputeFeePara.setStartTime(csSwitchTime1);
                    // 添加新的一段参数
                    BaseFeeParamHolder.ExtraComputeFeePara feeParaTemp = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                            .startTime(startTime)
                            .endTime(csSwitchTime1)
                            .build();
                    addList.add(feeParaTemp);
                    billIdList.add(null);
                }
            }
        } else {
            // 分离普通月卡
            if (csFeeType == 1) {
                // 月卡在前，临时在后
                BaseFeeParamHolder.ExtraComputeFeePara feeParaMonth = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .billId(billId)
                        .isCsMonthCarFee(true)
                        .startTime(newStartTime)
                        .endTime(csSwitchTime)
                        .csStartTime(csStartTime)
                        .csEndTime(csEndTime)
                        .build();
                // No pre-built pieces and csFeeType 1: the main window becomes a tagged card piece
                // newStartTime..switch and a temp piece switch..newEndTime.
                addList.add(feeParaMonth);
                // 添加新的一段参数
                BaseFeeParamHolder.ExtraComputeFeePara feeParaTemp = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .startTime(csSwitchTime)
                        .endTime(newEndTime)
                        .build();
                addList.add(feeParaTemp);
                billIdList.add(null);
            } else if (csFeeType == 2) {
                // 临时在前，月卡在后
                BaseFeeParamHolder.ExtraComputeFeePara feeParaMonth = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .billId(billId)
                        .isCsMonthCarFee(true)
                        .startTime(csSwitchTime)
                        .endTime(newEndTime)
                        .csStartTime(csStartTime)
                        .csEndTime(csEndTime)
                        .build();
                // csFeeType 2: the tagged card piece is switch..newEndTime and the temp piece
                // newStartTime..switch.
                addList.add(feeParaMonth);
                // 添加新的一段参数
                BaseFeeParamHolder.ExtraComputeFeePara feeParaTemp = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .startTime(newStartTime)
                        .endTime(csSwitchTime)
                        .build();
                addList.add(feeParaTemp);
                billIdList.add(null);
            }
        }
        // New pieces are appended only after the loop, since adding to the list while iterating it
        // would throw ConcurrentModificationException; with csFeeType 0 and no pieces nothing is
        // added.
        if (!addList.isEmpty()) {
            currFeeParaList.addAll(addList);
        }
    }

    /**
     * Finds the park charge config id that prices the card part. Month cards (cardType 1) use rule
     * type 5 but get null for IN_PARK_START and for a TIMEOUT card expired too long; other cards
     * use rule type 8 and get null when TIMEOUT. The region must have an enabled rule whose bill
     * code resolves to a park config, otherwise null.
     */
    private Integer queryMonthBillId(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo, MonthTypeDto monthTypeDto) {
        int ruleType = 0;
        if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
            if (MonthTypeEnum.IN_PARK_START.equals(monthTypeDto.getMonthTypeEnum())) {
                return null;
            }
            // A month card of type TIMEOUT keeps the month rule only until monthCardExpireDays
            // after expiry.
            if (MonthTypeEnum.TIMEOUT.equals(monthTypeDto.getMonthTypeEnum())) {
                MonthInfo timedOutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                // 过期超过配置天数不再使用月卡计费规则
                if (timedOutMonthInfo != null
                        && DateTools.differentDays(timedOutMonthInfo.getEndTime(), new Date()) >= this.monthCardExpireDays) {
                    // Expired too long by the day difference DateTools reports against now, so no
                    // month rule. With the default of 999, a card reported 999 or more days
                    // expired ends here.
                    return null;
                }
            }
            // Rule type 5 is the month card rule looked up per region.
            ruleType = 5;
        } else {
            if (MonthTypeEnum.TIMEOUT.equals(monthTypeDto.getMonthTypeEnum())) {
                // A cs card that has simply timed out gets no bill id.
                return null;
            }
            // Rule type 8 for cs cards.
            ruleType = 8;
        }
        Long regionId = orderInfo.getRegionId();
        // Region fallback chain: order region, then the exit channel's device region, then the
        // park's outer region.
        if (regionId == null) {
            if (queryOrderFeeRequest.getChannelId() != null) {
                ParkInoutdevice parkInoutdevice = parkService.getInoutDeviceByCode(queryOrderFeeRequest.getChannelId()).getData();
                if (parkInoutdevice == null) {
                    // An unknown channel aborts the fee query with error 3001 instead of falling
                    // back to the outer region.
                    throw new ResponseBodyException("3001", "无效的通道编号"); // 找不到通道信息
                }
                regionId = parkInoutdevice.getRegionId() == null ? null : parkInoutdevice.getRegionId();
            } else {
                // No channel: the park's outer region, or null when the park has none.
                ParkRegion parkRegion = parkRegionDao.selectOutByParkid(orderInfo.getParkId());
                regionId = parkRegion == null ? null : parkRegion.getId();
            }
        }
        // 获取车场按region的billId
        RegionChargeconfig regionChargeConfig = regionChargeconfigDao.getRegionChargeconfig(orderInfo.getParkId(), regionId, ruleType);
        // Only an enabled rule (1) counts, and its bill type code must also resolve to a park
        // charge config.
        if (regionChargeConfig != null && Integer.valueOf(1).equals(regionChargeConfig.getEnabled())) {
            ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(orderInfo.getParkId(), regionChargeConfig.getBilltypecode());
            if (parkChargeconfig != null) {
                log.info("使用月卡车计费规则，orderNum：{}，parkChargeconfig：{}", orderInfo.getOrderNum(), parkChargeconfig);
                return parkChargeconfig.getId();
            }
        }
        // Any missing link gives null, so the caller leaves the pieces unsplit.
        return null;
    }

    /**
     * Path for products that bill workday and non-workday time apart. Segments go straight into
     * the holder, never through a local list or a bill id, and the returned DTO always has null
     * newStartTime and newEndTime and no cs values. A free result (isMonthRet true) comes back
     * only while no other segment has been added for the stay.
     */
    private MonthFeeDto diffWorkday(BaseFeeParamHolder feeParamHolder, OrderInfo orderInfo, ParkConfig parkConfig, long startTime, long endTime, MonthTypeDto monthTypeDto, MonthInfo monthInfoRet) {
        Long csSwitchTime = null;
        // 是否需要算月卡，false是算临时车，true是算月卡
        boolean isCsMonthCarFee = false;
        // 0-不需要分,1-月卡在前临时在后,2-临时在前月卡在后
        int csFeeType = 0;
        // 修改后的月卡开始时间，需要计算月卡费用才赋值
        String csStartTime = null;
        // 修改后的月卡结束时间，需要计算月卡费用才赋值
        String csEndTime = null;
        // 不需要处理
        Long newStartTime = null;
        Long newEndTime = null;
        // 第一段时段的开始时间
        long firstPartStart = startTime;
        // B车切换时间，不在停车时间内则忽略
        Long switchTime = monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() == 2 ? orderInfo.getSwitchTime() : null;
        if (switchTime != null && (switchTime <= startTime || switchTime >= endTime)) {
            switchTime = null;
        }
        // Temp time from before the switch that is added onto a later temp segment, so one piece
        // covers both lengths; see TEMP_MIDDLE and IN_PARK_START.
        long beforeSwitchParkTime = 0;
        switch (monthTypeDto.getMonthTypeEnum()) {
            case FULL_MONTH:
                // Set once a temp piece has been added, after which the stay can no longer be
                // reported free.
                boolean otherFee = false;
                if (switchTime != null) {
                    // Workday checks start at the switch; time before it is already billed as
                    // temp.
                    firstPartStart = switchTime;
                    // 切换之前按临时车计费
                    BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                            .startTime(startTime)
                            .endTime(switchTime)
                            .build();
                    feeParamHolder.addExtraFeePara(feePara);
                    otherFee = true;
                }
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // Only time from the switch, or from entry, to exit is checked for
                    // non-workdays.
                    ParkTimeDetail parkTimeDetail = getParkTimeDetail(firstPartStart, endTime);
                    int parkTimeType = parkTimeDetail.getType();
                    // 全部为工作日，或非工作日不收费
                    if (parkTimeType == 1 || NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 1) {
                        // 不需要计算其他时间
                        if (!otherFee) {
                            // All workdays, or non-workdays free, and nothing billed before a
                            // switch: the stay is free.
                            return MonthFeeDto.builder()
                                    .isMonthRet(true)
                                    .monthInfo(monthInfoRet)
                                    .build();
                        }
                    } else if (parkTimeType == 2 || parkTimeType == 3) {
                        // 非工作日计费
                        if (NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 2) {
                            // Non-workday time is billed as one temp block starting at the first
                            // non-workday second with the total non-workday length. Example: entry
                            // at noon on a non-workday, next day a workday, exit at noon on a
                            // third day that is a non-workday: 43200 + 43200 s of non-workday time
                            // give a block from entry to noon of the workday.
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(parkTimeDetail.getNotWorkDayStartTime())
                                    .endTime(parkTimeDetail.getNotWorkDayStartTime() + parkTimeDetail.getNotWorkDayParkTime())
                                    .build();
                            feeParamHolder.addExtraFeePara(feePara);
                        }
                    }
                } else {
                    MonthProduct monthProduct = monthTypeDto.getCurrMonthProduct();
                    if (monthProduct == null) {
                        // A grace-period FULL_MONTH only fills the timed-out product.
                        monthProduct = monthTypeDto.getTimedOutMonthProduct();
                    }
                    // True only when non-workdays are free and the whole window is non-workday
                    // time; otherwise workday and non-workday pieces were added.
                    boolean isMonthRet =addCsWorkDayAndNotFeePara(feeParamHolder, firstPartStart, endTime, monthTypeDto, monthProduct);
                    if (isMonthRet && !otherFee) {
                        return MonthFeeDto.builder()
                                .isMonthRet(true)
                                .monthInfo(monthInfoRet)
                                .build();
                    }
                }
                break;
            case IN_PARK_START:
                // Same role as otherFee for this case.
                boolean otherFee2 = false;
                MonthInfo monthInfo = monthTypeDto.getCurrMonthInfo();
                // 场内办月卡：1正常计算,2不计算
                int inParkRenewType = NumberUtils.toPrimitive(parkConfig.getInparkRenewType(), 1);
                // 判断是否是月卡车
                if (switchTime == null && inParkRenewType == 2 && Integer.valueOf(1).equals(monthTypeDto.getCardType()) && NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 1) {
                    // Month card, no switch, pre-card time waived and non-workdays free: nothing
                    // at all is charged.
                    return MonthFeeDto.builder()
                            .isMonthRet(true)
                            .monthInfo(monthInfoRet)
                            .build();
                }
                // 计算从开始到月卡开始
                if (inParkRenewType == 1) { // 正常计算
                    // Workday checks start at the card start, or at the switch when one is
                    // present.
                    firstPartStart = monthInfo.getStartTime().getTime() / 1000;
                    if (switchTime != null) {
                        firstPartStart = switchTime;
                        // Adding switch minus card start to the card start makes the temp piece
                        // end exactly at the switch. Example: entry 0, card start 3600, switch
                        // 5400 give a temp piece 0..5400.
                        beforeSwitchParkTime =  switchTime - monthInfo.getStartTime().getTime() / 1000;
                    }
                    BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                            .startTime(startTime)
                            .endTime(monthInfo.getStartTime().getTime() / 1000 + beforeSwitchParkTime)
                            .build();
                    feeParamHolder.addExtraFeePara(feePara);
                    otherFee2 = true;
                }
                // With pre-card time billed, otherFee2 is already true, so this branch can no
                // longer return a free result.
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    ParkTimeDetail parkTimeDetail = getParkTimeDetail(firstPartStart, endTime);
                    // 全部为工作日，或非工作日不收费
                    if (parkTimeDetail.getType() == 1 || NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 1) {
                        // 不需要计算其他时间
                        if (!otherFee2) {
                            return MonthFeeDto.builder()
                                    .isMonthRet(true)
                                    .monthInfo(monthInfoRet)
                                    .build();
                        }
                    } else {
                        // 非工作日计费
                        BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                .startTime(parkTimeDetail.getNotWorkDayStartTime())
                                .endTime(parkTimeDetail.getNotWorkDayStartTime() + parkTimeDetail.getNotWorkDayParkTime())
                                .build();
                        // Reached when the window is not all workdays and notWorkdayCharge is not
                        // 1: the non-workday block is billed as temp.
                        feeParamHolder.addExtraFeePara(feePara);
                    }
                } else {
                    // Current product, copied from the timed-out one when this type came from a
                    // grace-period card.
                    MonthProduct monthProduct = monthTypeDto.getCurrMonthProduct();
                    // 计算月卡开始到离场
                    boolean isMonthRet =addCsWorkDayAndNotFeePara(feeParamHolder, firstPartStart, endTime, monthTypeDto, monthProduct);
                    if (isMonthRet && !otherFee2) {
                        return MonthFeeDto.builder()
                                .isMonthRet(true)
                                .monthInfo(monthInfoRet)
                                .build();
                    }
                }
                break;
            case TEMP_MIDDLE:
                MonthInfo currMonthInfo = monthTypeDto.getCurrMonthInfo();
                MonthInfo timeoutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                int timeoutRenewType = NumberUtils.toPrimitive(parkConfig.getTimeoutRenewType(), 1);
                // The new card's start in seconds; the second part of the stay is checked for
                // workdays from here.
                long secondPartStart = currMonthInfo.getStartTime().getTime() / 1000;
                if (switchTime != null) {
                    // The switch is compared with the stored expiry value itself, not its last
                    // second. A switch before it moves the first part's start and counts switch
                    // minus entry; a switch after the new card start moves the second part's start
                    // and counts switch minus card start; a switch inside the gap changes nothing.
                    if (switchTime < timeoutMonthInfo.getEndTime().getTime() / 1000) {
                        firstPartStart = switchTime;
                        beforeSwitchParkTime =  switchTime - startTime;
                    } else if (switchTime > currMonthInfo.getStartTime().getTime() / 1000) {
                        secondPartStart = switchTime;
                        beforeSwitchParkTime = switchTime - currMonthInfo.getStartTime().getTime() / 1000;
                    }
                }
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    if (timeoutRenewType == 1) { // 过期后继续续费
                        // 入场到过期这段时间是否收取非工作日费用
                        MonthProduct timedOutMonthProduct = monthTypeDto.getTimedOutMonthProduct();
                        // The old product's own diffWorkday flag, not the DTO's, decides whether
                        // the old card's non-workday time is billed.
                        if (NumberUtils.toPrimitive(timedOutMonthProduct.getDiffWorkday()) == 1) {
                            // First part: from entry, or the switch, to the first uncovered
                            // second.
                            ParkTimeDetail timeDetail = getParkTimeDetail(firstPartStart, completeConvert(timeoutMonthInfo.getEndTime()) + 1);
                            // 非工作日正常计费
                            if ((timeDetail.getType() == 2 || timeDetail.getType() == 3) && NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 2) {
                                BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                        .startTime(timeDetail.getNotWorkDayStartTime())
                                        .endTime(timeDetail.getNotWorkDayStartTime() + timeDetail.getNotWorkDayParkTime())
                                        .build();
                                feeParamHolder.addExtraFeePara(feePara);
                            }
                        }
                        // 计算从过期到月卡开始
                        BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                .startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                .endTime(currMonthInfo.getStartTime().getTime() / 1000 + beforeSwitchParkTime)
                                .build();
                        // The gap plus the pre-switch time as one temp piece. Example: entry 1000,
                        // switch 1500 before expiry, first uncovered second 5000, new card start
                        // 8000 give 5000..8500, i.e. 3000 s of gap plus 500 s before the switch.
                        feeParamHolder.addExtraFeePara(feePara);
                        // 计算月卡开始到离场的非工作日费用
                        ParkTimeDetail timeDetail = getParkTimeDetail(secondPartStart, endTime);
                        // 非工作日正常计费
                        if ((timeDetail.getType() == 2 || timeDetail.getType() == 3) && NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 2) {
                            // Second part: non-workday time from the new card start, or the
                            // switch, to exit is billed as temp when non-workdays are charged.
                            BaseFeeParamHolder.ExtraComputeFeePara feePara2 = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(timeDetail.getNotWorkDayStartTime())
                                    .endTime(timeDetail.getNotWorkDayStartTime() + timeDetail.getNotWorkDayParkTime())
                                    .build();
                            feeParamHolder.addExtraFeePara(feePara2);
                        }
                    } else {
                        // 中间完全不计费，如果是非工作日，需要计费
                        ParkTimeDetail parkTimeDetail = getParkTimeDetail(startTime, endTime);
                        // 全部为工作日，或非工作日不收费
                        if (parkTimeDetail.getType() == 1 || NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 1) {
                            // Gap waived and no charged non-workday time: free.
                            log.info("场内过期后再续费，中间有临时车空档期不收费，车牌号：{}", orderInfo.getPlateNum());
                            return MonthFeeDto.builder()
                                    .isMonthRet(true)
                                    .monthInfo(monthInfoRet)
                                    .build();
                        } else {
                            // 非工作日计费
                            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                    .startTime(parkTimeDetail.getNotWorkDayStartTime())
                                    .endTime(parkTimeDetail.getNotWorkDayStartTime() + parkTimeDetail.getNotWorkDayParkTime())
                                    .build();
                            // Gap waived but non-workdays are charged: only the non-workday block
                            // of the whole stay is billed as temp.
                            feeParamHolder.addExtraFeePara(feePara);
                        }
                    }
                } else {
                    MonthProduct monthProduct = monthTypeDto.getCurrMonthProduct();
                    MonthProduct timedOutMonthProduct = monthTypeDto.getTimedOutMonthProduct();
                    if (timeoutRenewType == 1) { // 过期后继续续费
                        // 计算入场到过期
                        if (NumberUtils.toPrimitive(timedOutMonthProduct.getDiffWorkday()) == 1) {
                            // The old card's part is split by workdays only when its own product
                            // says diffWorkday 1; otherwise it adds nothing.
                            addCsWorkDayAndNotFeePara(feeParamHolder, firstPartStart, completeConvert(timeoutMonthInfo.getEndTime()) + 1, monthTypeDto, timedOutMonthProduct);
                        }
                        // 计算从过期到月卡开始
                        BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                .startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                .endTime(currMonthInfo.getStartTime().getTime() / 1000 + beforeSwitchParkTime)
                                .build();
                        // Gap plus pre-switch time as one temp piece, as for the month card.
                        feeParamHolder.addExtraFeePara(feePara);
                        // 计算月卡开始到离场
                        addCsWorkDayAndNotFeePara(feeParamHolder, secondPartStart, endTime, monthTypeDto, monthProduct);
                    } else {
                        // 全部一块算, 全部算月卡
                        boolean isMonthRet =addCsWorkDayAndNotFeePara(feeParamHolder, startTime, endTime, monthTypeDto, monthProduct);
                        // Gap waived and the whole stay is non-workday time with non-workdays
                        // free: free.
                        if (isMonthRet) {
                            return MonthFeeDto.builder()
                                    .isMonthRet(true)
                                    .monthInfo(monthInfoRet)
                                    .build();
                        }
                    }
                }
                break;
            case TIMEOUT_IN_PARK:
                MonthInfo timedOutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                long beforeSwitchParkTime2 = 0;
                if (switchTime != null) {
                    // 取出场切换AB车的时间
                    firstPartStart = switchTime;
                    // A switch moves workday checks to the switch and carries the time before it
                    // onto the temp piece.
                    beforeSwitchParkTime2 = switchTime - startTime;
                }
                // 计算过期时间到离场时间
                BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .startTime(completeConvert(timedOutMonthInfo.getEndTime()) + 1)
                        .endTime(endTime + beforeSwitchParkTime2)
                        .build();
                // Temp piece from the first second after expiry, stretched past exit by the
                // pre-switch time. Example: entry 0, switch 600, first uncovered second 86400,
                // exit 90000 give 86400..90600.
                feeParamHolder.addExtraFeePara(feePara);
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // 计算入场到过期时间的非工作日费用
                    ParkTimeDetail timeDetail = getParkTimeDetail(firstPartStart, completeConvert(timedOutMonthInfo.getEndTime()) + 1);
                    // 非工作日正常计费
                    if ((timeDetail.getType() == 2 || timeDetail.getType() == 3) && NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 2) {
                        // Non-workday time between the first part's start and expiry is billed as
                        // temp when non-workdays are charged.
                        BaseFeeParamHolder.ExtraComputeFeePara feePara2 = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                .startTime(timeDetail.getNotWorkDayStartTime())
                                .endTime(timeDetail.getNotWorkDayStartTime() + timeDetail.getNotWorkDayParkTime())
                                .build();
                        feeParamHolder.addExtraFeePara(feePara2);
                    }
                } else {
                    // Timed-out product; the card part up to the first uncovered second is split
                    // by workdays.
                    MonthProduct monthProduct = monthTypeDto.getTimedOutMonthProduct();
                    // 计算入场到月卡过期
                    addCsWorkDayAndNotFeePara(feeParamHolder, firstPartStart, completeConvert(timedOutMonthInfo.getEndTime()) + 1, monthTypeDto, monthProduct);
                }
                break;
            case MONTH_MIDDLE:
                MonthInfo timedOutMonthInfo2 = monthTypeDto.getTimedOutMonthInfo();
                // 场内办月卡：1正常计算,2不计算
                int inParkRenewType2 = NumberUtils.toPrimitive(parkConfig.getInparkRenewType(), 1);
                long newStartTime2 = completeConvert(timedOutMonthInfo2.getEndTime()) + 1;
                long newEndTime2 = timedOutMonthInfo2.getStartTime().getTime() / 1000;
                // Pre-card temp time, entry to card start, set to 0 when pre-card time is waived.
                long beforeTempParkTime = newEndTime2 - startTime;
                if (inParkRenewType2 == 2) {
                    beforeTempParkTime = 0;
                }
                // A B car's time before the switch is temp: measured from the card start when
                // pre-card time is waived, else from entry.
                if (monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() == 2 && switchTime != null) {
                    firstPartStart = switchTime;
                    if (inParkRenewType2 == 2) { // 不计算
                        beforeTempParkTime = switchTime - newEndTime2;
                    } else {
                        beforeTempParkTime = switchTime - startTime;
                    }
                }
                // 计算月卡过期到离场(加上前面临时车部分)
                BaseFeeParamHolder.ExtraComputeFeePara feePara4 = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .startTime(newStartTime2)
                        .endTime(endTime + beforeTempParkTime)
                        .build();
                // One temp piece for the tail after expiry plus the pre-card or pre-switch time.
                // Example: entry 0, card start 3600, first uncovered second 86400, exit 90000,
                // pre-card time billed, no switch give 86400..93600.
                feeParamHolder.addExtraFeePara(feePara4);
                log.info("计费从月卡过期到离场(+前面临时车部分)的时间段, {}, {}, {}", newStartTime2, endTime, beforeTempParkTime);
                // 判断是否是月卡车
                if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                    // Without a switch this check starts at entry, so pre-card time is also
                    // searched for non-workday seconds.
                    ParkTimeDetail parkTimeDetail = getParkTimeDetail(firstPartStart, newStartTime2);
                    // 非工作日正常计费
                    if ((parkTimeDetail.getType() == 2 || parkTimeDetail.getType() == 3) && NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 2) {
                        BaseFeeParamHolder.ExtraComputeFeePara feePara3 = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                .startTime(parkTimeDetail.getNotWorkDayStartTime())
                                .endTime(parkTimeDetail.getNotWorkDayStartTime() + parkTimeDetail.getNotWorkDayParkTime())
                                .build();
                        feeParamHolder.addExtraFeePara(feePara3);
                    }
                } else {
                    // Timed-out product; the card part up to the first uncovered second is split
                    // by workdays.
                    MonthProduct monthProduct = monthTypeDto.getTimedOutMonthProduct();
                    // 计算入场到月卡过期
                    addCsWorkDayAndNotFeePara(feeParamHolder, firstPartStart, newStartTime2, monthTypeDto, monthProduct);
                }
                break;
            default:
                break;
        }
        // No free result: the pieces already sit in the holder and the DTO carries only the card
        // info.
        return MonthFeeDto.builder()
                .isMonthRet(false)
                .newStartTime(newStartTime)
                .newEndTime(newEndTime)
                .csFeeType(csFeeType)
                .isCsMonthCarFee(isCsMonthCarFee)
                .csStartTime(csStartTime)
                .csEndTime(csEndTime)
                .csSwitchTime(csSwitchTime)
                .monthInfo(monthInfoRet)
                .build();
    }

    /**
     * Used when the order passed through an inner area: only the outer time, entry to inner enter
     * and inner exit to exit, is split. Pieces are typed 1 (temp) or 2 (card) by where the switch,
     * expiry and card start fall around the inner visit. All temp pieces are summed into one
     * segment from entry; each card piece is checked for workdays on its own.
     */
    private MonthFeeDto outAreaDiffWorkday(BaseFeeParamHolder feeParamHolder, OrderInfo orderInfo, ParkConfig parkConfig, long startTime, long endTime, MonthTypeDto monthTypeDto, MonthInfo monthInfoRet) {
        Long csSwitchTime = null;
        // 是否需要算月卡，false是算临时车，true是算月卡
        boolean isCsMonthCarFee = false;
        // 0-不需要分,1-月卡在前临时在后,2-临时在前月卡在后
        int csFeeType = 0;
        // 修改后的月卡开始时间，需要计算月卡费用才赋值
        String csStartTime = null;
        // 修改后的月卡结束时间，需要计算月卡费用才赋值
        String csEndTime = null;
        // 不需要处理
        Long newStartTime = null;
        Long newEndTime = null;
        // B车切换时间
        Long switchTime = monthTypeDto.isAbCard() && monthTypeDto.getAbCarType() == 2 ? orderInfo.getSwitchTime() : null;
        // 子单场内的出入场时间
        OrderSonInfo innerOrderSonInfo = feeParamHolder.getInnerOrderSonInfo();
        // Both are unboxed in the comparisons below; getMonthFeeParam routes here only when both
        // are non-null and differ.
        Long innerAreaEnterTime = innerOrderSonInfo.getEnterTime();
        Long innerAreaExitTime = innerOrderSonInfo.getExitTime();
        // 临时车停车时长 月卡停车时长
        List<ParkTimeCompose> list = new ArrayList<>();
        if (switchTime == null) {
            switch (monthTypeDto.getMonthTypeEnum()) {
                // Whole stay covered: both outer parts are card time.
                case FULL_MONTH:
                    twoPartMonthCar(startTime, endTime, innerAreaEnterTime, innerAreaExitTime, list);
                    break;
                case IN_PARK_START:
                    MonthInfo monthInfo = monthTypeDto.getCurrMonthInfo();
                    // 场内办月卡：1正常计算,2不计算
                    int inParkRenewType = NumberUtils.toPrimitive(parkConfig.getInparkRenewType(), 1);
                    if (inParkRenewType == 1) { // 正常计算
                        // The card start acts as the switch: outer time before it is temp, after
                        // it card time.
                        handleParkTimeComposeWithSwitchTime(startTime, endTime, innerAreaEnterTime, innerAreaExitTime,
                                monthInfo.getStartTime().getTime() / 1000, list);
                    } else { // 不计算
                        // Pre-card time waived: both outer parts are card time.
                        twoPartMonthCar(startTime, endTime, innerAreaEnterTime, innerAreaExitTime, list);
                    }
                    break;
                case TEMP_MIDDLE:
                    MonthInfo currMonthInfo = monthTypeDto.getCurrMonthInfo();
                    MonthInfo timeoutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                    int timeoutRenewType = NumberUtils.toPrimitive(parkConfig.getTimeoutRenewType(), 1);
                    long secondPartStart = currMonthInfo.getStartTime().getTime() / 1000;
                    // The blocks below test mutually exclusive placements of the card start and
                    // the first uncovered second; a placement none of them matches, such as an
                    // equality at a boundary, adds no piece.
                    if (timeoutRenewType == 1) { // 过期后继续续费
                        // 月卡开始时间在内部进场之前
                        if (currMonthInfo.getStartTime().getTime() / 1000 < innerAreaEnterTime) {
                            // 情况1: 从入场到过期
                            ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime).
                                    endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                            // Card start before inner enter. Example: entry 0, first uncovered
                            // second 1000, card start 2000, inner 3000..4000, exit 5000 give card
                            // 0..1000, temp 1000..2000, card 2000..3000 and card 4000..5000.
                            list.add(parkTimeCompose);
                            // 情况2: 从过期时间到月卡开始
                            ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                    .endTime(currMonthInfo.getStartTime().getTime() / 1000).type(1).build();
                            list.add(parkTimeCompose2);
                            // 情况3: 从月卡开始时间到内部进场点
                            ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(currMonthInfo.getStartTime().getTime() / 1000)
                                    .endTime(innerAreaEnterTime).type(2).build();
                            list.add(parkTimeCompose3);
                            // 情况4: 内部出场点到外面离场
                            ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                    .endTime(endTime).type(2).build();
                            list.add(parkTimeCompose4);
                        }
                        // Gap entirely inside the inner visit: both outer parts are card time.
                        if (secondPartStart > innerAreaEnterTime && secondPartStart < innerAreaExitTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) > innerAreaEnterTime && completeConvert(timeoutMonthInfo.getEndTime()) + 1 < innerAreaExitTime) {
                            // 情况1: 从入场到内部进场点
                            ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                    .endTime(innerAreaEnterTime).type(2).build();
                            list.add(parkTimeCompose);
                            // 情况2: 内部出场到离场
                            ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                    .endTime(endTime).type(2).build();
                            list.add(parkTimeCompose2);
                        }
                        // Gap entirely after the inner exit: card time up to expiry and from the
                        // new card start, temp in between.
                        if (secondPartStart > innerAreaExitTime && secondPartStart < endTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) > innerAreaExitTime && completeConvert(timeoutMonthInfo.getEndTime()) + 1 < endTime) {
                            // 情况1: 从入场到内部进场点
                            ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                    .endTime(innerAreaEnterTime).type(2).build();
                            list.add(parkTimeCompose);
                            // 情况2: 内部出场到过期时间
                            ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                    .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                            list.add(parkTimeCompose2);
                            // 情况3: 过期时间到月卡开始
                            ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                    .endTime(secondPartStart).type(1).build();
                            list.add(parkTimeCompose3);
                            // 情况4: 月卡开始时间到离场
                            ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(secondPartStart)
                                    .endTime(endTime).type(2).build();
                            list.add(parkTimeCompose4);
                        }
                        // Expiry before the inner visit and the new card starting inside it: only
                        // expiry to inner enter is temp.
                        if (secondPartStart > innerAreaEnterTime && secondPartStart < innerAreaExitTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) < innerAreaEnterTime) {
                            // 情况1: 从入场到过期
                            ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                    .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                            list.add(parkTimeCompose);
                            // 情况2: 从过期时间到内部进场
                            ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                    .endTime(innerAreaEnterTime).type(1).build();
                            list.add(parkTimeCompose2);
                            // 情况3: 从内部出场到离场
                            ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                    .endTime(endTime).type(2).build();
                            list.add(parkTimeCompose3);
                        }
                        // Expiry before the inner visit and the new card starting after it: both
                        // gap stretches on either side of the inner visit are temp.
                        if (secondPartStart > innerAreaExitTime && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) < innerAreaEnterTime) {
                            // 情况1: 从入场到过期
                            ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                    .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                            list.add(parkTimeCompose);
                            // 情况2: 从过期到内部进场
                            ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                    .endTime(innerAreaEnterTime).type(1).build();
                            list.add(parkTimeCompose2);
                            // 情况3: 从内部出场到月卡开始时间
                            ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                    .endTime(secondPartStart).type(1).build();
                            list.add(parkTimeCompose3);
                            // 情况4: 从月卡开始到离场
                            ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(secondPartStart)
                                    .endTime(endTime).type(2).build();
                            list.add(parkTimeCompose4);
                        } else if (secondPartStart > innerAreaExitTime && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) < innerAreaEnterTime) {
                            // 情况1: 从入场到内部进场
                            ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                    .endTime(innerAreaEnterTime).type(2).build();
                            list.add(parkTimeCompose);
                            // 情况2: 从内部出场到过期
                            ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                    .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                            list.add(parkTimeCompose2);
                            // 情况3: 从过期到月卡开始时间
                            ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                    .endTime(secondPartStart).type(1).build();
                            list.add(parkTimeCompose3);
                            // 情况4: 从月卡开始到离场
                            ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(secondPartStart)
                                    .endTime(endTime).type(2).build();
                            list.add(parkTimeCompose4);
                        }
                    } else { // 过期后不继续续费
                        // Gap waived: both outer parts are card time.
                        twoPartMonthCar(startTime, endTime, innerAreaEnterTime, innerAreaExitTime, list);
                    }
                    break;
                case TIMEOUT_IN_PARK:
                    MonthInfo timedOutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                    // Expiry before the inner visit. Example: entry 0, first uncovered second
                    // 1000, inner 2000..3000, exit 4000 give card 0..1000, temp 1000..2000 and
                    // temp 3000..4000.
                    if (completeConvert(timedOutMonthInfo.getEndTime()) + 1 < innerAreaEnterTime) {
                        // 情况1: 入场到过期为月卡
                        ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                .endTime(completeConvert(timedOutMonthInfo.getEndTime()) + 1).type(2).build();
                        list.add(parkTimeCompose);
                        // 情况2: 过期到内部进场为临时车
                        ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(completeConvert(timedOutMonthInfo.getEndTime()) + 1)
                                .endTime(innerAreaEnterTime).type(1).build();
                        list.add(parkTimeCompose2);
                        // 情况3: 内部出场到离场为临时车
                        ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                .endTime(endTime).type(1).build();
                        list.add(parkTimeCompose3);
                    }
                    // Expiry during the inner visit: outer time before it is card time, after it
                    // temp.
                    if ((completeConvert(timedOutMonthInfo.getEndTime()) + 1) > innerAreaEnterTime
                            && completeConvert(timedOutMonthInfo.getEndTime()) + 1 < innerAreaExitTime) {
                        // 情况1: 入场到内部进场为月卡
                        ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                .endTime(innerAreaEnterTime).type(2).build();
                        list.add(parkTimeCompose);
                        // 情况2: 内部出场到离场为临时车
                        ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                .endTime(endTime).type(1).build();
                        list.add(parkTimeCompose2);
                    }
                    // Expiry after the inner exit: card time up to expiry, temp from expiry to
                    // exit.
                    if ((completeConvert(timedOutMonthInfo.getEndTime()) + 1) > innerAreaExitTime
                            && completeConvert(timedOutMonthInfo.getEndTime()) + 1 < endTime) {
                        // 情况1: 入场到内部进场为月卡
                        ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                .endTime(innerAreaEnterTime).type(2).build();
                        list.add(parkTimeCompose);
                        // 情况2: 内部出场到过期为月卡
                        ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                .endTime(completeConvert(timedOutMonthInfo.getEndTime()) + 1).type(2).build();
                        list.add(parkTimeCompose2);
                        // 情况3: 过期到离场为临时车
                        ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(completeConvert(timedOutMonthInfo.getEndTime()) + 1)
                                .endTime(endTime).type(1).build();
                        list.add(parkTimeCompose3);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (monthTypeDto.getMonthTypeEnum()) {
                case FULL_MONTH:
                // These types are split only at the switch; the card start plays no part here.
                case IN_PARK_START:
                    // 按出场切换AB车的时间拆分
                    handleParkTimeComposeWithSwitchTime(startTime, endTime, innerAreaEnterTime, innerAreaExitTime, switchTime, list);
                    break;
                case TEMP_MIDDLE:
                    MonthInfo currMonthInfo = monthTypeDto.getCurrMonthInfo();
                    MonthInfo timeoutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                    int timeoutRenewType = NumberUtils.toPrimitive(parkConfig.getTimeoutRenewType(), 1);
                    long secondPartStart = currMonthInfo.getStartTime().getTime() / 1000;
                    // With a switch and the gap billed, each placement of the gap is further split
                    // by where the switch falls; time before the switch is temp, as for any B car.
                    if (timeoutRenewType == 1) { // 过期后继续续费
                        // 月卡开始时间在内部进场之前
                        if (currMonthInfo.getStartTime().getTime() / 1000 < innerAreaEnterTime) {
                            // 切换时间在过期之前
                            if (switchTime < (completeConvert(timeoutMonthInfo.getEndTime()) + 1)) {
                                // 情况1: 从入场到切换时间为临时车
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(switchTime).type(1).build();
                                // Switch before expiry with the new card starting before the inner
                                // visit: temp up to the switch, card to expiry, temp across the
                                // gap, card from the new start.
                                list.add(parkTimeCompose);
                                // 情况2: 从切换时间到过期为月卡车
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose2);
                                // 情况3: 从过期时间到月卡开始
                                ParkTimeCompose parkTimeCompose0 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(currMonthInfo.getStartTime().getTime() / 1000).type(1).build();
                                list.add(parkTimeCompose0);
                                // 情况4: 从月卡开始到内部进场
                                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(currMonthInfo.getStartTime().getTime() / 1000)
                                        .endTime(innerAreaEnterTime).type(2).build();
                                list.add(parkTimeCompose3);
                                // 情况5: 从内部出场到离场
                                ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose4);
                            } else {
                                // 情况1: 从入场到过期
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                // Switch at or after expiry: the pieces up to the new card start
                                // are as without a switch, and the rest depends on where the
                                // switch falls around the inner visit.
                                list.add(parkTimeCompose);
                                // 情况2: 从过期时间到月卡开始
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(currMonthInfo.getStartTime().getTime() / 1000).type(1).build();
                                list.add(parkTimeCompose2);
                                // 切换时间在内部进场前
                                if (switchTime < innerAreaEnterTime) {
                                    // 情况R1: 从月卡开始时间到切换时间
                                    ParkTimeCompose parkTimeCompose7 = ParkTimeCompose.builder().startTime(currMonthInfo.getStartTime().getTime() / 1000)
                                            .endTime(switchTime).type(1).build();
                                    // Switch before the inner visit: card start to switch is temp,
                                    // switch to inner enter and inner exit to exit are card time.
                                    list.add(parkTimeCompose7);
                                    // 情况R2: 从切换时间到内部进场时间
                                    ParkTimeCompose parkTimeCompose9 = ParkTimeCompose.builder().startTime(switchTime)
                                            .endTime(innerAreaEnterTime).type(2).build();
                                    list.add(parkTimeCompose9);
                                    // 情况R3: 从内部出场时间到离场
                                    ParkTimeCompose parkTimeCompose8 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                            .endTime(endTime).type(2).build();
                                    list.add(parkTimeCompose8);
                                } else if (switchTime < innerAreaExitTime){
                                    // 切换时间在内部进出场之间
                                    // 情况01: 从月卡开始时间到内部进场时间
                                    ParkTimeCompose parkTimeCompose7 = ParkTimeCompose.builder().startTime(currMonthInfo.getStartTime().getTime() / 1000)
                                            .endTime(innerAreaEnterTime).type(1).build();
                                    // Switch during the inner visit: card start to inner enter is
                                    // temp, inner exit to exit is card time.
                                    list.add(parkTimeCompose7);
                                    // 情况02: 从内部出场时间到离场
                                    ParkTimeCompose parkTimeCompose8 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                            .endTime(endTime).type(2).build();
                                    list.add(parkTimeCompose8);
                                } else if (switchTime < endTime){
                                    // 切换时间在内部出场后
                                    // 情况001: 从月卡开始时间到内部进场时间
                                    ParkTimeCompose parkTimeCompose7 = ParkTimeCompose.builder().startTime(currMonthInfo.getStartTime().getTime() / 1000)
                                            .endTime(innerAreaEnterTime).type(1).build();
                                    list.add(parkTimeCompose7);
                                    // 情况002: 内部出场时间到切换时间
                                    ParkTimeCompose parkTimeCompose8 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                            .endTime(switchTime).type(1).build();
                                    // Switch after the inner exit: card start to inner enter and
                                    // inner exit to switch are temp, switch to exit is card time.
                                    list.add(parkTimeCompose8);
                                    // 情况003: 从切换时间到离场
                                    ParkTimeCompose parkTimeCompose9 = ParkTimeCompose.builder().startTime(switchTime)
                                            .endTime(endTime).type(2).build();
                                    list.add(parkTimeCompose9);
                                }
                            }
                        }
                        // Gap inside the inner visit: only the switch position decides which outer
                        // parts are temp.
                        if (secondPartStart > innerAreaEnterTime && secondPartStart < innerAreaExitTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) > innerAreaEnterTime && completeConvert(timeoutMonthInfo.getEndTime()) + 1 < innerAreaExitTime) {
                            // 切换时间在内部进场前
                            if (switchTime < innerAreaEnterTime) {
                                // 情况R1: 从入场到切换时间
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(switchTime).type(1).build();
                                list.add(parkTimeCompose);
                                // 情况R2: 从切换时间到内部进场时间
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(innerAreaEnterTime).type(2).build();
                                list.add(parkTimeCompose2);
                                // 情况R3: 从内部出场时间到离场
                                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose3);
                            } else if (switchTime < innerAreaExitTime){
                                // 切换时间在内部进出场之间
                                // 情况01: 从入场到内部进场
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(innerAreaEnterTime).type(1).build();
                                list.add(parkTimeCompose);
                                // 情况02: 从内部出场时间到离场
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose2);
                            } else if (switchTime < endTime){
                                // 切换时间在内部出场后
                                // 情况001: 从入场到内部进场时间
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(innerAreaEnterTime).type(1).build();
                                list.add(parkTimeCompose);
                                // 情况002: 内部出场时间到切换时间
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(switchTime).type(1).build();
                                list.add(parkTimeCompose2);
                                // 情况003: 从切换时间到离场
                                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose3);
                            }
                        }
                        if (secondPartStart > innerAreaExitTime && secondPartStart < endTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) > innerAreaExitTime && completeConvert(timeoutMonthInfo.getEndTime()) + 1 < endTime) {
                            // Gap after the inner exit: the switch may fall before, during or
                            // after the inner visit, before expiry or after the new card start.
                            if (switchTime < innerAreaEnterTime) {
                                // 情况1: 从入场到切换时间
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(switchTime).type(1).build();
                                list.add(parkTimeCompose);
                                // 情况2: 从切换时间到内部进场
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(innerAreaEnterTime).type(2).build();
                                list.add(parkTimeCompose2);
                                // 情况3: 从内部出场到过期
                                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose3);
                                // 情况4: 从过期到月卡开始
                                ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(secondPartStart).type(1).build();
                                list.add(parkTimeCompose4);
                                // 情况5: 从月卡开始到离场
                                ParkTimeCompose parkTimeCompose5 = ParkTimeCompose.builder().startTime(secondPartStart)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose5);
                            } else if (switchTime < innerAreaExitTime) {
                                // 情况1: 从入场到内部进场
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(innerAreaEnterTime).type(1).build();
                                list.add(parkTimeCompose);
                                // 情况2: 从内部出场到过期
                                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose3);
                                // 情况3: 从过期到月卡开始
                                ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(secondPartStart).type(1).build();
                                list.add(parkTimeCompose4);
                                // 情况4: 从月卡开始到离场
                                ParkTimeCompose parkTimeCompose5 = ParkTimeCompose.builder().startTime(secondPartStart)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose5);
                            } else if (switchTime < (completeConvert(timeoutMonthInfo.getEndTime()) + 1)) {
                                // 情况1: 从入场到内部进场
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(innerAreaEnterTime).type(1).build();
                                list.add(parkTimeCompose);
                                // 情况2: 从内部出场到切换时间
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(switchTime).type(1).build();
                                list.add(parkTimeCompose2);
                                // 情况3: 从切换时间到过期
                                ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose4);
                                // 情况4: 从过期到月卡开始
                                ParkTimeCompose parkTimeCompose6 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(secondPartStart).type(1).build();
                                list.add(parkTimeCompose6);
                                // 情况5: 从月卡开始到离场
                                ParkTimeCompose parkTimeCompose5 = ParkTimeCompose.builder().startTime(secondPartStart)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose5);
                            } else if (switchTime < endTime) {
                                // 情况1: 从入场到内部进场
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(innerAreaEnterTime).type(2).build();
                                // Switch after the new card start: the outer time before the inner
                                // visit is typed 2 here, and card start to switch is temp.
                                list.add(parkTimeCompose);
                                // 情况2: 从内部出场到过期
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose2);
                                // 情况3: 从过期到月卡开始
                                ParkTimeCompose parkTimeCompose6 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(secondPartStart).type(1).build();
                                list.add(parkTimeCompose6);
                                // 情况4: 从月卡开始到切换时间
                                ParkTimeCompose parkTimeCompose5 = ParkTimeCompose.builder().startTime(secondPartStart)
                                        .endTime(switchTime).type(1).build();
                                list.add(parkTimeCompose5);
                                // 情况5: 从切换时间到离场
                                ParkTimeCompose parkTimeCompose7 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose7);
                            }
                        }
                        // Expiry before the inner visit and the new card starting inside it, split
                        // again by the switch.
                        if (secondPartStart > innerAreaEnterTime && secondPartStart < innerAreaExitTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) < innerAreaEnterTime) {
                            // 切换时间在过期之前
                            if (switchTime < (completeConvert(timeoutMonthInfo.getEndTime()) + 1)) {
                                // 情况A1: 从入场到切换时间
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(switchTime).type(1).build();
                                list.add(parkTimeCompose);
                                // 情况2: 从切换时间到过期为月卡车
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose2);
                                // 情况3: 从过期时间到内部进场
                                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(innerAreaEnterTime).type(1).build();
                                list.add(parkTimeCompose3);
                                // 情况4: 从内部出场到离场
                                ParkTimeCompose parkTimeCompose5 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose5);
                            } else if (switchTime < innerAreaExitTime) {
                                // 切换时间在内部进出场之间
                                // B2: 从入场到过期
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose);
                                // D2: 过期时间到内部进场
                                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(innerAreaEnterTime).type(1).build();
                                list.add(parkTimeCompose3);
                                // E2: 内部出场到离场
                                ParkTimeCompose parkTimeCompose5 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose5);
                            } else if (switchTime < endTime) {
                                // 切换时间在内部出场之后
                                // B2: 从入场到过期
                                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                                        .endTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1).type(2).build();
                                list.add(parkTimeCompose);
                                // D2: 过期时间到内部进场
                                ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(completeConvert(timeoutMonthInfo.getEndTime()) + 1)
                                        .endTime(innerAreaEnterTime).type(1).build();
                                list.add(parkTimeCompose2);
                                // E2: 内部出场到切换时间
                                ParkTimeCompose parkTimeCompose4 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                                        .endTime(switchTime).type(1).build();
                                list.add(parkTimeCompose4);
                                // F2: 切换时间到离场
                                ParkTimeCompose parkTimeCompose5 = ParkTimeCompose.builder().startTime(switchTime)
                                        .endTime(endTime).type(2).build();
                                list.add(parkTimeCompose5);
                            }
                        }
                        if (secondPartStart > innerAreaExitTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) < innerAreaEnterTime
                                && switchTime >= (completeConvert(timeoutMonthInfo.getEndTime()) + 1) && switchTime < endTime) {
                            // 暂不处理
                        }
                        if (secondPartStart > innerAreaExitTime
                                && (completeConvert(timeoutMonthInfo.getEndTime()) + 1) < innerAreaEnterTime && switchTime >= innerAreaEnterTime
                                && switchTime >= (completeConvert(timeoutMonthInfo.getEndTime()) + 1) && switchTime < endTime) {
                            // 暂不处理
                        }
                    } else { // 过期后不继续续费
                        // Gap waived: both outer parts are card time.
                        twoPartMonthCar(startTime, endTime, innerAreaEnterTime, innerAreaExitTime, list);
                    }
                    break;
                case TIMEOUT_IN_PARK:
                    MonthInfo timedOutMonthInfo = monthTypeDto.getTimedOutMonthInfo();
                    // 以下情况暂不处理
                    if (completeConvert(timedOutMonthInfo.getEndTime()) + 1 < innerAreaEnterTime) {
                    }
                    if ((completeConvert(timedOutMonthInfo.getEndTime()) + 1) > innerAreaEnterTime
                            && (completeConvert(timedOutMonthInfo.getEndTime()) + 1) < innerAreaExitTime) {
                    }
                    if ((completeConvert(timedOutMonthInfo.getEndTime()) + 1) > innerAreaExitTime
                            && (completeConvert(timedOutMonthInfo.getEndTime()) + 1) < endTime) {
                    }
                    break;
                default:
                    break;
            }
        }
        // Temp pieces are merged by total length into one segment from entry, so their real clock
        // positions are not kept. Example: pieces 1000..2000 and 4000..4500 with entry 0 give one
        // temp segment 0..1500.
        long tempCarParkTimeSum = list.stream().filter(ptc -> ptc.getType() == 1).mapToLong(ptc -> ptc.getEndTime() - ptc.getStartTime()).sum();
        if (tempCarParkTimeSum > 0) {
            // 临时车部分统一算
            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                    .startTime(startTime)
                    .endTime(startTime + tempCarParkTimeSum)
                    .build();
            feeParamHolder.addExtraFeePara(feePara);
        }
        // 子段判断是否需要查月卡
        boolean isMonthRet = false;
        // Card pieces are checked one by one in list order.
        List<ParkTimeCompose> monthCarParkTimeList = list.stream().filter(ptc -> ptc.getType() == 2).collect(Collectors.toList());
        for (int i = 0; i < monthCarParkTimeList.size(); i++) {
            boolean thisIsMonthRet = false;
            ParkTimeCompose parkTimeCompose = monthCarParkTimeList.get(i);
            if (Integer.valueOf(1).equals(monthTypeDto.getCardType())) {
                // Each card piece gets its own day walk, so the workday split follows the piece,
                // not the whole stay.
                ParkTimeDetail parkTimeDetail = getParkTimeDetail(parkTimeCompose.getStartTime(), parkTimeCompose.getEndTime());
                int parkTimeType = parkTimeDetail.getType();
                // 全部为工作日，或非工作日不收费
                if (parkTimeType == 1 || NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 1) {
                    // 不需要计算其他时间 月卡停车不参与金额计算
                    if (i == 0) {
                        isMonthRet = true;
                    }
                    // This piece needs no charge: all workdays, or non-workdays free.
                    thisIsMonthRet = true;
                }
                if (parkTimeType == 2 || parkTimeType == 3) {
                    // 非工作日计费
                    if (NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 2) {
                        // Non-workday time inside a card piece becomes a temp piece when
                        // non-workdays are charged (notWorkdayCharge 2), placed from the piece's
                        // first non-workday second.
                        BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                                .startTime(parkTimeDetail.getNotWorkDayStartTime())
                                .endTime(parkTimeDetail.getNotWorkDayStartTime() + parkTimeDetail.getNotWorkDayParkTime())
                                .build();
                        feeParamHolder.addExtraFeePara(feePara);
                    }
                }
            } else {
                MonthProduct monthProduct = monthTypeDto.getCurrMonthProduct();
                if (monthProduct == null) {
                    monthProduct = monthTypeDto.getTimedOutMonthProduct();
                }
                // The return value of addCsWorkDayAndNotFeePara is not used here, so
                // thisIsMonthRet stays false and a stay on a cs card is never reported free by
                // this method.
                addCsWorkDayAndNotFeePara(feeParamHolder, parkTimeCompose.getStartTime(), parkTimeCompose.getEndTime(), monthTypeDto, monthProduct);
            }
            // isMonthRet can only be set to true on the first pass, so after the loop it is true
            // only when every month piece was free.
            isMonthRet = isMonthRet && thisIsMonthRet;
        }
        // Free only for a month card with no temp time and every card piece free; an empty list
        // also fails this test.
        if (tempCarParkTimeSum == 0 && isMonthRet) {
            return MonthFeeDto.builder()
                    .isMonthRet(true)
                    .monthInfo(monthInfoRet)
                    .build();
        }
        // Something is charged; the pieces sit in the holder and the DTO fields stay at their
        // defaults.
        return MonthFeeDto.builder()
                .isMonthRet(false)
                .newStartTime(newStartTime)
                .newEndTime(newEndTime)
                .csFeeType(csFeeType)
                .isCsMonthCarFee(isCsMonthCarFee)
                .csStartTime(csStartTime)
                .csEndTime(csEndTime)
                .csSwitchTime(csSwitchTime)
                .monthInfo(monthInfoRet)
                .build();
    }

    /**
     * Adds the two outer parts as card time: entry to inner enter and inner exit to exit; the
     * inner visit itself gets no piece.
     */
    private void twoPartMonthCar(long startTime, long endTime, Long innerAreaEnterTime, Long innerAreaExitTime, List<ParkTimeCompose> list) {
        // 情况1: 从入场到内部进场
        ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                .endTime(innerAreaEnterTime).type(2).build();
        list.add(parkTimeCompose);
        // 情况2: 内部出场到离场
        ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                .endTime(endTime).type(2).build();
        list.add(parkTimeCompose2);
    }

    /**
     * Splits the outer time at a switch point: before it is temp, after it card time. A switch
     * equal to any bound or outside the stay matches no branch and adds nothing.
     */
    private void handleParkTimeComposeWithSwitchTime(long startTime, long endTime, long innerAreaEnterTime, long innerAreaExitTime, long switchTime, List<ParkTimeCompose> list) {
        // Switch during the inner visit: the whole outer part before it is temp, the part after it
        // card time.
        if (switchTime > innerAreaEnterTime && switchTime < innerAreaExitTime) {
            // 情况1: 从入场到内部进场
            ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                    .endTime(innerAreaEnterTime).type(1).build();
            list.add(parkTimeCompose);
            // 情况2: 内部出场到离场
            ParkTimeCompose parkTimeCompose2 = ParkTimeCompose.builder().startTime(innerAreaExitTime)
                    .endTime(endTime).type(2).build();
            list.add(parkTimeCompose2);
        } else {
            // Switch before the inner visit: temp up to the switch, then both outer parts from the
            // switch on are card time.
            if (switchTime > startTime && switchTime < innerAreaEnterTime) {
                // 情况1: 从入场到切换时间为临时车
                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                        .endTime(switchTime).type(1).build();
                list.add(parkTimeCompose);
                // 情况2: 切换到离场时间
                twoPartMonthCar(switchTime, endTime, innerAreaEnterTime, innerAreaExitTime, list);
            }
            if (switchTime > innerAreaExitTime && switchTime < endTime) {
                // 情况2: 场外切换前的时长为临时车
                ParkTimeCompose parkTimeCompose = ParkTimeCompose.builder().startTime(startTime)
                        .endTime(innerAreaEnterTime + (switchTime - innerAreaExitTime)).type(1).build();
                // Switch after the inner exit: the temp piece holds only a length. Example: entry
                // 0, inner 100..300, switch 350, exit 500 give temp 0..150 (100 s before the inner
                // visit plus 50 s after it) and card 350..500.
                list.add(parkTimeCompose);
                // 情况3: 切换到离场时间为月卡
                ParkTimeCompose parkTimeCompose3 = ParkTimeCompose.builder().startTime(switchTime)
                        .endTime(endTime).type(2).build();
                list.add(parkTimeCompose3);
            }
        }
    }

    /**
     * 场外部分使用 从开始到内部进场+内部出场到离场的工作日和非工作日情况
     */
    private ParkTimeDetail getParkTimeDetail(long startTime, long endTime, Long innerAreaEnterTime, Long innerAreaExitTime) {
        // 开始时间在内部出场之后，整段按场外计算
        if (startTime >= innerAreaExitTime) {
            // Window starting at or after the inner exit has no inner visit to skip, so the plain
            // day walk applies.
            return getParkTimeDetail(startTime, endTime);
        }
        ParkTimeDetail parkTimeDetail = new ParkTimeDetail();
        // All conversions use a fixed UTC+8 offset, so day boundaries are midnight at +08:00
        // whatever the server zone.
        LocalDateTime startDateTime = LocalDateTime.ofEpochSecond(startTime, 0, ZoneOffset.ofHours(8));
        LocalDateTime endDateTime = LocalDateTime.ofEpochSecond(endTime, 0, ZoneOffset.ofHours(8));
        LocalDateTime innerAreaStartDateTime = LocalDateTime.ofEpochSecond(innerAreaEnterTime, 0, ZoneOffset.ofHours(8));
        LocalDateTime innerAreaEndDateTime = LocalDateTime.ofEpochSecond(innerAreaExitTime, 0, ZoneOffset.ofHours(8));
        // Non-workdays for the start year, plus the end year when it differs.
        List<String> notDays = notWorkDayService.queryNotDays(startDateTime.getYear());
        if (startDateTime.getYear() != endDateTime.getYear()) {
            notDays.addAll(notWorkDayService.queryNotDays(endDateTime.getYear()));
        }
        boolean hasNotWorkDay = false;
        boolean hasWorkDay = false;
        // 分别计算 start-innerStart 收费指标
        long notWorkDayParkTime = 0;
        // First walk: entry to inner enter, one day at a time; after the first day the cursor is
        // always a midnight.
        while (startDateTime.compareTo(innerAreaStartDateTime) <= 0) {
            long currStartTime = startDateTime.toEpochSecond(ZoneOffset.ofHours(8));
            LocalDateTime currDayEndDateTime = startDateTime.plusDays(1).withHour(0).withMinute(0).withSecond(0);
            if (currDayEndDateTime.compareTo(innerAreaStartDateTime) > 0) {
                currDayEndDateTime = innerAreaStartDateTime;
            }
            if (currDayEndDateTime.compareTo(innerAreaStartDateTime) > 0) {
                currDayEndDateTime = innerAreaStartDateTime;
            }
            if (notDays.contains(startDateTime.format(FORMATTER))) {
                if (!hasNotWorkDay) {
                    parkTimeDetail.setNotWorkDayStartTime(currStartTime);
                }
                notWorkDayParkTime += (currDayEndDateTime.toEpochSecond(ZoneOffset.ofHours(8)) - startDateTime.toEpochSecond(ZoneOffset.ofHours(8)));
                hasNotWorkDay = true;
            } else {
                if (!hasWorkDay) {
                    parkTimeDetail.setWorkDayStartTime(currStartTime);
                }
                hasWorkDay = true;
            }
            // 每次循环最后一步调到下一天零点
            startDateTime = startDateTime.plusDays(1).withHour(0).withMinute(0).withSecond(0);
        }
        // 分别计算 innerEnd-end 收费指标
        while (innerAreaEndDateTime.compareTo(endDateTime) <= 0) {
            // Second walk: inner exit to exit. It shares the flags and the non-workday total with
            // the first walk, and a start time the first walk already set is kept.
            long currStartTime = innerAreaEndDateTime.toEpochSecond(ZoneOffset.ofHours(8));
            LocalDateTime currDayEndDateTime = innerAreaEndDateTime.plusDays(1).withHour(0).withMinute(0).withSecond(0);
            if (currDayEndDateTime.compareTo(endDateTime) > 0) {
                currDayEndDateTime = endDateTime;
            }
            if (currDayEndDateTime.compareTo(endDateTime) > 0) {
                currDayEndDateTime = endDateTime;
            }
            if (notDays.contains(innerAreaEndDateTime.format(FORMATTER))) {
                if (!hasNotWorkDay) {
                    parkTimeDetail.setNotWorkDayStartTime(currStartTime);
                }
                notWorkDayParkTime += (currDayEndDateTime.toEpochSecond(ZoneOffset.ofHours(8)) - innerAreaEndDateTime.toEpochSecond(ZoneOffset.ofHours(8)));
                hasNotWorkDay = true;
            } else {
                if (!hasWorkDay) {
                    parkTimeDetail.setWorkDayStartTime(currStartTime);
                }
                hasWorkDay = true;
            }
            // 每次循环最后一步调到下一天零点
            innerAreaEndDateTime = innerAreaEndDateTime.plusDays(1).withHour(0).withMinute(0).withSecond(0);
        }
        // Type 3 when both kinds of day were seen, else 1 or 2; 0 when neither walk visited a day.
        if (hasWorkDay && hasNotWorkDay) {
            parkTimeDetail.setType(3);
        } else {
            if (hasWorkDay) {
                parkTimeDetail.setType(1);
            }
            if (hasNotWorkDay) {
                parkTimeDetail.setType(2);
            }
        }
        parkTimeDetail.setNotWorkDayParkTime(notWorkDayParkTime);
        // 场外的工作日停车时长 = innerStart-start + (end-innerEnd) - notWorkDayParkTime
        parkTimeDetail.setWorkDayParkTime(
                (innerAreaEnterTime - startTime)
                + (endTime - innerAreaExitTime)
                - notWorkDayParkTime);
        // Workday time excludes the inner visit: outer length minus non-workday time.
        log.info("外区工作日非工作日情况:{}", parkTimeDetail);
        return parkTimeDetail;
    }

    /**
     * 按工作日、非工作日拆分错时月卡的计费段
     * @return 非工作日不收费且全部为非工作日时返回true
     */
    private boolean addCsWorkDayAndNotFeePara(BaseFeeParamHolder feeParamHolder, long startTime, long endTime, MonthTypeDto monthTypeDto, MonthProduct monthProduct) {
        // Non-workdays free (notWorkdayCharge 1): only the workday block is priced as cs, or true
        // is returned when the window is all non-workdays. Otherwise workday time is priced as cs
        // and non-workday time as temp. Each block starts at the first second of its kind and
        // spans that kind's total seconds.
        ParkTimeDetail parkTimeDetail = getParkTimeDetail(startTime, endTime);
        if (NumberUtils.toPrimitive(monthTypeDto.getNotWorkdayCharge()) == 1) {
            if (parkTimeDetail.getType() == 2) {
                // All non-workday and non-workdays free: nothing to add, and the caller may report
                // the stay free.
                return true;
            }
            // 只算工作日
            BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                    .startTime(parkTimeDetail.getWorkDayStartTime())
                    .endTime(parkTimeDetail.getWorkDayStartTime() + parkTimeDetail.getWorkDayParkTime())
                    .isCsMonthCarFee(true)
                    .csStartTime(monthProduct.getStartTime().toString())
                    .csEndTime(monthProduct.getEndTime().toString())
                    .build();
            // Workday block as cs, which also covers a window with both kinds of day, non-workday
            // time then being free.
            feeParamHolder.addExtraFeePara(feePara);
        } else {
            // 工作日与非工作日分别算
            if (parkTimeDetail.getType() == 1 || parkTimeDetail.getType() == 3) {
                // 工作日按错时月卡计费
                BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .startTime(parkTimeDetail.getWorkDayStartTime())
                        .endTime(parkTimeDetail.getWorkDayStartTime() + parkTimeDetail.getWorkDayParkTime())
                        .isCsMonthCarFee(true)
                        .csStartTime(monthProduct.getStartTime().toString())
                        .csEndTime(monthProduct.getEndTime().toString())
                        .build();
                // Workday block priced as cs.
                feeParamHolder.addExtraFeePara(feePara);
            }
            if (parkTimeDetail.getType() == 2 || parkTimeDetail.getType() == 3) {
                // 非工作日按临时车计费
                BaseFeeParamHolder.ExtraComputeFeePara feePara = BaseFeeParamHolder.ExtraComputeFeePara.builder()
                        .startTime(parkTimeDetail.getNotWorkDayStartTime())
                        .endTime(parkTimeDetail.getNotWorkDayStartTime() + parkTimeDetail.getNotWorkDayParkTime())
                        .build();
                // Non-workday block priced as temp.
                feeParamHolder.addExtraFeePara(feePara);
            }
        }
        // Something may still be charged, or nothing was added.
        return false;
    }

    /**
     * Classifies the stay against the plate's cards. A valid card gives FULL_MONTH, or for a card
     * starting inside the stay FULL_MONTH, TEMP_MIDDLE or IN_PARK_START by the old card. Without a
     * valid card the timed-out card gives FULL_MONTH by grace, IN_PARK_START, MONTH_MIDDLE,
     * TIMEOUT_IN_PARK or TIMEOUT. With a type set, AB and B car flags follow.
     */
    public MonthTypeDto getMonthTypeDto(Long parkId, OrderInfo orderInfo, long startTime, long endTime, ParkConfig parkConfig, Long regionId, Integer multipleAreaType) {
        MonthTypeDto monthTypeDto = new MonthTypeDto();
        // 查询有效的月卡信息
        MonthInfo monthInfo = this.monthCarService.findMonthInfo(parkId, orderInfo.getPlateNum(), regionId, MonthCarServiceBase.VALID_CARD);
        if (monthInfo != null) {
            // 查询月卡套餐
            MonthProduct monthProduct = this.monthProductDao.selectById(monthInfo.getProductId());
            monthTypeDto.setCurrMonthInfo(monthInfo);
            monthTypeDto.setCurrMonthProduct(monthProduct);
            // Type and workday flags come from the valid card's product.
            monthTypeDto.setCardType(monthProduct.getCardType());
            monthTypeDto.setDiffWorkday(monthProduct.getDiffWorkday());
            monthTypeDto.setNotWorkdayCharge(monthProduct.getNotWorkdayCharge());
            // 月卡开始时间、结束时间
            Date validateStartTime = monthInfo.getStartTime();
            Date validateEndTime = monthInfo.getEndTime();
            // The card covers the stay when its start is at or before entry and its end day's last
            // second at or after exit.
            boolean fullMonthCard = isFullMonthCard(startTime, endTime, validateStartTime, validateEndTime);
            if(fullMonthCard) {
                monthTypeDto.setMonthTypeEnum(MonthTypeEnum.FULL_MONTH);
            } else if (isInParkStart(startTime, endTime, monthInfo)) {
                // The new card started inside the stay; a timed-out card that expired inside the
                // stay too means a renewal.
                MonthInfo timeoutMonthInfo = this.monthCarService.findMonthInfo(parkId, orderInfo.getPlateNum(), regionId, TIMEOUT_CARD);
                // 失效月卡存在
                if (timeoutMonthInfo != null) {
                    if (isTimeOutInPark(startTime, endTime, timeoutMonthInfo)) {
                        // DateTools day difference between the old expiry and the new start: 1 or
                        // less counts as a continuous renewal and the whole stay as card time.
                        int days = DateTools.differentDays(timeoutMonthInfo.getEndTime(), monthInfo.getStartTime());
                        if(days <= 1) {
                            monthTypeDto.setMonthTypeEnum(MonthTypeEnum.FULL_MONTH);
                            log.info("连续续费, 全部时长为月卡, 车牌号[{}]", orderInfo.getPlateNum());
                        } else { // 过期和月卡开始时间中间有空闲时长, 需要算钱
                            // A real gap: both cards and the old product are kept so the gap can
                            // be billed.
                            monthTypeDto.setMonthTypeEnum(MonthTypeEnum.TEMP_MIDDLE);
                            monthTypeDto.setTimedOutMonthInfo(timeoutMonthInfo);
                            MonthProduct timedOutMonthProduct = this.monthProductDao.selectById(timeoutMonthInfo.getProductId());
                            monthTypeDto.setTimedOutMonthProduct(timedOutMonthProduct);
                        }
                    } else {
                        // The timed-out card did not expire inside the stay: a plain start inside
                        // the stay.
                        monthTypeDto.setMonthTypeEnum(MonthTypeEnum.IN_PARK_START);
                    }
                } else { // 未查询到失效月卡, 直接判断有效月卡在停车时间里即可
                    monthTypeDto.setMonthTypeEnum(MonthTypeEnum.IN_PARK_START);
                }
            } else {
                // A valid card that neither covers the stay nor starts inside it: the type stays
                // null and the method returns before the AB check.
                log.warn("理论上不会存在此情况, month[{}], orderInfo[{}]", monthInfo, orderInfo);
            }
        } else { // 没有有效的月卡
            // No valid card: fall back to the timed-out card.
            monthInfo = this.monthCarService.findMonthInfo(parkId, orderInfo.getPlateNum(), regionId, TIMEOUT_CARD);
            if (monthInfo != null) {
                monthTypeDto.setTimedOutMonthInfo(monthInfo);
                // 查询月卡套餐
                MonthProduct monthProduct = this.monthProductDao.selectById(monthInfo.getProductId());
                monthTypeDto.setTimedOutMonthProduct(monthProduct);
                // Only cardType is copied here; the workday flags come from the grace check or
                // from the branches below, and TIMEOUT leaves them null.
                monthTypeDto.setCardType(monthProduct.getCardType());
                // 判断过期月卡是否多天内仍有效
                expireMonthCard(parkConfig, monthTypeDto, monthInfo, monthProduct);
                // 月卡生效时间和过期时间都在停车时间中间
                if (isInParkStartAndTimeOut(startTime, endTime, monthInfo)) {
                    // A grace-period card whose start and expiry both fall inside the stay becomes
                    // IN_PARK_START with the timed-out card as current; any other card with both
                    // inside becomes MONTH_MIDDLE.
                    if (MonthTypeEnum.FULL_MONTH.equals(monthTypeDto.getMonthTypeEnum())) {
                        monthTypeDto.setMonthTypeEnum(MonthTypeEnum.IN_PARK_START);
                        monthTypeDto.setCurrMonthInfo(monthInfo);
                        monthTypeDto.setCurrMonthProduct(monthTypeDto.getTimedOutMonthProduct());
                    } else {
                        monthTypeDto.setMonthTypeEnum(MonthTypeEnum.MONTH_MIDDLE);
                        // 工作日、非工作日标志以本product为准
                        monthTypeDto.setDiffWorkday(monthProduct.getDiffWorkday());
                        monthTypeDto.setNotWorkdayCharge(monthProduct.getNotWorkdayCharge());
                    }
                }
                // 停车时间内月卡过期，中间的停车时间要算钱
                if (monthTypeDto.getMonthTypeEnum() == null) {
                    // Card start at or before entry and expiry inside the stay: TIMEOUT_IN_PARK.
                    if (isTimeOutInPark(startTime, endTime, monthInfo)) {
                        monthTypeDto.setMonthTypeEnum(MonthTypeEnum.TIMEOUT_IN_PARK);
                        monthTypeDto.setDiffWorkday(monthProduct.getDiffWorkday());
                        monthTypeDto.setNotWorkdayCharge(monthProduct.getNotWorkdayCharge());
                    } else {
                        // Any other placement: TIMEOUT.
                        monthTypeDto.setMonthTypeEnum(MonthTypeEnum.TIMEOUT);
                    }
                }
            }
        }
        // No type: no card applies, and AB flags are skipped.
        if (monthTypeDto.getMonthTypeEnum() == null) {
            return monthTypeDto;
        }
        // A switch time on the order makes it a B car directly.
        if (orderInfo.getSwitchTime() != null) {
            // 有切换时间 直接设为B车
            monthTypeDto.setAbCard(true);
            monthTypeDto.setAbCarType(2);
        } else {
            // monthInfo is the valid card, or the timed-out card when no valid one exists.
            List<String> plateNumList = monthPlateDao.selectByMonthId(monthInfo.getId());
            // 判断是否是AB车
            boolean abCar = isAbCar(monthInfo.getPlotCount(), plateNumList);
            monthTypeDto.setAbCard(abCar);
            // 如果是AB车的话，需要判断是否是B类车
            if (abCar) {
                // AB card: an A car unless a test below proves a B car.
                monthTypeDto.setAbCarType(1);
                // 只需要临时车判断B车
                if (PlateTypeEnum.临时车.getType().equals(orderInfo.getType())) {
                    // 场内办月卡的，判断月卡生效后已出场的订单是否超过plot_count
                    if (MonthTypeEnum.IN_PARK_START.equals(monthTypeDto.getMonthTypeEnum())) {
                        // For a card that started during this stay, the plate is a B car once the
                        // bound plates have left plotCount or more times since the card start.
                        // Example: plotCount 1 and one recorded exit give a B car.
                        int alreadyExitOrders = getAlreadyExitOrders(parkId, regionId, multipleAreaType, monthInfo, plateNumList);
                        // 超过plot_count，那么是B类车
                        if (alreadyExitOrders >= monthInfo.getPlotCount()) {
                            monthTypeDto.setAbCarType(2);
                        }
                    } else {
                        // 判断订单是否有B车标签
                        OrderTags orderTags = orderTagsDao.selectByOrderNum(orderInfo.getOrderNum(), 1, regionId);
                        // Other types: a B-car tag on the order decides.
                        if (orderTags != null) {
                            monthTypeDto.setAbCarType(2);
                        }
                    }
                }
            }
        }
        return monthTypeDto;
    }

    /**
     * 判断过期月卡是否多天内仍有效
     */
    private void expireMonthCard(ParkConfig parkConfig, MonthTypeDto monthTypeDto, MonthInfo monthInfo, MonthProduct monthProduct) {
        // Grace period: with isExpireMc 1 and a positive expireMcDays, a timed-out card still
        // counts as covering the stay (FULL_MONTH) while DateTools reports at most that many days
        // since expiry, and its product's workday flags are copied. Otherwise nothing is set.
        Integer expireMcDays = parkConfig.getExpireMcDays();
        Integer expireMc = parkConfig.getIsExpireMc();
        // 判断月卡是否多天内有效
        if (expireMcDays != null && expireMcDays > 0
                && expireMc != null && expireMc == 1) {
            // 已过期天数
            int differentDays = DateTools.differentDays(monthInfo.getEndTime(), new Date());
            // Example: expireMcDays 3 with 2 days reported gives FULL_MONTH; 4 days leaves the
            // type untouched.
            if (differentDays <= expireMcDays) {
                monthTypeDto.setMonthTypeEnum(MonthTypeEnum.FULL_MONTH);
                monthTypeDto.setDiffWorkday(monthProduct.getDiffWorkday());
                monthTypeDto.setNotWorkdayCharge(monthProduct.getNotWorkdayCharge());
            }
        }
    }

    /**
     * 查询有效月卡，过期月卡在配置天数内也返回
     */
    public MonthInfo getMonthInfo(Long parkId, String plateNum, Long regionId, ParkConfig parkConfig) {
        // 查询有效的月卡信息
        MonthInfo monthInfo = this.monthCarService.findMonthInfo(parkId, plateNum, regionId, MonthCarServiceBase.VALID_CARD);
        // A valid card is returned at once; no grace test applies to it.
        if (monthInfo != null) {
            return monthInfo;
        }
        // 没有有效的月卡
        monthInfo = this.monthCarService.findMonthInfo(parkId, plateNum, regionId, MonthCarServiceBase.TIMEOUT_CARD);
        // No card of either status.
        if (monthInfo == null) {
            return null;
        }
        // Same grace rule as expireMonthCard, but the card itself is returned and stay timing
        // plays no part.
        Integer expireMcDays = parkConfig.getExpireMcDays();
        Integer expireMc = parkConfig.getIsExpireMc();
        // 判断月卡是否多天内有效
        if (expireMcDays != null && expireMcDays > 0
                && expireMc != null && expireMc == 1) {
            // 已过期天数
            int differentDays = DateTools.differentDays(monthInfo.getEndTime(), new Date());
            if (differentDays <= expireMcDays) {
                return monthInfo;
            }
        }
        return null;
    }

    /**
     * 查询月卡生效后绑定车牌已出场的订单数
     * @param monthInfo 月卡信息
     * @param plateNumList 绑定车牌号
     */
    private int getAlreadyExitOrders(Long parkId, Long regionId, Integer multipleAreaType, MonthInfo monthInfo, List<String> plateNumList) {
        // 多区域
        if (Integer.valueOf(1).equals(multipleAreaType) ||
                Integer.valueOf(2).equals(multipleAreaType)) {
            // Multi-area types 1 and 2 only: if the card lists regions and none is region 0,
            // counting is limited to this region and sums son-order exits and multi-area order
            // exits since the card start.
            List<MonthRegion> monthRegions = monthRegionDao.selectByMonthId(monthInfo.getId());
            if (CollectionUtils.isNotEmpty(monthRegions)) {
                // A region 0 row means the card is park-wide, so the park-wide count below
                // applies.
                MonthRegion parkRegion = monthRegions.stream().filter(mr -> NumberUtils.toPrimitive(mr.getRegionId()) == 0).findFirst().orElse(null);
                if (parkRegion == null) { // 没有区域为0的记录，即指定区域
                    int orderSonCount = orderSonInfoDao.countExitRecordsFromStartTime(parkId, plateNumList, regionId, monthInfo.getStartTime().getTime() / 1000);
                    int orderCount = orderInfoDao.countMultipleAreaExitRecordsFromStartTime(parkId, plateNumList, regionId, monthInfo.getStartTime().getTime() / 1000);
                    return orderCount + orderSonCount;
                }
            }
        }
        // Park-wide exits of the bound plates since the card start in seconds.
        return orderInfoDao.countExitRecordsFromStartTime(parkId, monthInfo.getStartTime().getTime() / 1000, plateNumList);
    }


    /**
     * 判断月卡过期时间在停车时间中间 （要算钱）
     */
    public boolean isTimeOutInPark(Long startTime, Long endTime, MonthInfo monthInfo) {
        // 月卡开始时间在订单开始之前、月卡的结束时间在订单开始时间之后、结束时间之前
        return monthInfo.getStartTime().getTime() / 1000 <= startTime
                && completeConvert(monthInfo.getEndTime()) > startTime && completeConvert(monthInfo.getEndTime()) < endTime;
    }

    /**
     * 判断月卡生效时间和月卡过期时间都在停车时间中间
     * 月卡日期是判断的：开始是00:00:00，结束是23:59:59
     */
    public boolean isInParkStartAndTimeOut(Long startTime, Long endTime, MonthInfo monthInfo) {
        // Reuses isInParkStart: card start after entry and at or before exit.
        boolean inParkStart = isInParkStart(startTime, endTime, monthInfo);
        // Expiry, taken as its day's last second, must fall strictly inside the stay. Example:
        // stay 0..200000 with the end day stored as 86400 gives 172799, which is inside.
        boolean timeOutInPark = completeConvert(monthInfo.getEndTime()) > startTime
                && completeConvert(monthInfo.getEndTime()) < endTime;
        return inParkStart && timeOutInPark;
    }

    /**
     * 判断月卡生效时间在停车时间中间
     * 主要是判断进场才绑定的月卡, 需要计算场内开始到月卡生效时间的费用
     */
    public boolean isInParkStart(Long startTime, Long endTime, MonthInfo monthInfo) {
        // 月卡生效时间 在停车开始之后、结束之前
        return monthInfo.getStartTime().getTime() / 1000 > startTime && monthInfo.getStartTime().getTime() / 1000 <= endTime;
    }

    /**
     * 判断停车时间在月卡日期内(日期格式就是日)：不算钱
     *
     * @param startTime  出场订单开始时间
     * @param endTime    出场订单结束时间
     * @param validateStartTime  月卡生效时间
     * @param validateEndTime 月卡结束时间
     */
    public boolean isFullMonthCard(Long startTime, Long endTime, Date validateStartTime, Date validateEndTime) {
        // A null stay bound counts as not covered rather than failing.
        if (startTime == null || endTime == null) {
            return false;
        }
        // Otherwise the end day is stretched to its last second. Example: end day stored as 86400
        // gives 172799, so exit 172799 is covered and 172800 is not.
        if (validateStartTime == null || validateEndTime == null) {
            return false;
        }
        // 月卡结束时间是23：59：59
        long validateEndTimeLong = (validateEndTime.getTime() / 1000) + 24 * 3600 - 1;
        // 月卡开始时间在订单开始时间之前、结束时间在订单结束时间之后
        return (validateStartTime.getTime() / 1000 <= startTime)
                && (validateEndTimeLong  >= endTime);
    }

    /**
     * 判断是否为AB车
     * 即判断绑定同一个月卡的车牌数是否超过车位数
     *
     * @param plotCount 能过入口的车辆数
     */
    private boolean isAbCar(int plotCount, List<String> plateNumList) {
        // Example: 3 bound plates and plotCount 2 give an AB card; 2 plates and plotCount 2 do
        // not.
        int plateCount = plateNumList.size();
        return plateCount > plotCount;
    }

    /**
     * 目前月卡的结束时间，存的是天，也能存包含时分秒的
     * 返回结束的时间秒，如果是天的话，就取到当天的23:59:59
     */
    private long completeConvert(Date date) {
        // A null date gives 0, which every stay bound is later than.
        if (date == null) {
            return 0L;
        }
        // Stored day plus 86399 s is that day's last second. Example: 86400 gives 172799, and
        // callers add 1 for the first uncovered second 172800.
        return date.getTime() / 1000 + 24 * 3600 - 1;
    }

    /**
     * Result of a day walk: which kinds of day were seen, plus the first second and the total
     * seconds of each kind. type stays 0 when the walk visited no day.
     */
    public static class ParkTimeDetail {
        // 1 工作日 2 非工作日 3两者
        private int type;

        /**
         * Start times are the first second of the first day of that kind in the window, null when
         * none; park times are totals in seconds, not contiguous spans.
         */
        private Long workDayStartTime;
        private Long workDayParkTime;
        private Long notWorkDayStartTime;
        private Long notWorkDayParkTime;

        public int getType() {
            return type;
        }

        public Long getWorkDayStartTime() {
            return workDayStartTime;
        }

        public Long getWorkDayParkTime() {
            return workDayParkTime;
        }

        public Long getNotWorkDayStartTime() {
            return notWorkDayStartTime;
        }

        public Long getNotWorkDayParkTime() {
            return notWorkDayParkTime;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setWorkDayStartTime(Long workDayStartTime) {
            this.workDayStartTime = workDayStartTime;
        }

        public void setWorkDayParkTime(Long workDayParkTime) {
            this.workDayParkTime = workDayParkTime;
        }

        public void setNotWorkDayStartTime(Long notWorkDayStartTime) {
            this.notWorkDayStartTime = notWorkDayStartTime;
        }

        public void setNotWorkDayParkTime(Long notWorkDayParkTime) {
            this.notWorkDayParkTime = notWorkDayParkTime;
        }

        public String toString() {
            return "MonthFeeHandle.ParkTimeDetail(type=" + this.getType() + ", workDayStartTime=" + this.getWorkDayStartTime() + ", workDayParkTime=" + this.getWorkDayParkTime() + ", notWorkDayStartTime=" + this.getNotWorkDayStartTime() + ", notWorkDayParkTime=" + this.getNotWorkDayParkTime() + ")";
        }
    }
    /**
     * Formats a date as yyyy-MM-dd, the string notDays.contains is called with; the +8 zone
     * matches the UTC+8 offset used for every LocalDateTime here.
     */
    public final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of("+8"));

    /**
     * 获取停车段里面的工作日、非工作日明细
     */
    private ParkTimeDetail getParkTimeDetail(long startTime, long endTime) {
        // Walks from entry to exit one calendar day at a time at UTC+8, adding each non-workday's
        // seconds and noting the first second of each kind; workday time is the rest.
        ParkTimeDetail parkTimeDetail = new ParkTimeDetail();
        LocalDateTime startDateTime = LocalDateTime.ofEpochSecond(startTime, 0, ZoneOffset.ofHours(8));
        LocalDateTime endDateTime = LocalDateTime.ofEpochSecond(endTime, 0, ZoneOffset.ofHours(8));
        // Non-workdays for the start year, plus the end year when it differs.
        List<String> notDays = notWorkDayService.queryNotDays(startDateTime.getYear());
        if (startDateTime.getYear() != endDateTime.getYear()) {
            notDays.addAll(notWorkDayService.queryNotDays(endDateTime.getYear()));
        }
        boolean hasNotWorkDay = false;
        boolean hasWorkDay = false;
        // 非工作日停车时长
        long notWorkDayParkTime = 0;
        // Runs while the cursor is at or before exit. When exit is exactly midnight, the exit day
        // is visited with zero seconds, which still sets its workday or non-workday flag.
        while (startDateTime.compareTo(endDateTime) <= 0) {
            // 当天
            long currStartTime = startDateTime.toEpochSecond(ZoneOffset.ofHours(8));
            // End of the current day, clamped to exit.
            LocalDateTime currDayEndDateTime = startDateTime.plusDays(1).withHour(0).withMinute(0).withSecond(0);
            if (currDayEndDateTime.compareTo(endDateTime) > 0) {
                currDayEndDateTime = endDateTime;
            }
            if (currDayEndDateTime.compareTo(endDateTime) > 0) {
                currDayEndDateTime = endDateTime;
            }
            // Example: entry 20:00 on a workday and exit 04:00 next day, a non-workday, give 14400
            // s of non-workday time starting at that midnight, 14400 s of workday time, type 3.
            if (notDays.contains(startDateTime.format(FORMATTER))) {
                if (!hasNotWorkDay) {
                    parkTimeDetail.setNotWorkDayStartTime(currStartTime);
                }
                notWorkDayParkTime += (currDayEndDateTime.toEpochSecond(ZoneOffset.ofHours(8)) - startDateTime.toEpochSecond(ZoneOffset.ofHours(8)));
                hasNotWorkDay = true;
            } else {
                if (!hasWorkDay) {
                    parkTimeDetail.setWorkDayStartTime(currStartTime);
                }
                hasWorkDay = true;
            }
            // 每次循环最后一步调到下一天零点
            startDateTime = startDateTime.plusDays(1).withHour(0).withMinute(0).withSecond(0);
        }
        // Type 3 when both kinds of day were seen, else 1 or 2.
        if (hasWorkDay && hasNotWorkDay) {
            parkTimeDetail.setType(3);
        } else {
            if (hasWorkDay) {
                parkTimeDetail.setType(1);
            }
            if (hasNotWorkDay) {
                parkTimeDetail.setType(2);
            }
        }
        parkTimeDetail.setNotWorkDayParkTime(notWorkDayParkTime);
        // Workday time is the window length minus non-workday time.
        parkTimeDetail.setWorkDayParkTime(endTime - startTime - notWorkDayParkTime);
        log.info("工作日非工作日情况:{}", parkTimeDetail);
        return parkTimeDetail;
    }

    /**
     * Outer-area piece for outAreaDiffWorkday: type 1 temp, 2 card time; start and end are epoch
     * seconds.
     */
    public static class ParkTimeCompose {
        // 1 临时车 2月卡车
        private int type;
        private long startTime;
        private long endTime;

        public static ParkTimeComposeBuilder builder() {
            return new ParkTimeComposeBuilder();
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getType() {
            return this.type;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public long getEndTime() {
            return this.endTime;
        }

        public String toString() {
            return "MonthFeeHandle.ParkTimeCompose(type=" + this.getType() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ")";
        }

        /**
         * All-args constructor used by the builder.
         */
        public ParkTimeCompose(final int type, final long startTime, final long endTime) {
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public ParkTimeCompose() {
        }

        /**
         * Builder whose unset fields default to 0, so a piece built without a type is neither temp
         * nor card and both filters in outAreaDiffWorkday skip it.
         */
        public static class ParkTimeComposeBuilder {
            private int type;
            private long startTime;
            private long endTime;

            ParkTimeComposeBuilder() {
            }

            public ParkTimeComposeBuilder type(final int type) {
                this.type = type;
                return this;
            }

            public ParkTimeComposeBuilder startTime(final long startTime) {
                this.startTime = startTime;
                return this;
            }

            public ParkTimeComposeBuilder endTime(final long endTime) {
                this.endTime = endTime;
                return this;
            }

            public MonthFeeHandle.ParkTimeCompose build() {
                return new MonthFeeHandle.ParkTimeCompose(this.type, this.startTime, this.endTime);
            }

            public String toString() {
                return "MonthFeeHandle.ParkTimeCompose.ParkTimeComposeBuilder(type=" + this.type + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ")";
            }
        }
    }
}
