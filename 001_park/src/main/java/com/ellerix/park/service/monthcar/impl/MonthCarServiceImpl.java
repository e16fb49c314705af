/*
 * Decides whether a plate counts as a month car in a park or region, and keeps month card data in
 * step with online payments. Lookups try a valid card first, then an expired card that
 * byExpireMonth still accepts. A region filter passes when the card has no region rows, a region 0
 * row, or the requested region. The exit handlers let another plate on the same multi-car card
 * take over as a month car. finishMonthPay and openCard are idempotent by trade number: each
 * writes the card, a MonthRecord, a MonthOrder holding the tradeNo, and a SendInfo row that later
 * send notifications update. Dates use LocalDate in the system time zone, and stored times are
 * midnight.
 */
package com.ellerix.park.service.monthcar.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.month.MonthCarService;
import com.ellerix.cloudcenter.domain.constants.CardStatusConstants;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.pay.MonthOpenCardDto;
import com.ellerix.cloudcenter.domain.request.MonthPayRequest;
import com.ellerix.cloudcenter.domain.response.MonthAbDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.monthcar.MonthOrderDao;
import com.ellerix.fee.dao.monthcar.MonthRecordDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthOrder;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.fee.service.monthcar.MonthProductRegionService;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.service.monthcar.MonthCarServiceBase;
import com.ellerix.paycenter.domain.PlatformPayType;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 月卡判断: 有效月卡、过期宽限期内的月卡、多位多车
 */
@Service
public class MonthCarServiceImpl extends MonthCarServiceBase implements MonthCarService {

    private static final Logger log = LoggerFactory.getLogger(MonthCarServiceImpl.class);

    @Autowired
    private MonthRecordDao monthRecordDao;
    @Autowired
    private MonthOrderDao monthOrderDao;
    @Autowired
    private MonthProductRegionService monthProductRegionService;
    @Autowired
    private SendinfoDao sendInfoDao;

    /**
     * 车牌在车场内指定状态的月卡; 指定区域时, 月卡区域须含全车场(0)或该区域
     */
    public MonthInfo findMonthInfo(Long parkId, String plateNum, Long regionId, Integer cardStatus) {
        MonthInfo monthInfo = monthInfoDao.selectByPlateNum(parkId, plateNum, cardStatus);
        // No card, or no region filter requested, returns the lookup as it is; regionId null skips
        // region checks entirely.
        if (monthInfo == null || regionId == null) {
            return monthInfo;
        }
        List<MonthRegion> monthRegions = monthRegionDao.selectByMonthId(monthInfo.getId());
        // Example: rows [0] pass for any region, rows [3, 5] pass for region 5, and rows [3, 5]
        // with region 4 give null. A card with no region rows passes for every region.
        if (CollectionUtils.isEmpty(monthRegions) || monthRegions.stream()
                .anyMatch(mr -> NumberUtils.toPrimitive(mr.getRegionId()) == 0 || regionId.equals(mr.getRegionId()))) {
            return monthInfo;
        }
        return null;
    }

    public Boolean judgeMonthCar(Long parkId, String plateNum) {
        // Passing null for the region means the card is accepted no matter which regions it lists.
        return judgeMonthCar(parkId, plateNum, null);
    }

    public Boolean judgeMonthCar(Long parkId, String plateNum, Long regionId) {
        return findJudgeMonthInfo(parkId, plateNum, regionId) != null;
    }

    /**
     * 无月卡时返回null
     */
    public MonthAbDto abMonthCar(Long parkId, String plateNum, Long regionId) {
        MonthInfo monthInfo = findJudgeMonthInfo(parkId, plateNum, regionId);
        if (monthInfo == null) {
            return null;
        }
        // A null plot count becomes a primitive through NumberUtils before being passed to abCar
        // with the card id.
        return abCar(parkId, plateNum, monthInfo.getId(), NumberUtils.toPrimitive(monthInfo.getPlotCount()), regionId);
    }

