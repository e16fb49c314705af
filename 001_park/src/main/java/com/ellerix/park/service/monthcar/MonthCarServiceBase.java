/*
 * Base class of the monthly-card services, built on injected DAOs and remote services. It decides
 * whether a plate on a card that has more plates than spaces can enter as a monthly car by
 * counting the card's other plates already in the park. For group cards (moreMonthType 1) that
 * count covers every park of the group. When such a plate exits, the code finds another plate of
 * the same card still parked as a temporary car and switches its order, and any sub-order, to the
 * monthly type. It also holds a park-config check for the expiring-card query.
 */
package com.ellerix.park.service.monthcar;

import cn.hutool.core.collection.CollectionUtil;

import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.response.MonthAbDto;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.dao.monthcar.MonthProductDao;
import com.ellerix.fee.dao.monthcar.MonthRegionDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.more.MoreMonthPark;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.more.MoreMonthParkService;
import com.ellerix.park.service.more.MoreMonthPlateService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 月卡服务类
 */
public class MonthCarServiceBase {

    private static final Logger log = LoggerFactory.getLogger(MonthCarServiceBase.class);


    @Autowired
    protected MonthInfoDao monthInfoDao;

    @Autowired
    protected ParkService parkService;

    @Autowired
    protected ParkDao parkDao;

    @Autowired
    protected MonthPlateDao monthPlateDao;

    @Autowired
    protected MonthProductDao monthProductDao;
    @Autowired
    protected OrderInfoDao orderInfoDao;

    @Autowired
    protected ParkConfigDao parkConfigDao;

    @Autowired
    protected LcdService lcdService;

    @Autowired
    protected OrderSonInfoDao orderSonInfoDao;

    @Autowired
    protected ParkRegionDao regionDao;

    @Autowired
    protected MonthRegionDao monthRegionDao;

    @Autowired
    protected MoreMonthPlateService moreMonthPlateService;

    @Autowired
    private MoreMonthParkService moreMonthParkService;

    /**
     * Status value passed by getMonthInfo, so only cards stored with status 1 are found.
     */
    public static final Integer VALID_CARD = 1;

    public static final Integer TIMEOUT_CARD = 4;

    /**
     * 根据时间判断是否过期次月的查询方式
     * @return true -查询，false-不查询
     */
    public Boolean byExpireMonth(Long parkId, MonthInfo monthInfo) {
        // Both start at 0, so a park with no config row falls through to false.
        Integer expireMcDays = 0;
        Integer expireDaysMonth = 0;
        ParkConfig parkConfig = parkConfigDao.selectByParkId(parkId);
        if (parkConfig != null) {
            // For example, with expireMcDays 3 and an end time two days ahead, differentDays gives
            // 2. Since 2 <= 3, the answer then depends on isExpireMc alone.
            expireMcDays = parkConfig.getExpireMcDays();
            expireDaysMonth = parkConfig.getIsExpireMc();
        }

        // 配置了过期提前天数时，判断是否在提前天数内
        if (expireMcDays != null && expireMcDays > 0) {
            // 结束时间比当前时间大多少天
            int differentDays = DateTools.differentDays(monthInfo.getEndTime(), new Date());
            if (differentDays <= expireMcDays) {
                // Inside the window the result is true only when isExpireMc is exactly 1. A null
                // or any other value gives false.
                return expireDaysMonth != null && expireDaysMonth == 1;
            }
        }
        return false;
    }

    /**
     * 判断 AB车 月卡超位 且 在场辆数大于总位数， 则转临
     * */
    protected Boolean isAbCarMonth(Long parkId, String plateNum, long monthId, int plotCount, Long regionId) {
        // Keeps only the monthCar flag of the full result and drops the index and counts.
        MonthAbDto monthAbDto = abCar(parkId, plateNum, monthId, plotCount,regionId);
        return monthAbDto.getMonthCar();
    }

