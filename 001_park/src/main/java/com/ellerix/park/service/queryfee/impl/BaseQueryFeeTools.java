/*
 * Works out what a parked vehicle owes and what the fee-query response should show. It picks a
 * charging rule from the stored-value card, plate colour, region and park defaults, then asks
 * Clibrary.INSTANTCE for a fee over a time span and rounds it. It then applies VIP, day-pass and
 * coupon discounts and writes the amounts back into a QueryOrderFeeResponse as FORMAT strings. The
 * response is the shared state between calls: setBasePara fills identity, time and paid fields and
 * resets unpaid and discount to "0", and the discount methods then read those strings back and
 * overwrite them. getFeeStatus turns the final figures into a status code.
 */
package com.ellerix.park.service.queryfee.impl;

import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.dao.park.RegionChargeconfigDao;
import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.park.service.park.impl.ParkServiceImpl;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.month.VipRegionService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.DiscountTypeEnum;
import com.ellerix.common.constants.PlateColorEnum;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.ToolsUtil;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.fee.dao.merchant.DiscountDayDao;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.storecard.StoreCardDao;
import com.ellerix.fee.domain.entity.merchant.DiscountDay;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import com.ellerix.fee.domain.entity.vip.VipRegion;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.config.JdbcProperties;
import com.ellerix.park.service.monthcar.impl.MonthCarServiceImpl;
import com.ellerix.park.service.runso.Clibrary;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 计费-基础查询方法
 *
 */
public class BaseQueryFeeTools {
    private static final Logger log = LoggerFactory.getLogger(BaseQueryFeeTools.class);
    /**
     * Collaborators are filled by Spring injection; the protected ones are reachable from
     * subclasses, while orderPayDao, jdbcProperties and vipRegionService are used only through
     * this class's own methods.
     */
    @Resource
    protected OrderCarInfoDao orderCarInfoDao;
    @Autowired
    protected ChargeService chargeService;
    @Autowired
    protected ParkChargeconfigDao parkChargeconfigDao;
    @Autowired
    protected ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    protected RegionChargeconfigDao regionChargeconfigDao;
    @Autowired
    protected VipCarService vipCarService;
    @Autowired
    protected OrderDiscountDao orderDiscountDao;
    @Autowired
    protected DiscountDayDao discountDayDao;
    @Autowired
    protected MonthCarServiceImpl monthCarService;
    @Autowired
    private MonthInfoDao monthInfoDao;
    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    protected ParkServiceImpl parkService;
    @Autowired
    protected StoreCardDao storeCardDao;
    @Autowired
    private JdbcProperties jdbcProperties;
    /**
     * "###.##" prints at most two decimals and no trailing zeros, so 0 becomes "0" and 2.5 becomes
     * "2.5". DecimalFormat is not thread-safe, so this shared instance synchronizes its formatting.
     */
    protected static DecimalFormat FORMAT = new DecimalFormat("###.##") {
        @Override
        public synchronized StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
            return super.format(number, result, fieldPosition);
        }