    /**
     * A month car left the park at a master channel: as at any exit, the same card's newest
     * temporary car in the park may take over its space.
     */
    public void masterAreaExitAbMonthDeal(Long parkId, String plateNum, Long exitTime, Long regionId) {
        // Delegates to the inherited exitAbMonthDeal with park, plate and exit time; the region
        // argument is not passed on.
        exitAbMonthDeal(parkId, plateNum, exitTime);
    }

    /**
     * A month car left an inner region: the same card's newest temporary sub-order in that region
     * becomes a month car, within the switch time; past it only when the park switches late cars,
     * from the exit time on.
     */
    public void innerAreaExitAbMonthDeal(Long parkId, String plateNum, Long exitTime, Long regionId) {
        MonthInfo monthInfo = getMonthInfo(parkId, plateNum);
        if (monthInfo == null) {
            return;
        }
        List<String> plateNumList = monthPlateDao.selectByMonthId(monthInfo.getId());
        // Nothing is changed unless isAbCarMonth accepts the card's plot count and plate list.
        if (!isAbCarMonth(NumberUtils.toPrimitive(monthInfo.getPlotCount()), plateNumList)) {
            return;
        }
        // The leaving plate is removed so it cannot be picked as its own replacement; the
        // remaining plates are searched for sub-orders still in this region.
        plateNumList.remove(plateNum);
        List<OrderSonInfo> orderSonInfos = getInParkOrderSonInfos(parkId, plateNumList, regionId);
        if (CollectionUtils.isEmpty(orderSonInfos)) {
            return;
        }
        // Element 0 is taken as the newest sub-order, so this relies on getInParkOrderSonInfos
        // returning newest first.
        OrderSonInfo recentOne = orderSonInfos.get(0);
        ParkConfig parkConfig = parkService.getParkConfig(parkId).getData();
        OrderSonInfo update = new OrderSonInfo();
        update.setOrderNum(recentOne.getOrderNum());
        update.setRegionId(regionId);
        update.setType(PlateTypeEnum.月卡车.getType());
        // switchTm is in minutes and times are in seconds. Example: switchTm 30 gives 1800 s. A
        // car that entered 2000 s before the exit is late, so it is switched only when switchType
        // is 1, and then from the exit time. A car that entered 1000 s before is switched with no
        // switch time set.
        if (exitTime - recentOne.getEnterTime() > NumberUtils.toPrimitive(parkConfig.getSwitchTm()) * 60L) {
            if (!Integer.valueOf(1).equals(parkConfig.getSwitchType())) {
                return;
            }
            update.setSwitchTime(exitTime);
        }
        // The update is keyed by order number and region, so only this region's sub-order changes
        // type.
        orderSonInfoDao.updateByOrderNumAndRegionId(update);
        log.info("[场中场多位多车离场处理] 区域[{}]车辆[{}]离场，同卡车辆[{}]变为月卡车", regionId, plateNum, recentOne.getPlateNum());
    }

    private MonthInfo findJudgeMonthInfo(Long parkId, String plateNum, Long regionId) {
        // Valid cards win. An expired card counts only when byExpireMonth accepts it, and both
        // lookups use the same region filter.
        MonthInfo monthInfo = findMonthInfo(parkId, plateNum, regionId, VALID_CARD);
        if (monthInfo != null) {
            return monthInfo;
        }
        monthInfo = findMonthInfo(parkId, plateNum, regionId, TIMEOUT_CARD);
        if (monthInfo != null && byExpireMonth(parkId, monthInfo)) {
            return monthInfo;
        }
        return null;
    }