    /**
     * 集团多位多车的判断方式
     */
    protected MonthAbDto groupAbCar(String plateNum, long monthId, int plotCount) {
        // Reads MonthPlate entities, main and secondary plates alike, unlike the plain plate
        // strings used by abCar.
        List<MonthPlate> monthPlates = monthPlateDao.selectAllByMonthId(monthId);

        MonthInfo monthInfo = monthInfoDao.load(monthId);
        // 包含主副卡的车牌号
        List<String> plateNumList = monthPlates.stream().map(MonthPlate::getPlateNum).collect(Collectors.toList());
        List<MoreMonthPark> moreMonthPlateByPlateNum = moreMonthParkService.getMonthParkByMoreMonthId(monthInfo.getMoreMonthId());
        // Park ids of every park tied to the group card; the in-park count below spans all of
        // them.
        List<Long> parkIds = moreMonthPlateByPlateNum.stream().map(MoreMonthPark::getParkId).collect(Collectors.toList());
        // Plot count and plate count are filled in before branching, so every returned DTO carries
        // them.
        MonthAbDto monthAbDto = MonthAbDto.builder().plotCount(plotCount).plateNumCount(plateNumList.size()).build();
        // 判断是否是多位多车
        if (isAbCarMonth(plotCount, plateNumList)) {
            monthAbDto.setAbCar(true);
            log.info("[是否月卡车判断] 车牌号[{}]属于集团多位多车", plateNum);

            // 判断在场车辆剩余车辆是否超位
            List<String> collect = plateNumList.stream().filter(pn -> !plateNum.equals(pn)).collect(Collectors.toList());
            // If the card has no other plate, the plate is always a monthly car at index 1.
            if (CollectionUtil.isEmpty(collect)) {
                monthAbDto.setMonthCar(true);
                monthAbDto.setIndex(1);
                return monthAbDto;
            }
            int inParkMonthCardCount = orderInfoDao.countInMoreParkMonthCardByPlateNums(parkIds, collect);
            // The index is the position this plate would take. For example, with one other plate
            // of the card in the park, the index is 2.
            monthAbDto.setIndex(inParkMonthCardCount + 1);

            // For example, with plotCount 2, two other plates in the park gives 2 >= 2, so the
            // plate is treated as temporary. With one other plate in the park it stays monthly at
            // index 2.
            if (inParkMonthCardCount >= plotCount) {
                monthAbDto.setMonthCar(false);
                log.info("[是否月卡车判断] monthId[{}]有[{}]个月卡车在场,车牌号[{}]不能按月卡车处理", monthId, inParkMonthCardCount, plateNum);
                return monthAbDto;
            }
            monthAbDto.setMonthCar(true);
            return monthAbDto;
        }
        // A card with no more plates than spaces always yields a monthly car at index 1.
        monthAbDto.setAbCar(false);
        monthAbDto.setMonthCar(true);
        monthAbDto.setIndex(1);
        return monthAbDto;
    }