        @Override
        public synchronized StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
            return super.format(number, result, fieldPosition);
        }
    };
    protected final static Integer STATUS = 0;
    @Autowired
    private VipRegionService vipRegionService;

    /**
     * Wraps getParkChargeConfigByPlateColor and turns a null rule into a ResponseBodyException
     * with code 3001. That includes the case where the park-default remote call returns no data.
     */
    public Long getBillIdByPlateColor(Long regionId, String orderNum, String plateNum, Long parkId) {
        ParkChargeconfig parkChargeconfig = getParkChargeConfigByPlateColor(regionId, orderNum, plateNum, parkId);
        if (Objects.isNull(parkChargeconfig)) {
            log.info("车场未配置默认的计费规则，parkId：{}", parkId);
            throw new ResponseBodyException("3001", "未配置默认计费规则");
        }
        // The id is narrowed through intValue before widening back to long.
        return (long) parkChargeconfig.getId().intValue();
    }


    /**
     * Tries rules in a fixed order and returns the first park rule found. First comes the
     * stored-value-card region rule (code 6), then the colour-specific region rules, then the
     * region default (code 0), then the park default from chargeService. A region id of null or 0
     * skips every region lookup. Each region hit still needs a matching ParkChargeconfig by bill
     * type code; if that lookup returns null, the search continues.
     */
    public ParkChargeconfig getParkChargeConfigByPlateColor(Long regionId, String orderNum, String plateNum, Long parkId) {
        log.info("获取计费规则，参数：regionId：{}, orderNum：{}, plateNum：{}, parkId：{}", regionId, orderNum, plateNum, parkId);
        //优先查询是否是储值卡车如果是查询储值卡计费规则
        if (plateNum != null) {
            //查询是否是储值卡车
            StoreCard storeCard = storeCardDao.selectValidateCard(parkId, plateNum);
            if (storeCard != null) {
                // A valid card only counts when a non-zero region is given; otherwise card cars go
                // through the same colour and default path as other cars.
                if (regionId != null && regionId != 0L) {
                    RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, 6);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId, regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("使用储值卡车计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }
                    }
                }
            }
        }

        //不是储值卡车的处理逻辑
        OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderNum);
        // billId is never reassigned in this method, so the later billId == null check is reached
        // whenever no colour rule returned.
        Long billId = null;
        if (carInfo != null) {
            if (regionId != null && regionId != 0L) {
                //区域计费规则
                String plateColor = carInfo.getPlateColor();
                // Colour is matched against the enum description strings. A colour that matches
                // none of the branches, or a null colour, goes straight to the region default. For
                // example, a blue plate with no code-3 region rule also falls through to code 0.
                if (PlateColorEnum.BULE.getDesc().equals(plateColor)) {
                    //蓝牌
                    RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, 3);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId, regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("使用蓝牌车计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }
                    }
                }
                if (PlateColorEnum.YELLOW.getDesc().equals(plateColor)) {
                    //黄牌
                    RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, 4);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId, regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("使用黄牌车计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }
                    }
                }
                if (PlateColorEnum.GREEN.getDesc().equals(plateColor) || PlateColorEnum.YELLOW_GREEN.getDesc().equals(plateColor)) {
                    //新能源
                    RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, 1);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId, regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("使用新能源车计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }
                    }
                }
                if (billId == null) {
                    //默认计费规则
                    RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, 0);
                    if (Objects.nonNull(regionChargeconfig)) {
                        ParkChargeconfig parkChargeconfig = parkChargeconfigDao.selectByParkIdAndBillCode(parkId, regionChargeconfig.getBilltypecode());
                        if (Objects.nonNull(parkChargeconfig)) {
                            log.info("使用区域默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
                            return parkChargeconfig;
                        }
                    }
                }
            }
            // 使用远程服务的方式获取计费规则
            ObjectResponse<ParkChargeconfig> parkChargeconfig = chargeService.selectDefaultBill(parkId);
            log.info("使用车场默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
            // The response data is returned without checking isSuccess, so a failed or empty
            // remote answer yields null here.
            return parkChargeconfig.getData();
        }
        // Reached only when no OrderCarInfo exists for orderNum. The region default is then
        // fetched through chargeService.getConfigsBycode instead of the local DAO, and only a
        // successful response is accepted.
        if (regionId != null && regionId != 0L) {
            //默认计费规则
            RegionChargeconfig regionChargeconfig = regionChargeconfigDao.getRegionChargeconfig(parkId, regionId, 0);
            if (Objects.nonNull(regionChargeconfig)) {
                // 使用远程服务的方式获取计费规则
                ObjectResponse<ParkChargeconfig> parkChargeconfig = chargeService.getConfigsBycode(parkId, regionChargeconfig.getBilltypecode());
                if (ObjectResponse.isSuccess(parkChargeconfig)) {
                    log.info("使用区域默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig.getData());
                    return parkChargeconfig.getData();
                }
            }
        }

        // 使用远程服务的方式获取计费规则
        ObjectResponse<ParkChargeconfig> parkChargeconfig = chargeService.selectDefaultBill(parkId);
        log.info("使用车场默认计费规则，orderNum：{}，parkChargeconfig：{}", orderNum, parkChargeconfig);
        // Final fallback; as above, the data may be null and callers must handle that.
        return parkChargeconfig.getData();
    }


    /*根据车辆所属的区域,获取对应的计费规则*/
    public Long getBillIdByVip(OrderInfo orderInfo, Long regionId) {
        Long billId = null;
        // Orders already typed as VIP use getRecentVipCar, and all others use getValidVipCar. Both
        // then resolve the bill id the same way.
        if (PlateTypeEnum.VIP车辆.getType().equals(orderInfo.getType())) {
            ObjectResponse<VipType> recentVipCar = vipCarService.getRecentVipCar(orderInfo.getParkId(), orderInfo.getPlateNum(), regionId);
            if (ObjectResponse.isSuccess(recentVipCar)) {
                // The VipRegion lookup passes region 0L rather than the regionId argument. The
                // result is null when no VIP type, VipRegion or bill id is found.
                VipRegion vipRegion = vipRegionService.getOneByVipTypeIdAndRegionId(recentVipCar.getData().getId(), 0L);
                if (Objects.nonNull(vipRegion) && Objects.nonNull(vipRegion.getBillId())) {
                    billId = (long) vipRegion.getBillId().intValue();
                }
            }
        } else {
            ObjectResponse<VipType> validVipCar = vipCarService.getValidVipCar(orderInfo.getParkId(), orderInfo.getPlateNum(), regionId);
            if (ObjectResponse.isSuccess(validVipCar)) {
                VipRegion vipRegion = vipRegionService.getOneByVipTypeIdAndRegionId(validVipCar.getData().getId(), 0L);
                if (Objects.nonNull(vipRegion) && Objects.nonNull(vipRegion.getBillId())) {
                    billId = (long) vipRegion.getBillId().intValue();
                }
            }
        }
        // Null means no VIP-specific rule, so callers must fall back to another rule source.
        return billId;
    }


    /**
     * 车辆免费时返回结果集
     *
     * @param orderInfo
     * @param parkTime
     * @param freeTimeAfterPay
     * @param parkName
     * @param endTime
     * @return
     */
    public QueryOrderFeeResponse getFreeRet(OrderInfo orderInfo
            , Long parkTime
            , int freeTimeAfterPay
            , String parkName
            , Long endTime) {
        // setBasePara with a null feeDto already zeroes the amount fields. Status 1 is the same
        // code getFeeStatus returns when the total is 0.
        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        setBasePara(orderInfo, queryOrderFeeResponse, parkTime, freeTimeAfterPay, null, parkName, endTime);
        queryOrderFeeResponse.setStatus(1);
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(0));
        queryOrderFeeResponse.setDiscountPrice(FORMAT.format(0));
        queryOrderFeeResponse.setTotalAmount(FORMAT.format(0));
        return queryOrderFeeResponse;
    }

    /**
     * 判断是不是月卡
     *
     * @param orderInfo
     * @return
     */
    public Boolean isMonthCard(OrderInfo orderInfo, Long regionId) {
        // Returns true when findMonthInfo finds nothing for the plate and region (last argument
        // 1), and false when a record exists.
        MonthInfo monthInfo = monthCarService.findMonthInfo(orderInfo.getParkId(), orderInfo.getPlateNum(), regionId, 1);
        if (monthInfo == null) {
            return true;
        }
        return false;
    }

    /**
     * 对vip车辆优惠
     *
     * @param thisFee
     * @param vipDiscount
     * @param orderInfo
     * @param queryOrderFeeResponse
     * @param vipType
     */
    public void vipDiscount(float thisFee, float vipDiscount, OrderInfo orderInfo, QueryOrderFeeResponse queryOrderFeeResponse, VipType vipType) {
        // With a null vipType, or a type matching none of the branches, the incoming vipDiscount
        // is kept and only clamped and written.
        if (vipType != null) {
            log.info("[VIP车辆计费优惠开始] 车牌号{},初始费用{}", orderInfo.getPlateNum(), thisFee);
            Integer type = vipType.getType();
            // Full exemption: the discount equals the whole fee, so the unpaid amount becomes 0.
            if (DiscountTypeEnum.全免.getType().equals(type)) {
                vipDiscount = thisFee;
                log.info("[VIP车辆计费优惠-减免时间] 车牌号{}.优惠{},优惠之后{}", orderInfo.getPlateNum(), vipDiscount, thisFee - vipDiscount);
            } else if (DiscountTypeEnum.减免金额.getType().equals(type)) {
                // Fixed amount: the parsed amount replaces the incoming discount. A value larger
                // than the fee is capped to the fee below.
                float vip = ToolsUtil.parseFloat(vipType.getAmount());
                vipDiscount = vip;
                log.info("[VIP车辆计费优惠-减免金额] 车牌号{}.优惠{},优惠之后{}", orderInfo.getPlateNum(), vipDiscount, thisFee - vipDiscount);
            } else if (DiscountTypeEnum.减免时间.getType().equals(type)) {
                // Time-based VIP discounts are not recalculated here; the caller's vipDiscount is
                // used unchanged.
                log.info("[VIP车辆计费优惠-减免时间] 车牌号{}.优惠{},优惠之后{}", orderInfo.getPlateNum(), vipDiscount, thisFee - vipDiscount);
            } else if (DiscountTypeEnum.折扣.getType().equals(type)) {
                float vipRateNum = ToolsUtil.parseFloat(vipType.getAmount());
                // The amount is read in tenths: with thisFee 10 and amount 8, discountFee is 10 ×
                // 8 × 0.1 = 8, so vipDiscount is 2 and 8 stays unpaid.
                float discountFee = thisFee * vipRateNum * 0.1f;
                vipDiscount = thisFee - discountFee;
                log.info("[VIP车辆计费优惠-折扣] 车牌号{}.优惠{},优惠之后{}", orderInfo.getPlateNum(), vipDiscount, thisFee - vipDiscount);
            }
        }
        // The cap keeps the unpaid amount from going negative when a fixed or full discount
        // exceeds the fee.
        if (vipDiscount > thisFee) {
            vipDiscount = thisFee;
        }
        queryOrderFeeResponse.setDiscountPrice(FORMAT.format(vipDiscount));
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(thisFee - vipDiscount));
    }

    /**
     * 优惠券费用处理
     *
     * @param billId                计费规则id
     * @param thisFee               车辆费用
     * @param minutesDiscount       分钟折抵费用
     * @param orderDiscounts        优惠券对象
     * @param queryOrderFeeResponse response对象
     * @param orderInfo
     * @param parkConfig
     * @return
     */
    public float discountDeal(Long billId, float thisFee, float minutesDiscount, List<OrderDiscount> orderDiscounts, QueryOrderFeeResponse queryOrderFeeResponse, OrderInfo orderInfo, ParkConfig parkConfig) {
        // Same as the full overload with free time enabled, which makes chargeFee pass 0 as the
        // last library argument.
        return discountDeal(billId, thisFee, minutesDiscount, orderDiscounts, queryOrderFeeResponse, orderInfo, parkConfig, true);
    }

    /**
     * Reads the current unpaid and discount strings from the response, so setBasePara or an
     * earlier discount step must have set them to numbers first. The result is written back into
     * the response. The return value is the coupon amount that exceeded the fee, or 0. thisFee is
     * the full fee, and minutesDiscount is added to the discount already recorded.
     */
    public float discountDeal(Long billId, float thisFee, float minutesDiscount, List<OrderDiscount> orderDiscounts, QueryOrderFeeResponse queryOrderFeeResponse, OrderInfo orderInfo, ParkConfig parkConfig, boolean isUseFreetime) {
        float noUseDiscount = 0;
        // The local unPayPrice only feeds the percentage-coupon step; the final unpaid figure
        // written to the response is always thisFee minus discountPrice.
        float unPayPrice = Float.parseFloat(queryOrderFeeResponse.getUnpayPrice());
        float discountPrice = Float.parseFloat(queryOrderFeeResponse.getDiscountPrice()) + minutesDiscount;
        //按天优免
        DiscountDay discountDay = discountDayDao.selectLastByPlateNum(queryOrderFeeResponse.getPlateNum(), orderInfo.getParkId());
        if (discountDay != null) {
            //优免有效期
            Date validStart = discountDay.getStartTime();
            Date validEnd = discountDay.getEndTime();
            //入场
            Date startDate = new Date(queryOrderFeeResponse.getEnterTime() * 1000);
            //出场
            Date endDate = new Date(queryOrderFeeResponse.getQueryTime() * 1000);
            //如果出场时间在有效期内,优免直接生效
            if (endDate.compareTo(validStart) == 1 && validEnd.compareTo(endDate) == 1) {
                // The exit time lies strictly inside the latest day pass (compareTo == 1 means
                // strictly after), so the whole fee is waived.
                unPayPrice = 0;
                discountPrice = thisFee;
                log.info("[优惠券-按天优免全免] 车牌号{}.优惠{},优惠之后{}", queryOrderFeeResponse.getPlateNum(), discountPrice, unPayPrice);
            }
            //如果有效期在入场之后、出场之前结束,从有效期结束到出场计费   入场-(有效期到---出场)
            else if (endDate.compareTo(validEnd) == 1 && validEnd.compareTo(startDate) == 1) {
                // The pass ended after entry but before exit, so only the span from the pass end
                // to the query time is charged again. Example: thisFee 20, newFee 8 and
                // discountPrice 0 give unPayPrice 8 and discountPrice 12.
                int startTime = (int) (validEnd.getTime() / 1000);
                float newFee = chargeFee(orderInfo.getParkId(), Math.toIntExact(billId),
                        startTime, queryOrderFeeResponse.getQueryTime().intValue(), 0, null, orderInfo.getCarType(), false, 0, null, null,
                        orderInfo.getSwitchTime(), parkConfig.getIsnotgetsmallchange(), isUseFreetime);
                // Any discount already accumulated, including minutesDiscount, is taken off the
                // recharged fee.
                unPayPrice = newFee - discountPrice;
                discountPrice = thisFee - unPayPrice;
                log.info("[优惠券-按天优免部分计费] 车牌号{}.优惠{},优惠之后{}", queryOrderFeeResponse.getPlateNum(), discountPrice, unPayPrice);
            }
        }

        // A full-exemption coupon takes priority, and amount and percentage coupons are then
        // ignored. Otherwise amount coupons are applied first and percentage coupons after them.
        if (orderDiscounts != null && orderDiscounts.size() > 0) {
            if (hasDiscountFree(orderDiscounts)) {
                unPayPrice = 0;
                discountPrice = thisFee;
                log.info("[优惠券-全免] 车牌号{}.优惠{},优惠之后{}", queryOrderFeeResponse.getPlateNum(), discountPrice, unPayPrice);
            } else {
                //金额优惠
                float discountPriceNum = getDiscount(orderDiscounts, DiscountTypeEnum.减免金额.getType());
                log.info("[优惠券-金额优惠] 车牌号{}.金额{}", queryOrderFeeResponse.getPlateNum(), discountPriceNum);
                //折扣优惠
                float discountRateNum = getDiscount(orderDiscounts, DiscountTypeEnum.折扣.getType());
                log.info("[优惠券-折扣优惠] 车牌号{}.折扣{}", queryOrderFeeResponse.getPlateNum(), discountRateNum);
                // Example: thisFee 10, discountPrice 0 and coupons worth 15 give discountPrice 15
                // and unPayPrice -5. discountPrice is then reset to 10, and noUseDiscount becomes
                // 5.
                if (discountPriceNum > 0) {
                    discountPrice += discountPriceNum;
                    unPayPrice = thisFee - discountPrice;
                    if (unPayPrice <= 0) {
                        discountPrice = thisFee;
                    }
                    // This can be negative when the coupons are smaller than the fee; it is
                    // clamped to 0 before returning.
                    noUseDiscount = discountPriceNum - thisFee;
                }
                if (discountRateNum > 0) {
                    // The rate is in tenths and applies to whatever is still unpaid: an unpaid 10
                    // with rate 8 becomes 8, and the discount becomes thisFee - 8. With no amount
                    // coupon, the starting unpaid value is the one read from the response.
                    unPayPrice = unPayPrice * discountRateNum * 0.1f;
                    if (unPayPrice <= 0) {
                        discountPrice = thisFee;
                    } else {
                        discountPrice = thisFee - unPayPrice;
                    }
                }
            }
        }
        // This overwrites the noUseDiscount computed for amount coupons with the excess of the
        // total discount over the fee, then caps the discount at the fee.
        if (discountPrice > thisFee) {
            noUseDiscount = discountPrice - thisFee;
            discountPrice = thisFee;
        }
        queryOrderFeeResponse.setDiscountPrice(FORMAT.format(discountPrice));
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(thisFee - discountPrice));
        //优惠折抵不合理的数据优惠券过滤
        if (noUseDiscount < 0) {
            // An amount coupon smaller than the fee leaves a negative difference, which must not
            // be reported as unused value.
            noUseDiscount = 0;
        }
        return noUseDiscount;
    }

    /**
     * 子渠道优惠券计费
     *
     * @param billId
     * @param thisFee
     * @param minutesDiscount
     * @param orderDiscounts
     * @param queryOrderFeeResponse
     * @param orderInfo
     * @param parkConfig
     */
    public void subChannelDiscountDeal(Long billId, float thisFee, float minutesDiscount, List<OrderDiscount> orderDiscounts, QueryOrderFeeResponse queryOrderFeeResponse, OrderInfo orderInfo, ParkConfig parkConfig) {
        // Follows the discountDeal steps without amount coupons and without returning unused
        // value. The day-pass recharge uses the overload that always enables free time.
        float unPayPrice = Float.parseFloat(queryOrderFeeResponse.getUnpayPrice());
        float discountPrice = Float.parseFloat(queryOrderFeeResponse.getDiscountPrice()) + minutesDiscount;
        //按天优免
        DiscountDay discountDay = discountDayDao.selectLastByPlateNum(queryOrderFeeResponse.getPlateNum(), orderInfo.getParkId());
        if (discountDay != null) {
            //优免有效期
            Date validStart = discountDay.getStartTime();
            Date validEnd = discountDay.getEndTime();
            //入场
            Date startDate = new Date(queryOrderFeeResponse.getEnterTime() * 1000);
            //出场
            Date endDate = new Date(queryOrderFeeResponse.getQueryTime() * 1000);
            //如果出场时间在有效期内,优免直接生效
            if (endDate.compareTo(validStart) == 1 && validEnd.compareTo(endDate) == 1) {
                unPayPrice = 0;
                discountPrice = thisFee;
                log.info("[优惠券-按天优免全免] 车牌号{}.优惠{},优惠之后{}", queryOrderFeeResponse.getPlateNum(), discountPrice, unPayPrice);
            }
            //如果有效期在入场之后、出场之前结束,从有效期结束到出场计费   入场-(有效期到---出场)
            else if (endDate.compareTo(validEnd) == 1 && validEnd.compareTo(startDate) == 1) {
                int startTime = (int) (validEnd.getTime() / 1000);
                // Same recharge from the pass end to the query time as discountDeal, but
                // isUseFreetime is not forwarded and defaults to true.
                float newFee = chargeFee(orderInfo.getParkId(), Math.toIntExact(billId),
                        startTime, queryOrderFeeResponse.getQueryTime().intValue(), 0, null, orderInfo.getCarType(), false, 0, null, null,
                        orderInfo.getSwitchTime(), parkConfig.getIsnotgetsmallchange());
                unPayPrice = newFee - discountPrice;
                discountPrice = thisFee - unPayPrice;
                log.info("[优惠券-按天优免部分计费] 车牌号{}.优惠{},优惠之后{}", queryOrderFeeResponse.getPlateNum(), discountPrice, unPayPrice);
            }
        }
        if (orderDiscounts != null && orderDiscounts.size() > 0) {
            if (hasDiscountFree(orderDiscounts)) {
                unPayPrice = 0;
                discountPrice = thisFee;
                log.info("[优惠券-全免] 车牌号{}.优惠{},优惠之后{}", queryOrderFeeResponse.getPlateNum(), discountPrice, unPayPrice);
            } else {
                //折扣优惠
                float discountRateNum = getDiscount(orderDiscounts, DiscountTypeEnum.折扣.getType());
                log.info("[优惠券-折扣优惠] 车牌号{}.折扣{}", queryOrderFeeResponse.getPlateNum(), discountRateNum);
                // Rate in tenths applied to the unpaid value read from the response, as in
                // discountDeal: unpaid 10 with rate 5 leaves 5, so discountPrice = thisFee - 5.
                if (discountRateNum > 0) {
                    unPayPrice = unPayPrice * discountRateNum * 0.1f;
                    if (unPayPrice <= 0) {
                        discountPrice = thisFee;
                    } else {
                        discountPrice = thisFee - unPayPrice;
                    }
                }
            }
        }
        // Any excess discount is simply dropped here rather than reported.
        if (discountPrice > thisFee) {
            discountPrice = thisFee;
        }
        queryOrderFeeResponse.setDiscountPrice(FORMAT.format(discountPrice));
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(thisFee - discountPrice));
    }

    /**
     * Checks run in order and the first match wins, so reordering them changes results. Example:
     * total 10, unpaid 4, paid 6 and discountAmount 0 fail the third and fourth checks and return
     * 4. All arguments are unboxed, so a null argument throws.
     */
    protected Integer getFeeStatus(Float paidAmount, Float unPayPrice, Float discountPrice, Float discountAmount, Float totalAmount) {

        log.info("判断费用状态参数：{}，{}，{}，{}，{}", paidAmount, unPayPrice, discountPrice, discountAmount, totalAmount);

        // A zero total returns 1 before any other field is looked at.
        if (totalAmount == 0) {//total为0 是免费
            return 1;
        } else if (discountAmount.equals(totalAmount)) {//已优惠金额等于总金额
            return 3;
        } else if ((unPayPrice > 0 || discountPrice >= totalAmount) && paidAmount == 0 && discountAmount == 0) {//状态为未交费  优惠未使用
            // Also returns 2 when the pending discount covers the whole total but nothing has been
            // paid or discounted yet.
            return 2;
        } else if (unPayPrice == 0 && paidAmount > 0) {//待缴金额为0 且有已缴金额 是已交费
            return 3;
        } else if (unPayPrice > 0 && (paidAmount > 0 || discountAmount > 0)) {//表示分段支付 未交费完成
            // Part of the fee is settled by payment or earlier discount and some is still owed.
            return 4;
        } else if (unPayPrice > 0) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 金额优惠减免
     *
     * @param orderDiscounts
     * @param disType
     */
    protected float getDiscount(List<OrderDiscount> orderDiscounts, Integer disType) {
        // Adds the amounts of every discount whose type equals disType. An empty list gives 0, and
        // a discount with a null type throws on equals.
        float fee = 0;
        for (OrderDiscount orderDiscount : orderDiscounts) {
            if (orderDiscount.getType().equals(disType)) {
                fee += ToolsUtil.parseFloat(orderDiscount.getAmount());
            }
        }
        return fee;
    }

    /**
     * 判断优惠券是否包含全免
     *
     * @param orderDiscounts
     */
    protected boolean hasDiscountFree(List<OrderDiscount> orderDiscounts) {
        // Returns on the first full-exemption entry; an empty list gives false.
        for (OrderDiscount orderDiscount : orderDiscounts) {
            if (orderDiscount.getType().equals(DiscountTypeEnum.全免.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取优惠卷的免费时长
     *
     * @param orderDiscounts
     * @return
     */
    protected Integer getDiscountMinutes(List<OrderDiscount> orderDiscounts) {
        // Adds up the minute amounts of the time-reduction coupons, parsed as integers; an empty
        // list gives 0.
        Integer minutes = 0;
        for (OrderDiscount orderDiscount : orderDiscounts) {
            if (orderDiscount.getType().equals(DiscountTypeEnum.减免时间.getType())) {
                minutes += ToolsUtil.parseInt(orderDiscount.getAmount());
            }
        }
        return minutes;
    }

    /**
     * 计费支付，优惠抵扣统计
     *
     * @param orderNum
     * @param parkId
     * @return
     */
    protected OrderSumFeeDto getPaidFee(String orderNum, Long parkId) {
        // Builds an OrderPay as the query filter, limited to the park, the order and pay status 2,
        // and lets sumFee total it.
        OrderPay orderPay = new OrderPay();
        orderPay.setParkId(parkId);
        orderPay.setOrderNum(orderNum);
        orderPay.setPayStatus(2);
        return orderPayDao.sumFee(orderPay);
    }

    /**
     * 是否存在带渠道的支付记录
     *
     * @param orderNum
     * @return
     */
    protected boolean hasExitPay(String orderNum) {
        // Returns true as soon as any payment record carries a non-null channelId; a null or empty
        // result gives false.
        List<OrderPay
                > orderPays = orderPayDao.selectByOrderNum(orderNum);
        if (orderPays != null && orderPays.size() > 0) {
            for (OrderPay orderPay1 : orderPays) {
                String channelId = orderPay1.getChannelId();
                if (channelId != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 统一设置返回值
     *
     * @param orderInfo
     * @param queryOrderFeeResponse
     * @param parkTime
     * @param freeTimeAfterPay
     * @param feeDto
     * @param parkName
     * @param queryTime
     */
    protected void setBasePara(OrderInfo orderInfo, QueryOrderFeeResponse queryOrderFeeResponse, Long parkTime, int freeTimeAfterPay, OrderSumFeeDto feeDto, String parkName, Long queryTime) {
        // Without a feeDto, paid, discounted and total amounts are zeroed. With one, they are
        // copied from its sums along with the last pay time.
        if (feeDto == null) {
            queryOrderFeeResponse.setPaidAmount(FORMAT.format(0));//已缴费金额
            queryOrderFeeResponse.setDiscountAmount(FORMAT.format(0));//已优惠金额
            queryOrderFeeResponse.setUnpayPrice(FORMAT.format(0));//待缴费金额
            queryOrderFeeResponse.setDiscountPrice(FORMAT.format(0));
            queryOrderFeeResponse.setTotalAmount(FORMAT.format(0));//应缴费金额
        } else {
            queryOrderFeeResponse.setPaidAmount(FORMAT.format(feeDto.getPaidPrice()));//已缴费金额
            queryOrderFeeResponse.setDiscountAmount(FORMAT.format(feeDto.getDiscountPrice()));//已优惠金额
            // The unpaid and discount fields are reset to "0" in both branches, so the discount
            // methods that parse them later start from zero.
            queryOrderFeeResponse.setUnpayPrice(FORMAT.format(0));//待缴费金额
            queryOrderFeeResponse.setDiscountPrice(FORMAT.format(0));
            queryOrderFeeResponse.setTotalAmount(FORMAT.format(feeDto.getTotalPrice()));//应缴费金额
            queryOrderFeeResponse.setPayTime(feeDto.getLastPayTime());//缴费时间
        }
        queryOrderFeeResponse.setOrderNum(orderInfo.getOrderNum());
        queryOrderFeeResponse.setPlateNum(orderInfo.getPlateNum());
        queryOrderFeeResponse.setEnterTime(orderInfo.getEnterTime());
        // A null queryTime means "now". Enter and query times are used as Unix seconds, since the
        // discount methods multiply them by 1000 to build Date values.
        queryOrderFeeResponse.setQueryTime(queryTime == null ? DateTools.unixTimestamp() : queryTime);
        queryOrderFeeResponse.setParkTime(parkTime);
        queryOrderFeeResponse.setParkName(parkName);
        queryOrderFeeResponse.setFreeTime(Long.valueOf(freeTimeAfterPay));
        queryOrderFeeResponse.setCarType(orderInfo.getCarType());
    }

    /**
     * 调用lib库 计费
     *
     * @param parkId
     * @param billId
     * @param startTime
     * @param tmExit
     * @param discountMinutes
     * @param feeDto
     * @param carType
     * @param isCsMonthCarFee
     * @param csFeeType
     * @param csStartTime
     * @param csEndTime
     * @param csSwitchTime
     * @return
     */
    protected float chargeFee(Long parkId, Integer billId, int startTime, int tmExit, int discountMinutes,
                              OrderSumFeeDto feeDto, Integer carType, boolean isCsMonthCarFee, int csFeeType,
                              String csStartTime, String csEndTime, Long csSwitchTime, Integer isnotgetsmallchange) {
        // Convenience overload that always enables free time.
        return chargeFee(parkId, billId, startTime, tmExit, discountMinutes, feeDto, carType, isCsMonthCarFee, csFeeType, csStartTime, csEndTime, csSwitchTime, isnotgetsmallchange, true);
    }

    /**
     * 调用lib库 计费
     *
     * @param parkId
     * @param billId
     * @param startTime
     * @param tmExit
     * @param discountMinutes
     * @param feeDto
     * @param carType
     * @param isCsMonthCarFee
     * @param csFeeType
     * @param csStartTime
     * @param csEndTime
     * @param csSwitchTime
     * @return
     */
    protected float chargeFee(Long parkId, Integer billId, int startTime, int tmExit, int discountMinutes,
                              OrderSumFeeDto feeDto, Integer carType, boolean isCsMonthCarFee, int csFeeType,
                              String csStartTime, String csEndTime, Long csSwitchTime, Integer isnotgetsmallchange,
                              boolean isUseFreetime) {

        // Only the presence of feeDto reaches the library, as flag 1; its amounts are not passed.
        int chargeFlag = feeDto != null ? 1 : 0;
        Clibrary instantce = Clibrary.INSTANTCE;
        // feeSN ties together the log lines of one fee calculation, including the retry and
        // slow-call warnings.
        String feeSN = UUIDTools.generateShortUuid();
        String dbserver = this.jdbcProperties.getHost();
        String username = this.jdbcProperties.getUsername();
        String password = this.jdbcProperties.getPassword();
        log.debug("dbserver:{}, username:{}", dbserver, username);
        log.info("[缴费查询] feeSN：{}，调用so获取费用参数：startTime:{},tmExit:{},discountMinutes:{},chargeFlag:{},carType:{},parkId:{},{},{},{},{},{}",
                feeSN, startTime, tmExit, discountMinutes, chargeFlag, carType, parkId, csStartTime, csEndTime, csFeeType, csSwitchTime, isUseFreetime ? 0 : 1);
        // The timer wraps both the first call and the retry, and the finally block logs calls
        // slower than 2000 ms even when an exception escapes.
        long before = System.currentTimeMillis();
        float fee;
        try {
            // Time-based month cars use the variant that also takes the cs time window, fee type
            // and switch time; all other cars use the basic variant. Both receive 0 when free time
            // is used and 1 when it is not.
            if (isCsMonthCarFee) {
                fee = instantce.chargeinterface_time_db_freetime(startTime, tmExit, discountMinutes, chargeFlag,
                        carType, parkId.intValue(), billId
                        , dbserver, username, password, csStartTime, csEndTime, csFeeType, ToolsUtil.parseInt(csSwitchTime), isUseFreetime ? 0 : 1);
                // A negative result counts as failure, so the identical call is tried once more.
                if (fee < 0) {
                    fee = instantce.chargeinterface_time_db_freetime(startTime, tmExit, discountMinutes, chargeFlag,
                            carType, parkId.intValue(), billId
                            , dbserver, username, password, csStartTime, csEndTime, csFeeType, ToolsUtil.parseInt(csSwitchTime), isUseFreetime ? 0 : 1);
                    log.info("[缴费查询] feeSN：{}，第一次计费失败，二次计费结果：{}", feeSN, fee);
                }
                log.info("[缴费查询] feeSN：{}，错时车调用so获取费用：{}元", feeSN, fee);
            } else {
                fee = instantce.chargeinterface_db_freetime(startTime, tmExit, discountMinutes, chargeFlag,
                        carType, parkId.intValue(), billId, dbserver,
                        username, password, isUseFreetime ? 0 : 1);
                // Same single retry for the basic variant.
                if (fee < 0) {
                    fee = instantce.chargeinterface_db_freetime(startTime, tmExit, discountMinutes, chargeFlag,
                            carType, parkId.intValue(), billId, dbserver,
                            username, password, isUseFreetime ? 0 : 1);
                    log.info("[缴费查询] feeSN：{}，第一次计费失败，二次计费结果：{}", feeSN, fee);
                }
                log.info("[缴费查询] feeSN：{}，调用so获取费用：{}元", feeSN, fee);
            }
        } finally {
            long elapsedTime = System.currentTimeMillis() - before;
            if (elapsedTime > 2000L) {
                log.warn("[缴费查询] feeSN：{}，查询时长为：{}毫秒", feeSN, elapsedTime);
            }
        }
        // Still negative after the retry: the calculation fails with code 3001 instead of
        // returning a negative fee.
        if (fee < 0) {
            log.info("[缴费查询] feeSN：{}，调用so获取费用失败", feeSN);
            throw new ResponseBodyException("3001", "so计费失败");
        }
        // new BigDecimal(fee) takes the exact binary value of the float, which is then rounded
        // half-up to 2 decimals.
        BigDecimal bg = new BigDecimal(fee);
        fee = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        log.info("[缴费查询] feeSN：{}，so计费后再四舍五入取两位小数后为{}元", feeSN, fee);
        // When the park setting is 1, the fee is cut down to the nearest half unit: 12.68 gives
        // remainder 0.68 and becomes 12.5, while 12.3 becomes 12.0. The fee is non-negative here,
        // so the int cast acts as a floor.
        if (isnotgetsmallchange != null && isnotgetsmallchange == 1) {
            float ys = fee % 1;
            if (ys >= 0.5) {
                fee = (int) fee + 0.5f;
            } else {
                fee = (int) fee;
            }
        }
        return fee;
    }
}