    /**
     * 线上续费支付完成: 生效中、待生效月卡从原结束日期次日续起, 已过期月卡从当天续起, 按购买月数延长
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<Void> finishMonthPay(MonthPayRequest monthPayRequest) {
        // A MonthOrder holding this tradeNo means the payment was already applied, so a repeated
        // callback returns success without extending the card again.
        if (paidOrder(monthPayRequest.getTradeNo()) != null) {
            log.info("[月卡续费] 重复通知, tradeNo[{}]", monthPayRequest.getTradeNo());
            return ObjectResponse.success();
        }
        MonthInfo monthInfo = monthPayRequest.getMonthId() == null ? null : monthInfoDao.selectById(monthPayRequest.getMonthId());
        // A card marked deleted (deleteStatus 1) is treated like a missing one.
        if (monthInfo == null || NumberUtils.toPrimitive(monthInfo.getDeleteStatus()) == 1) {
            return ObjectResponse.failed("404", "月卡不存在");
        }
        LocalDate today = LocalDate.now();
        LocalDate endDate = toLocalDate(monthInfo.getEndTime());
        // A card ending before today restarts today; one ending today or later continues from the
        // day after its end. Example: a card ending on the 10th, renewed before then with count 2,
        // runs from the 11th to the 10th two months later. The count is read through
        // NumberUtils.toPrimitive with 1 as the fallback argument.
        LocalDate startDate = endDate.isBefore(today) ? today : endDate.plusDays(1);
        LocalDate newEndDate = startDate.plusMonths(NumberUtils.toPrimitive(monthPayRequest.getCount(), 1)).minusDays(1);
        Date now = new Date();
        MonthInfo update = new MonthInfo();
        update.setId(monthInfo.getId());
        // Only a lapsed card gets a new start time and the 生效中 status. A running or pending card
        // keeps its start and status.
        if (endDate.isBefore(today)) {
            update.setStartTime(toDate(startDate));
            update.setCardStatus(CardStatusConstants.生效中);
        }
        update.setEndTime(toDate(newEndDate));
        // For a lapsed card the stored pay money is replaced by this payment; otherwise the
        // payment is added to the existing total.
        update.setPayMoney(endDate.isBefore(today) ? monthPayRequest.getPayMoney() : NumberUtils.decimalAdd(monthInfo.getPayMoney(), monthPayRequest.getPayMoney()));
        update.setUpdateTime(now);
        monthInfoDao.updateById(update);

        MonthRecord monthRecord = newRecord(monthInfo, MonthRecord.CardOpertype.续费, monthPayRequest.getCount(),
                monthPayRequest.getPayMoney(), monthPayRequest.getPayWay(), monthPayRequest.getPayChannel(), now);
        // The record lists every plate of the card, joined by commas, not only the paying plate.
        monthRecord.setPlateNum(String.join(",", monthInfoDao.selectPlateNums(monthInfo.getId())));
        monthRecord.setStartTime(update.getStartTime() == null ? monthInfo.getStartTime() : update.getStartTime());
        monthRecord.setEndTime(update.getEndTime());
        // afterStartTime is the start of the purchased period, which for a running card is the day
        // after the old end, not the card's start.
        monthRecord.setAfterStartTime(toDate(startDate));
        monthRecord.setAfterEndTime(update.getEndTime());
        // This also writes the MonthOrder with the tradeNo that the duplicate check at the top
        // looks for, inside the same transaction.
        saveRecordAndOrder(monthRecord, monthPayRequest.getTradeNo(), monthPayRequest.getOutTradeNo(), monthPayRequest.getPayWay());
        log.info("[月卡续费] 月卡[{}]续费至[{}], tradeNo[{}]", monthInfo.getId(), newEndDate, monthPayRequest.getTradeNo());
        return ObjectResponse.success();
    }

    /**
     * 线上购买月卡支付完成: 开通当天生效、按购买月数的月卡, 返回月卡ID
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<Object> openCard(MonthOpenCardDto monthOpenCardDto, Boolean fromAdmin) {
        MonthOrder paid = paidOrder(monthOpenCardDto.getTradeNo());
        if (paid != null) {
            log.info("[月卡开卡] 重复通知, tradeNo[{}]", monthOpenCardDto.getTradeNo());
            // For a repeated callback, the month id is read back through the order's record, so
            // the caller gets the id of the card created the first time.
            return ObjectResponse.success(monthRecordDao.selectById(paid.getMonthRecordId()).getMonthId());
        }
        ObjectResponse<Park> parkResponse = parkService.findByParkCode(monthOpenCardDto.getParkCode());
        if (!ObjectResponse.isSuccess(parkResponse)) {
            return ObjectResponse.failed("404", "车场不存在");
        }
        Long parkId = parkResponse.getData().getId();
        MonthProduct monthProduct = monthOpenCardDto.getProductId() == null ? null : monthProductDao.selectById(monthOpenCardDto.getProductId());
        // The product must exist and belong to the park resolved from the park code; otherwise
        // nothing is written.
        if (monthProduct == null || !parkId.equals(monthProduct.getParkId())) {
            return ObjectResponse.failed("404", "月卡套餐不存在");
        }
        LocalDate startDate = LocalDate.now();
        // The card starts today and ends the day before the same day count months later. Example:
        // bought on the 5th with count 3, it ends on the 4th three months later.
        LocalDate endDate = startDate.plusMonths(NumberUtils.toPrimitive(monthOpenCardDto.getCount(), 1)).minusDays(1);
        Date now = new Date();
        MonthInfo monthInfo = new MonthInfo();
        monthInfo.setParkId(parkId);
        monthInfo.setProductId(monthProduct.getId());
        monthInfo.setCardOwner(monthOpenCardDto.getCardOwner());
        monthInfo.setPhone(monthOpenCardDto.getPhone());
        monthInfo.setPlotCount(1);
        monthInfo.setCount(monthOpenCardDto.getCount());
        monthInfo.setPayMoney(monthOpenCardDto.getPayMoney());
        monthInfo.setStartTime(toDate(startDate));
        monthInfo.setEndTime(toDate(endDate));
        monthInfo.setCardStatus(CardStatusConstants.生效中);
        monthInfo.setDeleteStatus(0);
        monthInfo.setOperAccount(Boolean.TRUE.equals(fromAdmin) ? "admin" : "system");
        monthInfo.setCreateTime(now);
        monthInfo.setUpdateTime(now);
        // The card row must be inserted first, because plates, regions and the record all read
        // monthInfo.getId() afterwards.
        monthInfoDao.insert(monthInfo);
        // Plates arrive as one comma-separated string and each part becomes its own MonthPlate
        // row.
        for (String plateNum : monthOpenCardDto.getPlateNum().split(",")) {
            MonthPlate monthPlate = new MonthPlate();
            monthPlate.setMonthId(monthInfo.getId());
            monthPlate.setParkId(parkId);
            monthPlate.setPlateNum(plateNum);
            monthPlateDao.insert(monthPlate);
        }
        // A product with region support gets one row per configured region id. Any other product
        // gets a single region 0 row, which findMonthInfo accepts for every region.
        List<Integer> regionIds = NumberUtils.toPrimitive(monthProduct.getSupportRegion()) == 1
                ? monthProductRegionService.getRegionIds(monthProduct.getId()) : Collections.singletonList(0);
        for (Integer regionId : regionIds) {
            MonthRegion monthRegion = new MonthRegion();
            monthRegion.setMonthId(monthInfo.getId());
            monthRegion.setRegionId(regionId.longValue());
            monthRegionDao.insert(monthRegion);
        }

        MonthRecord monthRecord = newRecord(monthInfo, MonthRecord.CardOpertype.新增, monthOpenCardDto.getCount(),
                monthOpenCardDto.getPayMoney(), monthOpenCardDto.getPayWay(), monthOpenCardDto.getPayChannel(), now);
        monthRecord.setPlateNum(monthOpenCardDto.getPlateNum());
        monthRecord.setStartTime(monthInfo.getStartTime());
        monthRecord.setEndTime(monthInfo.getEndTime());
        // The record's region string is filled only for region-limited products, as the ids joined
        // by commas.
        if (NumberUtils.toPrimitive(monthProduct.getSupportRegion()) == 1) {
            monthRecord.setRegionId(regionIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        }
        saveRecordAndOrder(monthRecord, monthOpenCardDto.getTradeNo(), monthOpenCardDto.getOutTradeNo(), monthOpenCardDto.getPayWay());
        log.info("[月卡开卡] 车场[{}]车牌[{}]开通月卡[{}]至[{}]", parkId, monthOpenCardDto.getPlateNum(), monthInfo.getId(), endDate);
        return ObjectResponse.success(monthInfo.getId());
    }

    @Override
    public MonthInfo selectMonthInfotById(Integer id) {
        return monthInfoDao.selectById(id);
    }

    /**
     * 月卡ID对应的最新月卡记录ID(下发记录的业务ID)
     */
    @Override
    public ObjectResponse<List<Long>> getRecordIdListByIds(List<Long> ids) {
        // Empty or null input is a "404" failure rather than an empty list.
        if (CollectionUtils.isEmpty(ids)) {
            return ObjectResponse.failed("404");
        }
        // Each month id contributes element 0 of its record list, so this relies on
        // selectByMonthId's ordering. Ids with no records are skipped, so the result can be
        // shorter than the input.
        List<Long> recordIds = ids.stream().map(monthRecordDao::selectByMonthId)
                .filter(CollectionUtils::isNotEmpty)
                .map(records -> records.get(0).getId())
                .collect(Collectors.toList());
        return ObjectResponse.returnNotFoundIfEmpty(recordIds);
    }