    /**
     * 判断月卡超位
     * */
    protected MonthAbDto abCar(Long parkId, String plateNum, long monthId, int plotCount, Long regionId) {
        // 如果是集团月卡，按集团多位多车判断
        MonthInfo monthInfo = monthInfoDao.load(monthId);
        // Group cards take the cross-park path in groupAbCar; every other card is counted within
        // parkId only.
        if (monthInfo.getMoreMonthType() != null && monthInfo.getMoreMonthType() == 1) {
            log.info("集团月卡多位多车的判断 {} {}", monthInfo, plateNum);
            return groupAbCar(plateNum, monthId, plotCount);
        }

        List<String> plateNumList = monthPlateDao.selectByMonthId(monthId);
        MonthAbDto monthAbDto = MonthAbDto.builder().plotCount(plotCount).plateNumCount(plateNumList.size()).build();

        if (isAbCarMonth(plotCount, plateNumList)) {
            monthAbDto.setAbCar(true);
            log.info("[是否月卡车判断] 车牌号[{}]属于多位多车", plateNum);
            List<String> collect = plateNumList.stream().filter(pn -> !plateNum.equals(pn)).collect(Collectors.toList());
            if (CollectionUtil.isEmpty(collect)) {
                monthAbDto.setMonthCar(true);
                monthAbDto.setIndex(1);
                return monthAbDto;
            }
            int inParkMonthCardCount;
            // Without a region id the count is always the park-wide order count.
            if (regionId != null) {
                ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
                ObjectResponse.notError(parkObjectResponse);
                Park park = parkObjectResponse.getData();
                // Region-specific counting is considered only for parks whose isInterior is
                // exactly 1.
                if (park != null && Integer.valueOf(1).equals(park.getIsInterior())) {
                    List<MonthRegion> monthRegions = monthRegionDao.selectByMonthId(monthId);
                    // 如果月卡配置有多停区,判断在场月卡包含所有车场的所有车牌
                    if (CollectionUtils.isNotEmpty(monthRegions)) {
                        // A card region whose id NumberUtils.toPrimitive turns into 0 marks the
                        // card as covering the whole park.
                        MonthRegion parkRegion = monthRegions.stream().filter(mr -> NumberUtils.toPrimitive(mr.getRegionId()) == 0)
                            .findFirst().orElse(null);
                        // 配置未含车场全部多停区
                        if (parkRegion == null) {
                            // Without a whole-park entry, the count is the number of plates
                            // returned from sub-orders in the given region.
                            List<String>  inParkPlates = orderSonInfoDao.selectInParkMonthCardByPlateNums(parkId, collect,regionId);
                            log.info("占用车牌号[{}]", inParkPlates);
                            inParkMonthCardCount = inParkPlates.size();
                        } else {
                            // With a whole-park entry, park-level orders are counted instead of
                            // region sub-orders.
                            inParkMonthCardCount = orderInfoDao.countInParkMonthCardByPlateNums(parkId, collect);
                        }
                    } else {
                        inParkMonthCardCount = orderInfoDao.countInParkMonthCardByPlateNums(parkId, collect);
                    }
                } else {
                    inParkMonthCardCount = orderInfoDao.countInParkMonthCardByPlateNums(parkId, collect);
                }
            } else {
                inParkMonthCardCount = orderInfoDao.countInParkMonthCardByPlateNums(parkId, collect);
            }

            monthAbDto.setIndex(inParkMonthCardCount + 1);

            // The same rule as the group path applies here: a count that reaches plotCount means
            // the plate is not a monthly car.
            if (inParkMonthCardCount >= plotCount) {
                monthAbDto.setMonthCar(false);
                log.info("[是否月卡车判断] monthId[{}]有[{}]个月卡车在场,车牌号[{}]不能按月卡车处理", monthId, inParkMonthCardCount, plateNum);
                return monthAbDto;
            }
            monthAbDto.setMonthCar(true);
            return monthAbDto;
        }
        monthAbDto.setAbCar(false);
        monthAbDto.setMonthCar(true);
        monthAbDto.setIndex(1);
        return monthAbDto;
    }




    /**
     * Can return null when the plate has no card with status VALID_CARD in the park.
     */
    public MonthInfo getMonthInfo(Long parkId, String plateNum) {
        return monthInfoDao.selectByPlateNum(parkId, plateNum, VALID_CARD);
    }

