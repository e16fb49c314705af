/*
 * Works out the outer-area part of a parking fee for an order that spans an outer area and an
 * inner area, as one link of a fee-query chain. It picks the inner-area sub-order, fills in its
 * exit time when the inner exit was not recorded, and may shift the entry time for a new-energy
 * first-free allowance. Official, monthly and visitor cars can end with a free response. Otherwise
 * it writes park time, outer park time, start and end times and paid totals into the shared holder
 * and passes the holder on to the compute link.
 */
package com.ellerix.park.service.queryfee.multipleareachain;

import cn.hutool.core.date.DateUtil;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.vo.ParkChargeRuleVO;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.fee.dao.monthcar.MonthRegionDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.queryfee.MonthFeeDto;
import com.ellerix.park.service.queryfee.MonthFeeHandle;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.MultipleAreaQueryFeeChainAbstract;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OutAreaPreFeeHandleChain extends MultipleAreaQueryFeeChainAbstract {

    private static final Logger log = LoggerFactory.getLogger(OutAreaPreFeeHandleChain.class);

    @Autowired
    private OrderInfoDao orderInfoDao;
    
    @Autowired
    private OrderCarInfoDao orderCarInfoDao;

    @Autowired
    private MonthFeeHandle monthFeeHandle;
    
    @Autowired
    private OrderSonInfoDao orderSonInfoDao;

    @Autowired
    private MonthRegionDao monthRegionDao;

    @Autowired
    private ParkService parkService;

    @Autowired
    private VipCarService vipCarService;

    /**
     * Used only by getOutParkTime, which first asks it for an inner-area park time before working
     * from the sub-order's own times.
     */
    @Autowired
    private InnerAreaPreFeeHandleChain innerAreaPreFeeHandleChain;
    
    /**
     * The compute link that runs after this one; set once through the constructor.
     */
    private final OutAreaComputeFeeHandleChain nextChain;

    @Autowired
    public OutAreaPreFeeHandleChain(OutAreaComputeFeeHandleChain nextChain){
        this.nextChain = nextChain;
    }
    
    @Override
    public QueryOrderFeeResponse queryFee(MultipleAreaFeeParamHolder feeParamHolder) {
        QueryOrderFeeResponse queryOrderFeeResponse = queryFeeObject(feeParamHolder);
        //包装更新参数属性对象
        feeParamHolder.setQueryOrderFeeResponse(queryOrderFeeResponse);
        // A break flag set inside queryFeeObject stops the chain, so the free responses from
        // official, visitor or zone-0 monthly cars are returned as they are.
        if (feeParamHolder.isBreak() || nextChain == null) {
            return queryOrderFeeResponse;
        }
        return nextChain.queryFee(feeParamHolder);
    }

    /**
     * Returns either a finished free response, with the break or outContinue flag set, or an empty
     * response whose real output is the set of values written into the holder.
     */
    public QueryOrderFeeResponse queryFeeObject(MultipleAreaFeeParamHolder feeParamHolder) {
        QueryOrderFeeRequest queryOrderFeeRequest = feeParamHolder.getQueryOrderFeeRequest();
        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        Park park = feeParamHolder.getPark();
        ParkConfig parkConfig = feeParamHolder.getParkConfig();

        Long parkId = park.getId();

        Integer carType = queryOrderFeeRequest.getCarType();
        // A car type in the request overrides the order's own type before any later check reads
        // it.
        if(carType != null){
        	orderInfo.setCarType(carType);
        }
        
        Long regionId = orderInfo.getRegionId();
        feeParamHolder.setRegionId(regionId);
        
        //查询子订单
        OrderSonInfo orderSonInfoParam = new OrderSonInfo();
        orderSonInfoParam.setOrderNum(orderInfo.getOrderNum());
        orderSonInfoParam.setParkId(parkId);
        List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(orderSonInfoParam);
        // An empty list is turned into null so that the assertion rejects both a missing result
        // and an empty one.
        AssertTools.notNull(CollectionUtils.isNotEmpty(orderSonInfos)?orderSonInfos:null, "400", "缺少子订单");

        // 主订单进场有可能不是内场, 获取主订单后面第一个订单作为内场
        OrderSonInfo innerOrderSonInfo = null;
        // The first sub-order whose region differs from the main order's region becomes the inner
        // sub-order, so list order decides the choice when there are several.
        for (OrderSonInfo orderSonInfo : orderSonInfos) {
            // 主订单, 忽略
            if (regionId.equals(orderSonInfo.getRegionId())) {
                continue;
            }

            innerOrderSonInfo = orderSonInfo;
            break;
        }

        if (innerOrderSonInfo == null) {
            throw new ResponseBodyException("400", "不存在内场子订单");
        }

        Long startTime = orderInfo.getEnterTime();
        Long endTime = feeParamHolder.getEndTime();
        // With no end time in the holder, the current time is used.
        if (endTime == null) {
            endTime = DateTools.unixTimestamp();
        }

        // An inner sub-order with no exit time gets the outer end time if it is a monthly or VIP
        // type, or if the request has no channel. Otherwise it defaults to its own entry time,
        // giving zero inner duration, unless one of the checks below applies.
        if (innerOrderSonInfo.getExitTime() == null) {
            if (PlateTypeEnum.月卡车.getType().equals(innerOrderSonInfo.getType()) || PlateTypeEnum.VIP车辆.getType().equals(innerOrderSonInfo.getType())) {
                log.info("月卡/vip车内场出口未识别, 补出场时间为外区出场时间, plateNum[{}]", innerOrderSonInfo.getPlateNum());
                innerOrderSonInfo.setExitTime(endTime);
            } else if (queryOrderFeeRequest.getChannelId() == null) {
                // 没有出口通道时, 以主订单出场时间作为内场子订单出场时间
                innerOrderSonInfo.setExitTime(endTime);
            } else {
                // 默认内场子订单出场时间为其进场时间
                innerOrderSonInfo.setExitTime(innerOrderSonInfo.getEnterTime());

                // Set when the exit channel's region matches the inner region, so that the monthly
                // and VIP lookups below are skipped.
                boolean flag = false;
                // 查询出口通道所属区域
                ObjectResponse<ParkInoutdevice> inOutDeviceByCode = parkService.getInOutDeviceByCode(parkId, queryOrderFeeRequest.getChannelId());
                if (ObjectResponse.isSuccess(inOutDeviceByCode) && (innerOrderSonInfo.getRegionId()).equals(inOutDeviceByCode.getData().getRegionId())) {
                    //出口通道属于内场子单区域, 将主单出场时间作为 该内场子单的出场时间
                    innerOrderSonInfo.setExitTime(endTime);
                    flag = true;
                }

                if (!flag) {
                    // A monthly card valid for the inner region also extends the inner stay up to
                    // the outer end time.
                    MonthInfo monthInfo = monthFeeHandle.getMonthInfo(parkId, orderInfo.getPlateNum(), innerOrderSonInfo.getRegionId(), parkConfig);
                    if (monthInfo != null) {
                        log.info("月卡车内场出口未识别, 补出场时间为外区出场时间, plateNum[{}]", innerOrderSonInfo.getPlateNum());
                        innerOrderSonInfo.setExitTime(endTime);
                    } else {
                        // Only checked when no monthly card is found; a successful valid-VIP
                        // response has the same effect.
                        ObjectResponse<VipType> objectResponse = vipCarService.getValidVipCar(parkId, orderInfo.getPlateNum(), innerOrderSonInfo.getRegionId());
                        if (ObjectResponse.isSuccess(objectResponse)) {
                            log.info("vip车内场出口未识别, 补出场时间为外区出场时间, plateNum[{}]", innerOrderSonInfo.getPlateNum());
                            innerOrderSonInfo.setExitTime(endTime);
                        }
                    }
                }
            }
        }

        feeParamHolder.setInnerOrderSonInfo(innerOrderSonInfo);
        // Measured from the original entry time, before any new-energy shift, so free responses
        // report the full stay.
        long parkTime = endTime - startTime;
        //获取已缴费账单金额
        OrderSumFeeDto feeDto = getPaidFee(orderInfo.getOrderNum(), parkId);

        // If the allowance lookup throws, the failure is logged and the start time keeps its
        // original value, because the assignment after the call never runs.
        try{
        	//处理绿牌车首免
        	Integer batteryCarFreeTime = getBatteryCarForFree(orderInfo, feeDto, parkConfig, parkId, endTime - startTime);
        	//如果本次为绿牌车首次减免时间,则延长进场时间,造成减免效果
        	startTime = startTime + batteryCarFreeTime;
        	// The shifted entry time is written back into the order, so later links see the
        	// reduced stay.
        	orderInfo.setEnterTime(startTime);
        }catch (Exception e){
        	log.error("处理失败: {}. queryOrderFeeRequest[{}], orderInfo[{}], park[{}], parkConfig[{}]", e.getMessage(), queryOrderFeeRequest, orderInfo, park, parkConfig, e);
        }
        //默认15分钟免费时间
        int freeTimeAfterPay = NumberUtils.toPrimitive(parkConfig.getIsfreeAfterpay(15));
        //公检法车辆处理
        if (NumberUtils.toPrimitive(parkConfig.getFreeOfficialCars()) == 1 && PlateTypeDto.officialCar(orderInfo.getPlateNum())) {
            // Official cars get a free response only when the park config flag equals 1. The chain
            // then stops here.
            QueryOrderFeeResponse freeRet = this.getFreeRet(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName());
            log.info("公务车无需缴费返回，车牌号：{}", orderInfo.getPlateNum());
            feeParamHolder.setBreak(true);
            return freeRet;
        }

        Long newStartTime = null, newEndTime = null;
        MonthFeeDto monthFeeDto = monthFeeHandle.getMonthFeeParam(feeParamHolder, parkId, orderInfo, startTime, endTime, parkConfig, 1);
        if (monthFeeDto != null) {
            //月卡车无需缴费
            if (monthFeeDto.isMonthRet()) {
            	QueryOrderFeeResponse monthCarRet = this.getFreeRet(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName());
                // Type 0 stops the chain. Type 1 marks outContinue, so the outer area may still be
                // charged elsewhere.
                int monthType = getMonthType(monthFeeDto.getMonthInfo());
                if (monthType == 0) {
                    feeParamHolder.setBreak(true);
                }else {
                    feeParamHolder.setOutContinue(true);
                }
                feeParamHolder.setParkTime(parkTime);

                // newStartTime and newEndTime are still null here, so the outer time comes from
                // the last payment time or from the full stay.
                long outParkTime = getOutParkTime(newStartTime, newEndTime, startTime, endTime, innerOrderSonInfo, feeDto != null ? feeDto.getLastPayTime() : null);
                feeParamHolder.setOutParkTime(outParkTime);
                return monthCarRet;
            }
            // A monthly window can narrow the span that getOutParkTime measures, from the start,
            // from the end, or from both.
            if (monthFeeDto.getNewStartTime() != null) {
                newStartTime = monthFeeDto.getNewStartTime();
            }
            if (monthFeeDto.getNewEndTime() != null) {
                newEndTime = monthFeeDto.getNewEndTime();
            }
            // These monthly-fee settings are copied into the holder for the compute link to read.
            feeParamHolder.setCsFeeType(monthFeeDto.getCsFeeType());
            feeParamHolder.setCsMonthCarFee(monthFeeDto.isCsMonthCarFee());
            feeParamHolder.setCsStartTime(monthFeeDto.getCsStartTime());
            feeParamHolder.setCsEndTime(monthFeeDto.getCsEndTime());
            feeParamHolder.setCsSwitchTime(monthFeeDto.getCsSwitchTime());
            feeParamHolder.setBillIdList(monthFeeDto.getBillIdList());
        }

        Integer type = orderInfo.getType();
        if (PlateTypeEnum.访客车辆.getType().equals(type)) {
            Integer visitIscharge = parkConfig.getVisitIscharge();
            // Only an explicit 0 makes visitors free; a null setting falls through to normal
            // charging.
            if (visitIscharge != null && visitIscharge == 0) {
                // 如果是预约车，并且预约车不收费, 返回免费结果
            	QueryOrderFeeResponse monthCarRet = this.getFreeRet(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName());
                log.info("预约车无需缴费返回，车牌号：{}", orderInfo.getPlateNum());
                feeParamHolder.setBreak(true);
                return monthCarRet;
            }
        }

        long outParkTime = getOutParkTime(newStartTime, newEndTime, startTime, endTime, innerOrderSonInfo, feeDto != null ? feeDto.getLastPayTime() : null);

        // An empty response together with these holder values tells the next link to charge the
        // span from startTime to endTime.
        feeParamHolder.setParkTime(parkTime);
        feeParamHolder.setOutParkTime(outParkTime);
        feeParamHolder.setStartTime(startTime);
        feeParamHolder.setEndTime(endTime);
        feeParamHolder.setOrderSumFeeDto(feeDto);
        return new QueryOrderFeeResponse();
    }

    /**
     * Also returns 0 when the card has no region rows at all. For example, regions {0, 5} give 0
     * and regions {5} give 1.
     */
    private int getMonthType(MonthInfo monthInfo) { //无月卡或月卡区域不含0时返回1(外场继续计算), 否则返回0(停止收费)
        if (monthInfo == null) {
            return 1;
        }
        int monthType = 0;
        List<MonthRegion> monthRegions = monthRegionDao.selectByMonthId(monthInfo.getId());
        if (CollectionUtils.isNotEmpty(monthRegions)) {
            Optional<MonthRegion> optional = monthRegions.stream().filter(monthRegion -> Long.valueOf(0L).equals(monthRegion.getRegionId())).findAny();
            if (!optional.isPresent()) {
                monthType = 1;
            }
        }
        return monthType;
    }
    
    /**
     * Returns the number of seconds to add to the entry time; 0 means no allowance. It applies
     * only when the config flag is 1, nothing has been paid yet (feeDto is null), and the plate
     * colour contains the green character.
     */
    private Integer getBatteryCarForFree(OrderInfo orderInfo, OrderSumFeeDto feeDto, ParkConfig parkConfig, Long parkId, Long parkTime){
    	//是否是绿牌车首免
    	boolean isOpenFlag = Integer.valueOf(1).equals(parkConfig.getIsNewenergyCharge());
    	if(!isOpenFlag || feeDto != null){
    		return 0;
    	}
    	//判断是否绿牌车
		OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
		if(carInfo == null){
			return 0;
		}
		//判断车牌颜色是否是绿牌车
		String plateColor = carInfo.getPlateColor();
		if(StringUtils.isEmpty(plateColor) || plateColor.contains("绿") == false){
			return 0;
		}
    	//获取当天零点和23:59:59的时间
		Long startTimeForMatch = DateUtil.beginOfDay(DateUtil.date()).getTime() / 1000;
		Long endTimeForMatch = DateUtil.endOfDay(DateUtil.date()).getTime() / 1000;
		//判断当天出场的新能源车次数
		Integer count = orderInfoDao.countRecentExitByEnterTime(parkId, orderInfo.getPlateNum(), startTimeForMatch, endTimeForMatch);
		//新能源首免的分钟数
		Integer newEnergyDiscountMinutes = parkConfig.getNewEnergyDiscountMinutes();
		//获取本场首免时间,单位分钟
		ParkChargeRuleVO freeTimeLocal = parkService.getFreeTimeLocal(parkId, orderInfo.getRegionId());
		// With no local charge rule the allowance is 0.
		if(freeTimeLocal == null){
			return 0;
		}
		//每次免费需要减去首免时间
		int BATTERY_FREEDOM_SECONDS = Math.max((newEnergyDiscountMinutes * 60) - (freeTimeLocal.getFreeTime() * 60), 0);
		//新能源首免时间
		Integer TWO_HOUR_SECONDS = newEnergyDiscountMinutes * 60;
		//当天无出场记录时进行新能源首免处理，并返回对应首免时间
		Long newFreeParkTime = count <= 0 ? (parkTime > TWO_HOUR_SECONDS ?  BATTERY_FREEDOM_SECONDS : (parkTime - 1)) : 0;
		log.info("运算新能源首免结果, platenum[{}], parkTime[{}],  freeParkTime[{}]",orderInfo.getPlateNum(),parkTime,newFreeParkTime);
    	return newFreeParkTime.intValue();
    }

    /**
     * Measures the time spent outside the inner area, which is the whole span minus the inner
     * stay, with the span trimmed by a payment or a monthly window.
     */
    private long getOutParkTime(Long newStartTime, Long newEndTime, Long startTime, Long endTime, OrderSonInfo innerOrderSonInfo, Long lastPayTime) {
        // When an inner-area park time is available, it is subtracted from the whole stay and the
        // result is clamped at 0.
        Long innerAreaParkTime = innerAreaPreFeeHandleChain.getNewInnerAreaParkTime(innerOrderSonInfo);
        if (innerAreaParkTime != null) {
            long parkTime = endTime - startTime - innerAreaParkTime;
            return parkTime < 0 ? 0L : parkTime;
        }

        Long innerOrderSonExitTime = innerOrderSonInfo.getExitTime();
        Long innerOrderSonEnterTime = innerOrderSonInfo.getEnterTime();

        // A previous payment takes the place of any monthly window start.
        if (lastPayTime != null) {
            newStartTime = lastPayTime;
        }
        // With only a start bound: a start after the inner exit counts from that start to the end.
        // A start inside the inner stay counts only the part after the inner exit. A start before
        // the inner entry counts up to the inner entry. For example, end 2500 and a last payment
        // at 2000, after an inner exit at 1900, give 500.
        if (newStartTime != null && newEndTime == null) {
            if (newStartTime >= innerOrderSonExitTime) {
                return endTime - newStartTime;
            } else { //说明在内区
                if (newStartTime >= innerOrderSonEnterTime) {
                    return endTime - innerOrderSonExitTime;
                }
                if (newStartTime >= startTime) {
                    return innerOrderSonEnterTime - newStartTime;
                }
            }
        }
        // With only an end bound, the same split is applied to the part before newEndTime.
        if (newEndTime != null && newStartTime == null) {
            if (newEndTime >= innerOrderSonExitTime) {
                //说明在外区
                return newEndTime - innerOrderSonExitTime;
            } else {//说明在内区
                if (newEndTime >= innerOrderSonEnterTime) {
                    return innerOrderSonEnterTime - startTime;
                }
                if (newEndTime >= startTime) {
                    return newEndTime - startTime;
                }
            }
        }
        // With both bounds, the window replaces the whole stay and the general formula below
        // applies.
        if(newEndTime != null && newStartTime != null){
            startTime = newStartTime;
            endTime = newEndTime;
        }
        // Before-inner plus after-inner time. For example, start 1000, inner entry 1300, inner
        // exit 1900 and end 2500 give 300 + 600 = 900; a negative total becomes 0.
        Long firstTime = innerOrderSonEnterTime - startTime;
        Long secondTime = endTime - innerOrderSonExitTime;
        return firstTime + secondTime < 0 ? 0L : firstTime + secondTime;
    }
}