    private MonthOrder paidOrder(String tradeNo) {
        // At most one order is read; finding any order with this trade number is what marks the
        // payment as processed.
        return monthOrderDao.selectLimitOne(Wrappers.lambdaQuery(MonthOrder.class).eq(MonthOrder::getTradeNo, tradeNo));
    }

    private MonthRecord newRecord(MonthInfo monthInfo, MonthRecord.CardOpertype opertype, Integer count,
                                  BigDecimal payMoney, Integer payWay, Integer payChannel, Date now) {
        MonthRecord monthRecord = new MonthRecord();
        monthRecord.setParkId(monthInfo.getParkId());
        monthRecord.setMonthId(monthInfo.getId());
        monthRecord.setProductId(monthInfo.getProductId());
        monthRecord.setCardOpertype(opertype.getType());
        monthRecord.setIsOverdue(0);
        monthRecord.setCardProperty(monthInfo.getCardProperty());
        monthRecord.setCardOwner(monthInfo.getCardOwner());
        monthRecord.setPhone(monthInfo.getPhone());
        monthRecord.setPlotCount(monthInfo.getPlotCount());
        monthRecord.setCount(NumberUtils.toPrimitive(count, 1));
        monthRecord.setPayMoney(payMoney == null ? 0D : payMoney.doubleValue());
        monthRecord.setPayMethod(payWay);
        monthRecord.setPayChannel(payChannel);
        monthRecord.setOperAccount(monthInfo.getOperAccount());
        monthRecord.setCreateTime(now);
        monthRecord.setUpdateTime(now);
        return monthRecord;
    }

    private void saveRecordAndOrder(MonthRecord monthRecord, String tradeNo, String outTradeNo, Integer payWay) {
        // The record is inserted first so its id exists for the MonthOrder link and the SendInfo
        // row.
        monthRecordDao.insert(monthRecord);
        MonthOrder monthOrder = new MonthOrder();
        monthOrder.setMonthRecordId(monthRecord.getId());
        monthOrder.setTradeNo(tradeNo);
        monthOrder.setOutTradeNo(outTradeNo);
        monthOrder.setEpayment(PlatformPayType.ICE_PAY.name());
        monthOrder.setPayMethod(payWay);
        monthOrderDao.insert(monthOrder);
        // The SendInfo row is created with the park id, the record id and the month card service
        // type; TaskCenterServiceImpl later updates rows like it by service id and type.
        sendInfoDao.insert(new SendInfo(monthRecord.getParkId(), monthRecord.getId(), DownServiceEnum.月卡.getServiceType()));
    }

    private static LocalDate toLocalDate(Date date) {
        // Converts in the server's default zone, so the day read back matches what toDate stored.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate localDate) {
        // Stored dates are midnight at the start of the day in the default zone, so an end date
        // means the start of that day.
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