    /**
     * 处理AB车场内单订单，以及超过切换时间变月卡车
     */
    public void exitAbMonthDeal(Long parkId, String plateNum, Long exitTime) {
        MonthInfo monthInfoDto = getMonthInfo(parkId, plateNum);
        if (monthInfoDto == null) {
            return;
        }

        long monthId = monthInfoDto.getId();

        // The plot count is unboxed into an int here.
        int plotCount = monthInfoDto.getPlotCount();
        List<String> plateNumList = monthPlateDao.selectByMonthId(monthId);

        // The multi-plate test always uses the selectByMonthId plate list, group cards included.
        // Non-multi-plate cards leave every order untouched.
        if (!isAbCarMonth(plotCount, plateNumList)) {
            return;
        }
        log.info("[多位多车离场处理] plateNum[{}]是AB车", plateNum);

        // The leaving plate is removed from the list so it cannot be picked as its own
        // replacement. The group branch below reloads all plates and applies the same removal.
        plateNumList.remove(plateNum);
        OrderInfo recentOne;
        if (monthInfoDto.getMoreMonthType() != null && monthInfoDto.getMoreMonthType() == 1) {
            List<MonthPlate> monthPlates = monthPlateDao.selectAllByMonthId(monthId);
            List<MoreMonthPark> moreMonthPlateByPlateNum = moreMonthParkService.getMonthParkByMoreMonthId(monthInfoDto.getMoreMonthId());
            // For group cards the search for a replacement spans all parks of the group, not only
            // the exit park.
            List<Long> parkIds = moreMonthPlateByPlateNum.stream().map(MoreMonthPark::getParkId).collect(Collectors.toList());
            List<String> groupPlateNums = monthPlates.stream().map(MonthPlate::getPlateNum).collect(Collectors.toList());
            groupPlateNums.removeIf(plateNum::equals);

            //在场同卡的最新入场临时车
            List<OrderInfo> orderInfoList = getGroupInParkOrderInfos(parkIds, groupPlateNums, null);
            // The first element of the DAO result is the candidate to switch; an empty or null
            // list ends processing.
            recentOne = CollectionUtils.isEmpty(orderInfoList) ? null : orderInfoList.get(0);
            if (recentOne == null) {
                log.info("[多位多车离场处理] 在场车辆中不存在与[{}]同一用户的临时车",
                        plateNum);
                return;
            }
        } else {
            //在场同卡的最新入场临时车
            List<OrderInfo> orderInfoList = getInParkOrderInfos(parkId, plateNumList, null);
            recentOne = CollectionUtils.isEmpty(orderInfoList) ? null : orderInfoList.get(0);
            if (recentOne == null) {
                log.info("[多位多车离场处理] 在场车辆中不存在与[{}]同一用户的临时车",
                        plateNum);
                return;
            }
        }
        log.info("[多位多车离场处理] 最近入场的场内车辆：{}", recentOne);

        // The config is fetched through parkService and checked with notError before switchTm and
        // switchType are read.
        ObjectResponse<ParkConfig> configObjectResponse = parkService.getParkConfig(parkId);
        ObjectResponse.notError(configObjectResponse);
        ParkConfig parkConfig = configObjectResponse.getData();

        // For example, a switchTm of 10 allows an interval up to 10 * 60 = 600, in the same unit
        // as the timestamps. An exit at 1000 against an entry at 500 gives 500, which is within
        // the limit.
        long intervalTime = exitTime - recentOne.getEnterTime();
        log.info("[多位多车离场处理] 当前车牌离场时间到上个订单的入场时间间隔是：{}，plateNum：{}", intervalTime, plateNum);
        //在时间内
        if (intervalTime <= parkConfig.getSwitchTm() * 60) {
            // The update object carries only the order number and the new type.
            OrderInfo orderInfoUpdate = new OrderInfo();
            orderInfoUpdate.setOrderNum(recentOne.getOrderNum());
            orderInfoUpdate.setType(PlateTypeEnum.月卡车.getType());
            orderInfoDao.updateByOrderNum(orderInfoUpdate);

            // A sub-order is updated only when hasSon is exactly 1.
            if (Integer.valueOf(1).equals(recentOne.getHasSon())) {
                OrderSonInfo orderSonInfoUpdate = new OrderSonInfo();
                orderSonInfoUpdate.setOrderNum(recentOne.getOrderNum());
                orderSonInfoUpdate.setType(PlateTypeEnum.月卡车.getType());
                // 区域ID
                Long regionId = recentOne.getRegionId();
                ParkRegion parkRegion = regionDao.selectById(regionId);
                // A region whose father relation id is not 0 sends the update to that id instead;
                // region 7 with father 3 updates region 3. A null father id also passes this test
                // and becomes the region id.
                if (parkRegion != null && !Long.valueOf(0).equals(parkRegion.getFatherRelationId())) {
                    regionId =  parkRegion.getFatherRelationId();
                }
                orderSonInfoUpdate.setRegionId(regionId);
                orderSonInfoDao.updateByOrderNumAndRegionId(orderSonInfoUpdate);
            }

            log.info("[多位多车离场处理] 从在场记录中查找到[{}]最近入场并且是临时车，未超过切换时间，车辆类型更新为月卡车",
                    plateNum);
        } else {
            // Past the switch time, only switchType 1 converts the candidate; any other value
            // leaves it temporary.
            if (parkConfig.getSwitchType() == 1) {
                abCarSwitchTimeout(exitTime, recentOne);
            }
        }
    }

    /**
     * Performs the same conversion as the in-time branch, but also stamps switchTime with the
     * exiting car's exit time on the order and, when hasSon is 1, on its sub-order.
     */
    protected void abCarSwitchTimeout(Long exitTime, OrderInfo recentOne) {
        OrderInfo orderInfoUpdate = new OrderInfo();
        orderInfoUpdate.setOrderNum(recentOne.getOrderNum());
        orderInfoUpdate.setType(PlateTypeEnum.月卡车.getType());
        orderInfoUpdate.setSwitchTime(exitTime);
        orderInfoDao.updateByOrderNum(orderInfoUpdate);

        if (Integer.valueOf(1).equals(recentOne.getHasSon())) {
            OrderSonInfo orderSonInfoUpdate = new OrderSonInfo();
            orderSonInfoUpdate.setOrderNum(recentOne.getOrderNum());
            orderSonInfoUpdate.setType(PlateTypeEnum.月卡车.getType());
            orderSonInfoUpdate.setSwitchTime(exitTime);
            // 区域ID
            Long regionId = recentOne.getRegionId();
            ParkRegion parkRegion = regionDao.selectById(regionId);
            if (parkRegion != null && !Long.valueOf(0).equals(parkRegion.getFatherRelationId())) {
                regionId =  parkRegion.getFatherRelationId();
            }
            orderSonInfoUpdate.setRegionId(regionId);
            orderSonInfoDao.updateByOrderNumAndRegionId(orderSonInfoUpdate);
        }

        log.info("[多位多车离场处理] 从在场记录中查找到[{}]最近入场并且是临时车，已超过切换时间，车辆类型更新为月卡车，车辆切换时间更新为当前车辆的出场时间[{}]", recentOne.getPlateNum(), exitTime);
    }

    /**
     * Builds a filter object for temporary-type orders with serviceStatus 1 in one park,
     * optionally narrowed to a region, and passes the plates to the DAO.
     */
    protected List<OrderInfo> getInParkOrderInfos(Long parkId, List<String> plates, Long regionId) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setParkId(parkId);
        orderInfo.setRegionId(regionId);
        orderInfo.setType(PlateTypeEnum.临时车.getType());
        orderInfo.setServiceStatus(1);
        return orderInfoDao.selectListByPlates(orderInfo, plates);
    }

    /**
     * Sets no park id on the filter object; the park scope comes from the separate parkIds list.
     */
    protected List<OrderInfo> getGroupInParkOrderInfos(List<Long> parkIds, List<String> plates, Long regionId) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setRegionId(regionId);
        orderInfo.setType(PlateTypeEnum.临时车.getType());
        orderInfo.setServiceStatus(1);
        return orderInfoDao.selectListByPlates(orderInfo, parkIds, plates);
    }

    /**
     * Sub-order counterpart of getInParkOrderInfos, using the same filter fields.
     */
    protected List<OrderSonInfo> getInParkOrderSonInfos(Long parkId, List<String> plates, Long regionId) {
        OrderSonInfo orderInfo = new OrderSonInfo();
        orderInfo.setParkId(parkId);
        orderInfo.setRegionId(regionId);
        orderInfo.setType(PlateTypeEnum.临时车.getType());
        orderInfo.setServiceStatus(1);
        return orderSonInfoDao.selectListByPlates(orderInfo, plates);
    }

    /**
     * 判断是否是ab车的月卡
     *
     * @param plotCount 车位总数
     * @param plateNumList 车牌列表
     */
    protected boolean isAbCarMonth(int plotCount, List<String> plateNumList) {
        // A null list is never a multi-plate card. An empty list also gives false unless plotCount
        // is negative.
        if (plateNumList == null) {
            return false;
        }

        int plateCount = plateNumList.size();
        // The comparison is strict: 2 plates on 2 spaces is not a multi-plate card.
        return plateCount > plotCount;
    }
}
