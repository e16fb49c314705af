/*
 * Reads and changes parking orders, their car-info rows and their per-region son orders, and keeps
 * related data in step: free-space counters, modification records, sync messages to the park side,
 * vehicle-type checks and release of merchant discounts. Most query methods turn comma-separated
 * park codes into a park id string through ParkDao, convert Date bounds to epoch seconds and build
 * DTOs one record at a time, loading car info, image URLs and tags for each. delOrder and
 * batchExitOrder write the order rows before they touch son orders, free space and side records,
 * so the order of steps inside them matters. Fee quotes try a third-party fee URL set up for the
 * park, and fall back to the local P2C calculation when it answers 3001. Bulk import of in-park
 * cars closes existing in-park orders for the same plates, then writes new orders, son orders, car
 * infos and tracks in batches.
 */
package com.ellerix.park.service.order.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.csp.sentinel.annotation.SentinelResource;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.github.pagehelper.PageHelper;
import com.google.common.collect.Lists;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.basics.sentinel.ExceptionUtils;
import com.ellerix.basics.utils.FuzzyPlateTools;
import com.ellerix.cloudcenter.api.AlarmService;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.order.OrderDiscountService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkFreeSpaceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.park.ParkVisitService;
import com.ellerix.cloudcenter.api.store.StoreCardService;
import com.ellerix.cloudcenter.api.third.ThirdInfoService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.cloudcenter.domain.order.ModifyCarDto;
import com.ellerix.cloudcenter.domain.order.OrderVO;
import com.ellerix.cloudcenter.domain.request.BaseQueryRequest;
import com.ellerix.cloudcenter.domain.request.FlowRequest;
import com.ellerix.cloudcenter.domain.request.OrderAddRequest;
import com.ellerix.cloudcenter.domain.request.OrderQueryRequest;
import com.ellerix.cloudcenter.domain.request.PlateModifyCarRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.request.SearchCarRequest;
import com.ellerix.cloudcenter.domain.request.ThirdFeeRequest;
import com.ellerix.cloudcenter.domain.response.EnterCarDto;
import com.ellerix.cloudcenter.domain.response.ExitCarDto;
import com.ellerix.cloudcenter.domain.response.InParkNumInfoResponse;
import com.ellerix.cloudcenter.domain.response.MonthOrderDto;
import com.ellerix.cloudcenter.domain.response.OrderCountDto;
import com.ellerix.cloudcenter.domain.response.OrderDto;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.SearchCarResponse;
import com.ellerix.common.constants.CodeConstants;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.domain.response.PageQuery;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthOrderDao;
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import com.ellerix.order.dao.OrderAfterPayDao;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderModifyRecordDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.dao.OrderSonCarInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderAfterPay;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderModifyRecord;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderSonCarInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.order.domain.entity.OrderTags;
import com.ellerix.order.domain.entity.OrderTrack;
import com.ellerix.order.service.OrderTagsService;
import com.ellerix.order.service.impl.OrderCarInfoServiceImpl;
import com.ellerix.order.service.impl.OrderSonInfoServiceImpl;
import com.ellerix.order.service.impl.OrderTrackServiceImpl;
import com.ellerix.oss.OssService;
import com.ellerix.park.component.SnowFlackIdGenerator;
import com.ellerix.park.dao.made.MadePlateDao;
import com.ellerix.park.dao.vehicle.VehiclePlateDao;
import com.ellerix.park.domain.entity.MadePlate;
import com.ellerix.park.domain.entity.car.CarClean;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.domain.entity.park.ParkVisit;
import com.ellerix.park.domain.entity.vehicle.VehiclePlate;
import com.ellerix.park.service.car.CarCleanService;
import com.ellerix.park.service.down.pnc.impl.BatchSetExitServiceImpl;
import com.ellerix.park.service.factory.UpdateFreeSpaceServiceFactory;
import com.ellerix.park.service.freespace.UpdateFreeSpaceService;
import com.ellerix.park.service.freespace.UpdateParkFreeSpaceServiceImpl;
import com.ellerix.park.service.freespace.UpdateRegionFreeSpaceServiceImpl;
import com.ellerix.park.service.impl.QueryThirdFeeServiceImpl;
import com.ellerix.park.service.monthcar.impl.MonthCarServiceImpl;
import com.ellerix.park.service.park.ParkRecoveryService;
import com.ellerix.park.service.park.impl.ParkMerchantServiceImpl;
import com.ellerix.park.service.queryfee.impl.P2cQueryFeeServiceImpl;
import com.ellerix.park.service.queryfee.impl.PncQueryFeeServiceImpl;
import com.ellerix.third.anno.DS_SLAVE;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.DateRangeUtils;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * Spring bean named orderService in refresh scope, so reliabilityThreshold is read again from
 * configuration when the context is refreshed. It gets list, saveBatch, updateBatchById, count,
 * page, update and selectLimitOne from BaseServiceImpl, and the methods below call these on
 * OrderInfo.
 */
@RefreshScope
@Service("orderService")
public class OrderServiceImpl extends BaseServiceImpl<OrderInfoDao, OrderInfo> implements OrderService {
    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    @Autowired
    private OrderInfoDao orderInfoDao;
    @Resource
    private ParkService parkService;
    @Resource
    private ParkDao parkDao;
    @Lazy
    @Autowired
    private QueryOrderFeeServiceImpl queryOrderFeeService;
    @Resource
    private OrderCarInfoDao orderCarInfoDao;
    @Resource
    private OrderCarInfoServiceImpl orderCarInfoService;
    @Autowired
    private OssService ossService;
    @Lazy
    @Autowired
    private P2cQueryFeeServiceImpl p2cQueryFeeService;
    @Lazy
    @Autowired
    private PncQueryFeeServiceImpl pncQueryFeeService;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    private MonthOrderDao monthOrderDao;
    @Lazy
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private MonthInfoDao monthInfoDao;
    @Autowired
    private ParkFreeSpaceService parkFreeSpaceService;
    @Autowired
    private UpdateFreeSpaceServiceFactory updateFreeSpaceServiceFactory;
    @Autowired
    private MonthCarServiceImpl monthCarService;
    @Autowired
    private VehiclePlateDao vehiclePlateDao;
    @Autowired
    private VipCarService vipCarService;
    @Autowired
    private ParkVisitService parkVisitService;
    @Autowired
    private OrderAfterPayDao orderAfterPayDao;
    @Autowired
    private MadePlateDao madePlateDao;
    @Autowired
    private OrderModifyRecordDao orderModifyRecordDao;
    @Autowired
    private SendinfoDao sendinfoDao;
    @Autowired
    private AlarmService alarmService;
    @Lazy
    @Autowired
    private QueryThirdFeeServiceImpl queryThirdFeeService;
    @Autowired
    private OrderSonInfoServiceImpl orderSonInfoService;
    @Autowired
    private CarCleanService carCleanService;
    @Autowired
    private OrderTagsService orderTagsService;

    /**
     * Compared with OrderInfo.type in getSearchCarResponse. Orders of this type skip the live fee
     * query and are reported as needing no payment.
     */
    private final static Integer MONTH_CARD = 2;
    /**
     * Pay status written into SearchCarResponse for month-card orders, and whenever the fee query
     * does not end in success.
     */
    private final static Integer NO_NEED_PAY = 1;
    /**
     * Comes from secondrec.reliability.threshold. In checkSecRecognition, a second recognition
     * with reliability below this value creates a made-plate record instead of changing the plate
     * at once.
     */
    @Value("${secondrec.reliability.threshold}")
    public Integer reliabilityThreshold;
    @Autowired
    private StoreCardService storeCardService;
    @Autowired
    private ThirdInfoService thirdInfoService;
    @Resource
    protected MqPushService pushService;
    @Autowired
    private BatchSetExitServiceImpl batchSetExitService;
    @Autowired
    private OrderSonInfoDao orderSonInfoDao;
    @Autowired
    private ParkRecoveryService parkRecoveryService;
    @Autowired
    private OrderDiscountService orderDiscountService;
    @Autowired
    private ParkMerchantServiceImpl parkMerchantService;
    @Autowired
    private MonthPlateDao monthPlateDao;
    @Autowired
    private OrderSonCarInfoDao orderSonCarInfoDao;
    @Autowired
    private OrderTrackServiceImpl orderTrackService;
    @Autowired
    private SnowFlackIdGenerator idGenerator;
    @Autowired
    private UpdateRegionFreeSpaceServiceImpl updateRegionFreeSpaceService;
    @Autowired
    private UpdateParkFreeSpaceServiceImpl updateParkFreeSpaceService;

    /**
     * Records a post-payment entry for an order under a newly generated trade number and returns
     * that number. Park id is narrowed to int, prices are copied from the order, and type defaults
     * to 1 when null. Any exception, including one from the insert, is logged and turned into an
     * ERROR response, so in that case the caller gets no trade number.
     */
    public ObjectResponse<String> addOrderAfterPay(Long parkId, OrderInfo orderInfo, Integer type) {
        String tradeNo = CodeTools.GenerateTradeNo();
        try {
            OrderAfterPay orderAfterPay = new OrderAfterPay();
            orderAfterPay.setOrderNum(orderInfo.getOrderNum());
            orderAfterPay.setPlateNum(orderInfo.getPlateNum());
            orderAfterPay.setTradeNo(tradeNo);
            orderAfterPay.setParkId(parkId.intValue());
            orderAfterPay.setPaidPrice(orderInfo.getPaidPrice());
            orderAfterPay.setDiscountPrice(orderInfo.getDiscountPrice());
            // The total is the paid price plus the discount, added as decimals and stored as text.
            orderAfterPay.setTotalPrice(String.valueOf(NumberUtils.decimalAdd(orderInfo.getPaidPrice(),
                    orderInfo.getDiscountPrice()).doubleValue()));
            orderAfterPay.setType(Objects.isNull(type) ? 1 : type);
            orderAfterPayDao.insert(orderAfterPay);
        } catch (Exception e) {
            log.error("处理失败: {}. parkId[{}], queryOrderFeeResponse[{}]", e.getMessage(), parkId, orderInfo, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
        return ObjectResponse.success(tradeNo);
    }

    /**
     * Passes status and type straight to the DAO and wraps the list in a success response, even
     * when the list is empty.
     */
    public ObjectResponse<List<OrderAfterPay>> selectAfterPayList(Integer status, Integer type) {
        List<OrderAfterPay> orderAuthInfos = orderAfterPayDao.selectAfterPay(status, type);
        return ObjectResponse.success(orderAuthInfos);
    }

    public ObjectResponse<List<OrderAfterPay>> selectAfterPayLists(Integer status, Integer type, String time) {
        List<OrderAfterPay> orderAuthInfos = orderAfterPayDao.selectAfterPays(status, type, time);
        return ObjectResponse.success(orderAuthInfos);
    }

    /**
     * Stamps the update time and, once the request count reaches 22, forces status 2 before
     * writing. For example, requestNum 21 keeps the caller's status, while 22 or 30 becomes 2. A
     * null requestNum leaves the status as given. The response carries the number of affected
     * rows.
     */
    public ObjectResponse updateAfterPay(OrderAfterPay orderAfterPay) {
        orderAfterPay.setUpdateTime(new Date());
        if (orderAfterPay.getRequestNum() != null && orderAfterPay.getRequestNum() >= 22) {
            orderAfterPay.setStatus(2);
        }
        int update = orderAfterPayDao.update(orderAfterPay);
        return ObjectResponse.success(update);
    }

    /**
     * Lists alarm plates for one or more comma-separated park codes. ParkDao turns the codes into
     * a park id string, made orders since startTime are loaded, and for each one the newest order
     * found by enter time gives the plate and order number, with the park name looked up one item
     * at a time. An empty parkCode or no matching park returns an empty success list. endTime
     * appears only in the failure log.
     */
    public ObjectResponse<List<EnterCarDto>> getAlarmPlateList(String parkCode, Date startTime, Date endTime) {
        List<EnterCarDto> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(parkCode)) {
                String[] split = parkCode.split(",");
                if (null != split && split.length > 0) {
                    String parkid = parkDao.selectByCodes(split);
                    if (!TextUtils.isEmpty(parkid)) {
                        // A null startTime passes null to selectMadeOrders instead of a formatted
                        // time string.
                        String timeString = Objects.isNull(startTime) ? null : DateTools.getFormat(startTime);
                        log.info("getAlarmPlateList ====>{}", timeString);
                        List<OrderInfo> madeOrders = orderInfoDao.selectMadeOrders(parkid, timeString);
                        for (int i = 0; i < madeOrders.size(); i++) {
                            EnterCarDto enterCarDto = new EnterCarDto();
                            OrderInfo orderInfo = madeOrders.get(i);
                            // The made order itself is used as the filter entity, so the DTO
                            // carries this query's result rather than the made-order row. A null
                            // result or a missing park throws inside the try and comes back as
                            // ERROR.
                            OrderInfo orderInfo1 = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
                            Park park = parkService.findByParkId(orderInfo1.getParkId()).getData();
                            enterCarDto.setPlateNumber(orderInfo1.getPlateNum());
                            enterCarDto.setParkName(park.getParkName());
                            enterCarDto.setOrderNum(orderInfo1.getOrderNum());
                            list.add(enterCarDto);
                        }
                    }
                }
            }
            return ObjectResponse.success(list);
        } catch (Exception e) {
            log.error("处理失败: {}. parkCode[{}], startTime[{}], endTime[{}]", e.getMessage(), parkCode, startTime, endTime, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderService.countExitCarList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<Map<String, Object>> countExitCarList(OrderQueryRequest orderQueryRequest) {
        try {
            String parkCode = orderQueryRequest.getParkCode();
            String plateNumber = orderQueryRequest.getPlateNumber();
            Date startTime = orderQueryRequest.getStartTime();
            Date endTime = orderQueryRequest.getEndTime();
            Date enterStartTime = orderQueryRequest.getEnterStartTime();
            Date enterEndTime = orderQueryRequest.getEnterEndTime();
            List<Integer> type = orderQueryRequest.getTypes();
            // parkCode must not be null. A null raises NullPointerException inside the try, and
            // the method then answers ERROR.
            String[] split = parkCode.split(",");
            String parkid = parkDao.selectByCodes(split);
            if (StringUtils.isNotEmpty(plateNumber)) {
                // The plate filter is upper-cased before it reaches the DAO; for example "ab12c"
                // is sent as "AB12C".
                plateNumber = plateNumber.toUpperCase();
            }
            int count = orderInfoDao.countExitRecords(parkid, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000, plateNumber, type,
                    Objects.isNull(enterStartTime) ? null : enterStartTime.getTime() / 1000,
                    Objects.isNull(enterEndTime) ? null : enterEndTime.getTime() / 1000, orderQueryRequest.getTagIds());
            HashMap<String, Object> map = new HashMap<>();
            map.put("count", count);
            return ObjectResponse.success(map);
        } catch (Exception e) {
            log.error("[车场管家获取离场车辆总数据量接口]处理失败: {}. orderQueryRequest[{}]", e.getMessage(), orderQueryRequest, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Core of the order delete, shared by the public delOrder and by modifyCar when the DTO action
     * is 2. It sets service status 3 on the order. Only if that update changes a row does it go
     * on: son orders, a modification record with action 2, an optional CarClean entry, an optional
     * sync message, a free-space change and release of merchant discounts. An unknown order or
     * zero updated rows gives 404.
     */
    private ObjectResponse<Long> delOrder(String orderNum, String username, boolean syncLocal) {
        OrderInfo orderinfo = orderInfoDao.selectByOrderNum(orderNum);
        if (orderinfo != null) {
            orderinfo.setServiceStatus(3);
            int update = orderInfoDao.updateByOrderNum(orderinfo);
            if (update > 0) {
                OrderSonInfo orderSonInfo = null;
                // The active son is read before the son rows are changed, because the query
                // filters on service status 1 and would find nothing after the update. Its region
                // id is needed later for the free-space change. Only the first active son is kept.
                if (Integer.valueOf(1).equals(orderinfo.getHasSon())) {
                    List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(Wrappers.lambdaQuery(OrderSonInfo.class)
                            .eq(OrderInfo::getOrderNum, orderNum)
                            .eq(OrderInfo::getServiceStatus, 1));
                    orderSonInfo = CollectionUtils.isEmpty(orderSonInfos) ? null : orderSonInfos.get(0);
                    OrderSonInfo orderSonInfoUpdate = new OrderSonInfo();
                    orderSonInfoUpdate.setServiceStatus(3);
                    orderSonInfoDao.update(orderSonInfoUpdate, Wrappers.lambdaQuery(OrderSonInfo.class)
                            .eq(OrderInfo::getOrderNum, orderNum)
                            .eq(OrderInfo::getServiceStatus, 1));
                }

                // 添加订单修改记录
                OrderModifyRecord orderModifyRecord = new OrderModifyRecord();
                orderModifyRecord.setAction(2);
                orderModifyRecord.setOrderNum(orderNum);
                orderModifyRecord.setParkId(orderinfo.getParkId());
                orderModifyRecord.setModifyTime(DateTools.getFormat(new Date()));
                orderModifyRecordDao.insert(orderModifyRecord);
                // A CarClean entry is written only when an operator name is given. modifyCar
                // passes null, so deletes that come through that path create none. The enter image
                // is added only when the car info has a non-blank one.
                if (StringUtils.isNotEmpty(username)) {
                    String enterImageUrl = null;
                    OrderCarInfo orderCarInfo=orderCarInfoDao.selectByOrderNum(orderNum);
                    if (Objects.nonNull(orderCarInfo) && StringUtils.isNotBlank(orderCarInfo.getEnterImage())){
                        enterImageUrl = orderCarInfo.getEnterImage();
                    }
                    // The enter time falls back to the order's create time through getEnterTime
                    // when the order has no enter time. Type 3 and a fresh UUID batch code mark
                    // this entry.
                    CarClean carClean = CarClean.builder()
                            .parkId(orderinfo.getParkId())
                            .batchCode(UUIDTools.getUuid())
                            .orderNum(orderinfo.getOrderNum())
                            .enterTime(this.getEnterTime(orderinfo.getEnterTime(), orderinfo.getCreateTime()))
                            .carType(orderinfo.getCarType())
                            .plateNum(orderinfo.getPlateNum())
                            .operator(username)
                            .enterImage(enterImageUrl)
                            .type(3)
                            .build();
                    carCleanService.save(carClean);
                }
                // syncLocal decides whether a SendInfo row pointing at the new modification record
                // is queued with the order-modify service type. The record id comes from the
                // insert above, so the insert has to run first.
                if (syncLocal) {
                    sendinfoDao.insert(new SendInfo(orderinfo.getParkId(), orderModifyRecord.getId(), DownServiceEnum.订单修改.getServiceType()));
                }
                // 空闲车位
                ObjectResponse<ParkConfig> configResp = parkService.getParkConfig(orderinfo.getParkId());
                // If the park config cannot be read, the method returns 404 at this point. By then
                // the order, son and record rows are already written, and the free-space and
                // discount steps have not run.
                if (!ObjectResponse.isSuccess(configResp)) {
                    log.warn("查找订单[{}]对应车场高级配置信息失败: {} - {}", orderNum, configResp.getCode(), configResp.getMsg());
                    return ObjectResponse.failed("404", "车场高级配置不存在");
                }
                ParkConfig parkConfig = configResp.getData();
                // Space is given back only when getDelOrderCalcSpaceFlag(0) is 1. Month-card
                // orders also need isCardcount to be 1. With getCalcSpaceMethod(1) equal to 1, one
                // space is added to the park, or to the son's region; with 2 the count is resynced
                // instead. Any other method value changes nothing.
                if (parkConfig.getDelOrderCalcSpaceFlag(0) == 1) {
                    if (!PlateTypeEnum.月卡车.getType().equals(orderinfo.getType()) || NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1) { // 月卡车站位控制开启才加车位
                        UpdateFreeSpaceService updateFreeSpaceService = updateFreeSpaceServiceFactory.getUpdateFreeSpaceService(parkConfig.getParkId());
                        Long regionId = (orderSonInfo != null ? orderSonInfo.getRegionId() : null);
                        if (parkConfig.getCalcSpaceMethod(1) == 1) {
                            updateFreeSpaceService.addFreeSpace(orderinfo.getParkId(), regionId, 1);
                        } else if (parkConfig.getCalcSpaceMethod(1) == 2) {
                            updateFreeSpaceService.syncFreeSpace(orderinfo.getParkId(), regionId);
                        }
                    }
                }
                // Discount rows of this order that are still in status 0 (occupied, per the
                // comment on status) are released one by one through the merchant service, so the
                // merchant's stock is returned.
                OrderDiscount param = new OrderDiscount();
                param.setParkId(orderinfo.getParkId());
                param.setOrderNum(orderinfo.getOrderNum());
                param.setStatus(0);//0-占用中 1-已释放
                ObjectResponse<List<OrderDiscount>> list = orderDiscountService.findList(param); // 查询订单折扣表
                if (!CollectionUtils.isEmpty(list.getData())) {
                    for (OrderDiscount orderDiscount : list.getData()) {
                        // 释放商户库存
                        parkMerchantService.releasePlace(orderDiscount);
                    }
                }
                // On success the response carries the id of the modification record inserted
                // above.
                return ObjectResponse.success(orderModifyRecord.getId());
            }
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Public delete for an operator. It always queues the sync message and runs in a transaction
     * that is rolled back on any exception thrown inside it.
     */
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<Long> delOrder(String orderNum, String username) {
        return delOrder(orderNum, username, true);
    }

    /**
     * Returns enterTime when present. Otherwise it converts createTime to epoch seconds, reading
     * the wall clock at offset +8; for example 08:00:00 local time maps to 00:00:00 UTC of the
     * same day. createTime must not be null on that branch.
     */
    public Long getEnterTime(Long enterTime, Date createTime) {
        if (enterTime != null) {
            return enterTime;
        } else {
            return DateUtil.toLocalDateTime(createTime).toEpochSecond(ZoneOffset.of("+8"));
        }
    }

    @SuppressWarnings("unused")
    private boolean isMonthCar(Long parkId, String plateNumber) {
        MonthInfo monthInfo = monthInfoDao.selectByPlateNum(parkId, plateNumber, 1);
        if (monthInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("unused")
    private boolean isVipCar(Long parkId, String plateNumber, Long regionId) {
        ObjectResponse<VipType> validVipCar = vipCarService.getValidVipCar(parkId, plateNumber, regionId);
        if (ObjectResponse.isSuccess(validVipCar)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether the order's park already has enter records for the given plate with the
     * order's own vehicle type. Both answers come back as failed responses: code 200 when none
     * exist, 405 when some exist or the order number is unknown. carType is not used.
     */
    public ObjectResponse checkCar(String orderNum, String plateNumber, Integer carType) {
        OrderInfo order = new OrderInfo();
        order.setOrderNum(orderNum);
        OrderInfo orderinfo = orderInfoDao.selectByOrderNum(orderNum);
        if (orderinfo != null) {
            List<Integer> type = new ArrayList<>();
            type.add(orderinfo.getType());
            List<OrderInfo> orderInfos = orderInfoDao.selectEnterRecords(String.valueOf(orderinfo.getParkId()), null, null, plateNumber, type, null, null, null);
            if (orderInfos.size() == 0) {
                return ObjectResponse.failed("200");
            }
        }
        return ObjectResponse.failed("405");
    }


    /**
     * Wraps the arguments in a PlateModifyCarRequest and delegates inside a transaction. parkCodes
     * and parkIds stay null, so no park restriction applies.
     */
    @Transactional
    public ObjectResponse modifyCar(String orderNum, String plateNumber, Integer carType) {
        PlateModifyCarRequest plateModifyCarRequest = new PlateModifyCarRequest();
        plateModifyCarRequest.setOrderNum(orderNum);
        plateModifyCarRequest.setNewPlateNum(plateNumber);
        plateModifyCarRequest.setNewCarType(carType);
        return modifyCar(plateModifyCarRequest);
    }

    /**
     * Entry point for changes already in DTO form. Action 2 goes to delOrder with no operator and
     * the DTO's syncLocal flag. Any other action loads the order and applies the change, and an
     * unknown order number gives 404.
     */
    @Override
    public ObjectResponse<Long> modifyCar(ModifyCarDto dto) {
        String orderNum = dto.getOrderNum();
        if (dto.getAction() == 2) {
            return delOrder(orderNum, null, dto.isSyncLocal());
        }
        OrderInfo orderinfo = orderInfoDao.selectByOrderNum(orderNum);
        if (orderinfo != null) {
            return modifyCar(dto, orderinfo);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Turns a plate and car-type change request into one or two ModifyCarDto changes. It needs an
     * order number and at least one new value (400 otherwise). It checks that the order belongs to
     * the caller's parks (404 otherwise) and answers 405 when both values equal the current ones.
     * It returns 500 if any applied change failed.
     */
    public ObjectResponse<Long> modifyCar(PlateModifyCarRequest plateModifyCarRequest) {
        //查询订单
        if (StringUtils.isEmpty(plateModifyCarRequest.getOrderNum()) || (plateModifyCarRequest.getNewPlateNum() == null && plateModifyCarRequest.getNewCarType() == null)) {
            return ObjectResponse.failed("400");
        }
        OrderInfo orderInfo = orderInfoDao.selectByOrderNum(plateModifyCarRequest.getOrderNum());
        if (orderInfo == null) {
            return ObjectResponse.failed("404");
        }
        //校验parkCodes
        if (Objects.nonNull(plateModifyCarRequest.getParkCodes())) {
            // Park codes become a park id string. A trailing comma is cut before splitting, so
            // "3,7," gives ["3","7"], and the order's park id must be one of them.
            String[] split = plateModifyCarRequest.getParkCodes().split(",");
            String parkIds = parkDao.selectByCodes(split);
            if (parkIds.endsWith(",")) {
                parkIds = parkIds.substring(0, parkIds.length() - 1);
            }
            String[] parkIdList = parkIds.split(",");
            if (parkIdList.length == 0 || Arrays.stream(parkIdList)
                    .noneMatch(str -> str.equals(orderInfo.getParkId().toString()))) {
                return ObjectResponse.failed("404");
            }
        }
        //校验parkIds
        if (CollectionUtils.isNotEmpty(plateModifyCarRequest.getParkIds()) &&
                !plateModifyCarRequest.getParkIds().contains(-1L) &&
                !plateModifyCarRequest.getParkIds().contains(orderInfo.getParkId())) {
            // Reached only when the caller's id list is non-empty, lacks -1 and lacks the order's
            // park. A list containing -1 stands for all parks, and a null or empty list skips this
            // check.
            return ObjectResponse.failed("404");
        }
        //订单不存在则返回未找到
        if (orderInfo != null) {
            boolean success = true;
            ModifyCarDto modifyCarDto = new ModifyCarDto();
            modifyCarDto.setOrderNum(plateModifyCarRequest.getOrderNum());
            modifyCarDto.setOperAccount(plateModifyCarRequest.getOperAccount());
            //如果原车牌和新车牌、原车型和新车型都相同 返回405
            if (orderInfo.getPlateNum().equals(plateModifyCarRequest.getNewPlateNum()) && orderInfo.getCarType().equals(plateModifyCarRequest.getNewCarType())) {
                // Both values must match for 405. A request with only a new car type compares the
                // stored plate with null, which is never equal, so it goes on to the later steps.
                return ObjectResponse.failed("405");
            }
            //车牌不相同修改车牌
            if (plateModifyCarRequest.getNewPlateNum() != null && !orderInfo.getPlateNum().equals(plateModifyCarRequest.getNewPlateNum())) {
                // The plate change runs through modifyCar(ModifyCarDto), which reloads the order
                // by number. It runs before the car-type step, so that step acts on the already
                // renamed order.
                int correctType = 1;
                String beforeModify = orderInfo.getPlateNum();
                String afterModify = plateModifyCarRequest.getNewPlateNum();
                modifyCarDto.setModifyType(correctType);
                modifyCarDto.setNewVal(afterModify);
                modifyCarDto.setOldVal(beforeModify);
                ObjectResponse objectResponse = modifyCar(modifyCarDto);
                success = ObjectResponse.isSuccess(objectResponse);
            } else {
                //制作车牌
                MadePlate madePlate = new MadePlate();
                // When the plate is unchanged or not given, the order's made-plate record is still
                // set to status 1, with newPlateNum possibly null.
                madePlate.setNewPlateNum(plateModifyCarRequest.getNewPlateNum());
                madePlate.setOrderNum(plateModifyCarRequest.getOrderNum());
                madePlate.setOperAccount(plateModifyCarRequest.getOperAccount());
                madePlate.setStatus(1);
                this.updateMadePlate(madePlate);
            }
            //车型不相同修改车型
            if (Objects.nonNull(plateModifyCarRequest.getNewCarType()) && !orderInfo.getCarType().equals(plateModifyCarRequest.getNewCarType())) {
                // The same DTO is reused. modifyType, newVal and oldVal are overwritten with
                // car-type values, while the order number and operator stay as set above. success
                // stays false if the plate step failed.
                int correctType = 2;
                String beforeModify = String.valueOf(orderInfo.getCarType());
                String afterModify = String.valueOf(plateModifyCarRequest.getNewCarType());
                modifyCarDto.setModifyType(correctType);
                modifyCarDto.setNewVal(afterModify);
                modifyCarDto.setOldVal(beforeModify);
                ObjectResponse objectResponse = modifyCar(modifyCarDto);
                success = success && ObjectResponse.isSuccess(objectResponse);
            }
            return success ? ObjectResponse.success() : ObjectResponse.failed("500");
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Applies one change to a loaded order. Type 1 replaces the plate and resolves a clash with
     * another enter record of the new plate. Type 2 sets carType, and type 3 sets the vehicle type
     * plus an optional description; both parse newVal and give 402 if it is not an integer. When a
     * row is updated, it stores a before/after modification record, may queue a sync message and,
     * for a plate change, marks the made-plate record as status 1. Otherwise, or for any other
     * modifyType, it gives 500.
     */
    private ObjectResponse<Long> modifyCar(ModifyCarDto dto, OrderInfo orderInfo) {
        String orderNum = orderInfo.getOrderNum();
        Integer modifyType = dto.getModifyType();
        String newVal = dto.getNewVal();
        String oldVal = dto.getOldVal();
        String carDesc = dto.getCarDesc();
        int updateRows = 0;
        OrderModifyRecord modifyRecord = new OrderModifyRecord();
        modifyRecord.setAction(dto.getAction());
        modifyRecord.setCorrectType(modifyType);
        modifyRecord.setOrderNum(orderNum);
        modifyRecord.setParkId(orderInfo.getParkId());
        modifyRecord.setBeforeModify(oldVal);
        modifyRecord.setAfterModify(newVal);
        if (modifyType == 1) {
            // 车牌
            String plateNumber = newVal;
            // Looks for enter records of the new plate in the same park. Only the first result is
            // compared with the current order.
            List<OrderInfo> orderInfos = orderInfoDao.selectEnterRecords(String.valueOf(orderInfo.getParkId()), null, null, plateNumber, null, null, null, null);
            ParkConfig parkConfig = parkService.getParkConfig(orderInfo.getParkId()).getData();
            if (orderInfos.size() > 0) {
                OrderInfo orderInfo1 = orderInfos.get(0);
                // Two orders for one plate are merged by keeping the one that entered later. For
                // example, if the current order entered at 1000 s and the other at 2000 s, the
                // current one gets status 3 and the rest of the method edits the other. If the
                // other entered at 500 s, or at the same second, the other gets status 3. Either
                // way freeSpaceHandle gives back one space.
                if (orderInfo1.getEnterTime() > orderInfo.getEnterTime()) {// 新车牌在场订单入场时间更晚，删除当前订单并改用该在场订单
                    orderInfo.setServiceStatus(3);
                    orderInfoDao.updateByOrderNum(orderInfo);
                    // 空闲车位
                    freeSpaceHandle(orderInfo, parkConfig);
                    orderInfo = orderInfo1;
                } else {// 否则删除新车牌的在场订单
                    orderInfo1.setServiceStatus(3);
                    orderInfoDao.updateByOrderNum(orderInfo1);
                    // 空闲车位
                    freeSpaceHandle(orderInfo1, parkConfig);
                }
            }
            // For parks whose data-collection value is 1 or 3, the vehicle type is worked out
            // again for the new plate (month card, VIP, visitor, store card, official or
            // temporary) through getPlateType.
            if (parkConfig.getDataCollection().equals(1) || parkConfig.getDataCollection().equals(3)) {
                ObjectResponse<PlateTypeDto> plateType = this.getPlateType(orderInfo.getParkId(), plateNumber);
                PlateTypeDto data = plateType.getData();
                orderInfo.setType(data.getPlateTypeEnum().getType());
            }
            orderInfo.setPlateNum(plateNumber);
            // updateRows counts rows of the order actually edited, which may be the other order
            // after the swap above.
            updateRows = orderInfoDao.updateByOrderNum(orderInfo);
        } else if (modifyType == 2) {
            // 车型
            String carType = newVal;
            try {
                orderInfo.setCarType(Integer.parseInt(carType));
            } catch (NumberFormatException e) {
                return ObjectResponse.failed("402", "车型修改时值类型错误");
            }
            updateRows = orderInfoDao.updateByOrderNum(orderInfo);
        } else if (modifyType == 3) {
            // 车辆类型
            try {
                orderInfo.setType(Integer.parseInt(newVal));
            } catch (NumberFormatException e) {
                return ObjectResponse.failed("402", "车辆类型修改时值类型错误");
            }
            // The description is replaced only when the new one is non-blank. The old and new
            // descriptions both go on the modification record.
            if (StringUtils.isNotBlank(carDesc)) {
                modifyRecord.setBeforeCardesc(orderInfo.getCarDesc());
                orderInfo.setCarDesc(carDesc);
                modifyRecord.setAfterCardesc(carDesc);
            }
            updateRows = orderInfoDao.updateByOrderNum(orderInfo);
        }
        if (updateRows > 0) {
            modifyRecord.setModifyTime(DateTools.getFormat(new Date()));
            orderModifyRecordDao.insert(modifyRecord);
            if (dto.isSyncLocal()) {
                sendinfoDao.insert(new SendInfo(orderInfo.getParkId(), modifyRecord.getId(), DownServiceEnum.订单修改.getServiceType()));
            }
            // 如果更改了车牌号码，则车牌制作记录状态改为已处理
            if (modifyType.intValue() == 1) {
                MadePlate madePlate = new MadePlate();
                madePlate.setNewPlateNum(newVal);
                madePlate.setOrderNum(orderNum);
                madePlate.setOperAccount(dto.getOperAccount());
                madePlate.setStatus(1);
                updateMadePlate(madePlate);
            }
            return ObjectResponse.success(modifyRecord.getId());
        }
        return ObjectResponse.failed("500", "修改车牌信息失败");
    }

    /**
     * Gives back the parking space held by an order that is being dropped as a duplicate. For an
     * order with sons, it first reads the in-park son for the order's plate and park to get its
     * region, then sets every active son of the order to status 3. Space is then added or resynced
     * under the same month-card rule as delOrder, without checking the delete-order flag. Returns
     * the son it read, or null.
     */
    private OrderSonInfo freeSpaceHandle(OrderInfo orderInfo, ParkConfig parkConfig) {
        OrderSonInfo orderSonInfo = null;
        if (Integer.valueOf(1).equals(orderInfo.getHasSon())) {
            // 根据车牌号和parkId找到当前在场的OrderSon数据
            orderSonInfo = orderSonInfoDao.selectOrderSonInpark(orderInfo.getPlateNum(), orderInfo.getParkId());
            OrderSonInfo orderSonInfoUpdate = new OrderSonInfo();
            orderSonInfoUpdate.setServiceStatus(3);
            orderSonInfoDao.update(orderSonInfoUpdate, Wrappers.lambdaQuery(OrderSonInfo.class)
                    .eq(OrderInfo::getOrderNum, orderInfo.getOrderNum())
                    .eq(OrderInfo::getServiceStatus, 1));
        }
        if (!PlateTypeEnum.月卡车.getType().equals(orderInfo.getType()) || NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1) { // 月卡车站位控制开启才加车位
            UpdateFreeSpaceService updateFreeSpaceService = updateFreeSpaceServiceFactory.getUpdateFreeSpaceService(parkConfig.getParkId());
            Long regionId = (orderSonInfo != null ? orderSonInfo.getRegionId() : null);
            if (parkConfig.getCalcSpaceMethod(1) == 1) {
                updateFreeSpaceService.addFreeSpace(orderInfo.getParkId(), regionId, 1);
            } else if (parkConfig.getCalcSpaceMethod(1) == 2) {
                updateFreeSpaceService.syncFreeSpace(orderInfo.getParkId(), regionId);
            }
        }
        log.info("[修改车牌服务] 有重复订单，增加空车位，parkId：{}", orderInfo.getParkId());
        return orderSonInfo;
    }

    /**
     * Returns the DAO's orders for the park, time range and plate. A null or empty list gives 404.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.selectListByParam", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<OrderInfo>> selectListByParam(Long parkId, Long startTime, Long endTime, String plateNumber) {
        List<OrderInfo> list = orderInfoDao.selectListByParam(parkId, startTime, endTime, plateNumber);
        if (list != null && list.size() > 0) {
            return ObjectResponse.success(list);
        }
        return ObjectResponse.failed("404");
    }

    @Override
    public ObjectResponse<OrderInfo> findByOrderNum(String orderNum) {
        if (StringUtils.isEmpty(orderNum)) {
            return ObjectResponse.failed("400");
        }
        OrderInfo orderInfo = orderInfoDao.selectByOrderNum(orderNum);
        if (orderInfo != null) {
            return ObjectResponse.success(orderInfo);
        }
        log.info("根据订单号查询订单，未找到结果，参数：{}", orderNum);
        return ObjectResponse.failed("404");
    }

    /**
     * Looks the order up in the current table and in history tables. DateRangeUtils supplies the
     * year-quarter table names starting 365 days back from now.
     */
    public ObjectResponse<OrderInfo> findWithHistoryByOrderNum(String orderNum) {
        if (StringUtils.isEmpty(orderNum)) {
            return ObjectResponse.failed("400");
        }
        Date startDate = DateUtil.offsetDay(DateUtil.date(), -365);
        OrderInfo orderInfo = orderInfoDao.selectWithHistoryByOrderNum(DateRangeUtils.getYearQuarterRangeTableName(startDate), orderNum);
        if (orderInfo != null) {
            return ObjectResponse.success(orderInfo);
        }
        log.info("根据订单号查询订单，未找到结果，参数：{}", orderNum);
        return ObjectResponse.failed("404");
    }

    /**
     * Returns null, not an empty list, when no order numbers are given. The caller chooses which
     * history tables are searched.
     */
    @Override
    public List<OrderInfo> findWithHistoryByOrderNums(List<String> orderNums, List<String> tables) {
        if (CollectionUtils.isEmpty(orderNums)) {
            return null;
        }
        return orderInfoDao.selectWithHistoryByOrderNumList(tables, orderNums);
    }

    /**
     * Resolves the park code to an id, giving 400 if it is unknown, and delegates. A null park
     * code leaves parkId null for findInParkId.
     */
    @Override
    public ObjectResponse<OrderInfo> findInPark(String plateNum, String parkCode) {
        Long parkId = null;
        if (parkCode != null) {
            Park park = parkService.findByParkCode(parkCode).getData();
            if (park == null) {
                return ObjectResponse.failed("400", "车场编号不存在");
            }
            parkId = park.getId();
        }
        return findInParkId(plateNum, parkId);
    }

    /**
     * Finds the order a plate is parked under right now. A blank plate and the placeholders 未识别
     * and 无牌车 give 400. Status-1 orders are read newest enter time first. If none exist, the
     * newest order of any status is returned only when it looks like a recent abnormal exit;
     * otherwise the answer is 404.
     */
    @Override
    public ObjectResponse<OrderInfo> findInParkId(String plateNum, Long parkId) {
        // 参数校验
        if (StringUtils.isEmpty(plateNum) || "未识别".equals(plateNum) || "无牌车".equals(plateNum)) {
            return ObjectResponse.failed("400");
        }
        OrderInfo orderInfoPara = new OrderInfo();
        orderInfoPara.setParkId(parkId);
        orderInfoPara.setPlateNum(plateNum);
        orderInfoPara.setServiceStatus(1);
        List<OrderInfo> orderInfos = orderInfoDao.selectListOrderByEnterDesc(orderInfoPara);
        if (!CollectionUtils.isEmpty(orderInfos)) {
            OrderInfo orderInfo = orderInfos.get(0);
            if (orderInfos.size() == 1) {
                return ObjectResponse.success(orderInfo);
            } else {
                OrderCarInfo orderCarInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
                // With several in-park orders the newest is preferred. If it has no car info or
                // entered with way 5, the second newest is used, but only when that one has car
                // info and a different enter way. Only the first two orders are examined. For
                // example, newest way 5 and second way 1 returns the second; both way 5 returns
                // the newest.
                if (orderCarInfo == null || Integer.valueOf(5).equals(orderCarInfo.getEnterWay())) { // 拿入场时间最新的，如果其无车辆信息或进场方式为5，改取第二单
                    OrderInfo orderInfo2 = orderInfos.get(1);
                    OrderCarInfo orderCarInfo2 = orderCarInfoDao.selectByOrderNum(orderInfo2.getOrderNum());
                    if (orderCarInfo2 != null && !Integer.valueOf(5).equals(orderCarInfo2.getEnterWay())) {
                        orderInfo = orderInfo2;
                    }
                }
                return ObjectResponse.success(orderInfo);
            }
        } else {
            // 根据车牌查询最后一条订单
            orderInfoPara.setServiceStatus(null);
            // Clearing the status filter turns the same entity into a query for the newest order
            // of this plate in this park by id. It is accepted as an abnormal exit only with
            // status 4, no none-enter flag, odd status 非正常出场 and an exit within 86400 s (24 ×
            // 3600). An order that left 80000 s ago counts; one that left 90000 s ago does not; a
            // null exit time also counts.
            OrderInfo orderInfo = orderInfoDao.selectLimitOneByIdDesc(orderInfoPara);
            if (orderInfo == null) {
                log.info("根据车场编号和车牌号未查询到场内订单, 参数:{}, {}", plateNum, parkId);
            } else if (orderInfo.getServiceStatus().equals(4)
                    && (orderInfo.getNoneEnterFlag() == null || orderInfo.getNoneEnterFlag() == 0)
                    && OrderOddStatusEnum.非正常出场.getVal().equals(orderInfo.getOddStatus())
                    && (orderInfo.getExitTime() == null || orderInfo.getExitTime() > DateTools.unixTimestamp() - 24 * 3600)) { // 判断最后一次订单是否是异常离场
                log.info("根据车场编号和车牌号查询到了最后一次订单是异常离场, 参数:{}, {}, {}, {}", plateNum, parkId, orderInfo.getId(), orderInfo.getExitTime());
                return ObjectResponse.success(orderInfo);
            }
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404.getCode(), "您的爱车不在场");
        }
    }

    /**
     * Needs both an order number and a region id (400 otherwise). returnNotFoundIfNull turns a
     * missing son into a not-found response.
     */
    public ObjectResponse<OrderSonInfo> findOrderSon(String orderNum, Long regionId) {
        // 参数校验
        if (orderNum == null || regionId == null) {
            return ObjectResponse.failed("400");
        }
        OrderSonInfo param = new OrderSonInfo();
        param.setOrderNum(orderNum);
        param.setRegionId(regionId);
        OrderSonInfo orderSonInfo = orderSonInfoDao.selectOneByEntity(param);
        return ObjectResponse.returnNotFoundIfNull(orderSonInfo);
    }

    /**
     * Paged search of one park's orders for a plate. Each hit becomes a SearchCarResponse that may
     * start a live fee query of up to several seconds, so the cost grows with the page size. An
     * unknown park code gives 402 and an empty page gives 404.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.searchCarInfo", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<SearchCarResponse>> searchCarInfo(PageQuery<SearchCarRequest> pageQuery) {
        SearchCarRequest searchCarRequest = pageQuery.getParam();
        String parkCode = searchCarRequest.getParkCode();
        String plateNum = searchCarRequest.getPlateNum();
        Park park = parkService.findByParkCode(parkCode).getData();
        if (park == null) {
            return ObjectResponse.failed("402", "车场未注册");
        }
        Long parkId = park.getId();
        List<OrderInfo> orderInfos = getOrderInfos(pageQuery, plateNum, parkId);
        if (orderInfos != null && orderInfos.size() > 0) {
            List<SearchCarResponse> list = new ArrayList<>();
            for (OrderInfo orderInfo1 : orderInfos) {
                SearchCarResponse searchCarResponse = getSearchCarResponse(parkCode, plateNum, orderInfo1);
                list.add(searchCarResponse);
            }
            return ObjectResponse.success(list);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Sends the filter entity to the DAO and returns the newest order by enter time, or 404 if
     * none matches.
     */
    @Override
    public ObjectResponse<OrderInfo> findByOrderInfo(OrderInfo orderInfo) {
        OrderInfo orderInfoRet = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
        if (orderInfoRet != null) {
            return ObjectResponse.success(orderInfoRet);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Counts enter records for comma-separated park codes with time, plate, type and reliability
     * filters. Unlike getEnterCarList, the id string from ParkDao is passed without cutting a
     * trailing comma.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.countEnterCarList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<Map<String, Object>> countEnterCarList(OrderQueryRequest orderQueryRequest) {
        try {
            String parkCode = orderQueryRequest.getParkCode();
            String plateNumber = orderQueryRequest.getPlateNumber();
            Date startTime = orderQueryRequest.getStartTime();
            Date endTime = orderQueryRequest.getEndTime();
            Integer reliability = orderQueryRequest.getReliability();
            List<Integer> type = orderQueryRequest.getTypes();
            String[] split = parkCode.split(",");
            String parkid = parkDao.selectByCodes(split);
            if (StringUtils.isNotEmpty(plateNumber)) {
                plateNumber = plateNumber.toUpperCase();
            }
            int count = orderInfoDao.countEnterRecords(parkid, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000, plateNumber, type, reliability);
            HashMap<String, Object> map = new HashMap<>();
            map.put("count", count);
            return ObjectResponse.success(map);
        } catch (Exception e) {
            log.error("[车场管家获取入场车辆总条数接口]处理失败: {}. orderQueryRequest[{}]", e.getMessage(), orderQueryRequest, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Returns one page of enter records as EnterCarDto. Park codes become an id string, and
     * PageHelper pages the enter-record query. Each record gets the park name, enter image URL and
     * gate, parking time, made-plate reliability and, for parks with an open recovery config, its
     * tag ids. An empty page gives 404 and any exception gives ERROR.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.getEnterCarList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<EnterCarDto>> getEnterCarList(OrderQueryRequest orderQueryRequest) {
        try {
            String parkCode = orderQueryRequest.getParkCode();
            String plateNumber = orderQueryRequest.getPlateNumber();
            Date startTime = orderQueryRequest.getStartTime();
            Date endTime = orderQueryRequest.getEndTime();
            Integer reliability = orderQueryRequest.getReliability();
            List<Integer> type = orderQueryRequest.getTypes();
            List<Integer> tagIds = orderQueryRequest.getTagIds();
            String[] split = parkCode.split(",");
            String parkid = parkDao.selectByCodes(split);
            // A trailing comma from ParkDao is cut, so "3,7," becomes "3,7" before it goes to the
            // DAO.
            if (parkid.endsWith(",")) {
                parkid = parkid.substring(0, parkid.length() - 1);
            }
            log.info("getEnterCarList  ==> {} {} {} {} {} {}", parkid, startTime, plateNumber, type, reliability, tagIds);
            // PageHelper pages the next MyBatis query on this thread, which must be
            // selectEnterRecords. Adding a query between startPage and that call would page the
            // wrong statement.
            PageHelper.startPage(orderQueryRequest.getPageNo(), orderQueryRequest.getPageSize());
            if (StringUtils.isNotEmpty(plateNumber)) {
                plateNumber = plateNumber.toUpperCase();
            }
            List<OrderInfo> records = orderInfoDao.selectEnterRecords(parkid, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000, plateNumber, type, reliability, tagIds, orderQueryRequest.getChannelCodes());
            if (CollectionUtils.isEmpty(records)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
            }
            List<EnterCarDto> enterCarDtos = Lists.newArrayList();
            Long currentDate = System.currentTimeMillis() / 1000;
            // 先取出订单涉及的车场，然后批量查询这些车场的回收站配置信息
            List<Long> parkIds = records.stream().map(OrderInfo::getParkId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
            List<ParkRecovery> recoveryByParkIds = this.parkRecoveryService.getOpenParkRecoveryByParkIds(parkIds);
            Set<Long> recoveryParkIds = new HashSet<>();
            if (!CollectionUtils.isEmpty(recoveryByParkIds)) {
                recoveryParkIds.addAll(recoveryByParkIds.stream().map(ParkRecovery::getParkId).filter(Objects::nonNull).collect(Collectors.toSet()));
            }
            records.forEach(orderInfo -> {
                EnterCarDto enterCarDto = new EnterCarDto();
                enterCarDto.setId(orderInfo.getId());
                enterCarDto.setEnterTime(new Date(orderInfo.getEnterTime() * 1000));
                enterCarDto.setPlateNumber(orderInfo.getPlateNum());
                enterCarDto.setType(orderInfo.getType());
                enterCarDto.setOrderNum(orderInfo.getOrderNum());
                // Every record on the page is measured against the single currentDate taken before
                // the loop, in seconds.
                long parkTime = currentDate - orderInfo.getEnterTime();
                enterCarDto.setParkTime(parkTime);
                Park park = parkService.findByParkId(orderInfo.getParkId()).getData();
                enterCarDto.setParkName(park.getParkName());
                enterCarDto.setNoneEnterFlag(orderInfo.getNoneEnterFlag());
                OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
                if (carInfo != null) {
                    enterCarDto.setImgUrl(ossService.getImageUrl(carInfo.getEnterImage()));
                    enterCarDto.setEnterName(carInfo.getEnterNo());
                }
                // Under a minute the text is the raw seconds with the 秒 suffix; for example 45
                // gives "45秒". From 60 up, for example 3700, DateTools.secondToSecondsTime formats
                // it.
                if (parkTime >= 60) {
                    enterCarDto.setParkTimeStr(DateTools.secondToSecondsTime((int) parkTime));
                } else {
                    enterCarDto.setParkTimeStr(parkTime + "秒");
                }
                enterCarDto.setCarType(orderInfo.getCarType());
                // If the order has a made-plate number, the record gets reliability 1. Otherwise
                // reliability is left unset.
                String s = orderInfoDao.selectMadeNum(orderInfo.getOrderNum());
                if (!Objects.isNull(s)) {
                    enterCarDto.setReliability(1);
                }
                enterCarDto.setHasSon(orderInfo.getHasSon());
                // Tags are read with 0 as the second argument, and only for parks that have an
                // open recovery config.
                if (recoveryParkIds.contains(orderInfo.getParkId())) {
                    List<OrderTags> orderTags = orderTagsService.getListByOrderNum(orderInfo.getOrderNum(), 0);
                    if (!CollectionUtils.isEmpty(orderTags)) {
                        enterCarDto.setOrderTag(orderTags.stream().map(OrderTags::getTagId).filter(Objects::nonNull).collect(Collectors.toList()));
                    }
                }
                enterCarDtos.add(enterCarDto);
            });
            return ObjectResponse.success(enterCarDtos);
        } catch (Exception e) {
            log.error("[车场管家获取入场车辆接口]处理失败: {}. orderQueryRequest[{}]", e.getMessage(), orderQueryRequest, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Builds the detail for one order id. parkCode appears only in the failure log. A missing
     * order or car-info row throws inside the try and comes back as ERROR.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.getEnterCarDetail", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<EnterCarDto> getEnterCarDetail(String parkCode, Long recordId) {
        try {
            OrderInfo orderInfo = orderInfoDao.selectById(recordId);
            OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
            Long currentDate = System.currentTimeMillis() / 1000;
            EnterCarDto enterCarDto = new EnterCarDto();
            enterCarDto.setId(orderInfo.getId());
            enterCarDto.setRegionId(orderInfo.getRegionId());
            enterCarDto.setEnterTime(new Date(orderInfo.getEnterTime() * 1000));
            enterCarDto.setPlateNumber(orderInfo.getPlateNum());
            enterCarDto.setType(orderInfo.getType());
            enterCarDto.setCarType(orderInfo.getCarType());
            long parkTime = currentDate - orderInfo.getEnterTime();
            enterCarDto.setParkTime(parkTime);
            enterCarDto.setImgUrl(ossService.getImageUrl(carInfo.getEnterImage()));
            enterCarDto.setEnterName(carInfo.getEnterNo());
            enterCarDto.setParkTimeStr(DateTools.secondToSecondsTime((int) parkTime));
            enterCarDto.setHasSon(orderInfo.getHasSon());
            enterCarDto.setRemark(carInfo.getRemark());
            enterCarDto.setEnterWay(carInfo.getEnterWay());
            enterCarDto.setEnterOperAccount(carInfo.getEnterOperAccount());
            enterCarDto.setEnterTerminal(carInfo.getEnterTerminal());
            return ObjectResponse.success(enterCarDto);
        } catch (Exception e) {
            log.error("[车场管家获取入场车辆详情接口]处理失败: {}. parkCode[{}], recordId[{}]", e.getMessage(), parkCode, recordId, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Returns one page of exit records. The park scope is the request's parkId when set, otherwise
     * the ids behind the park codes. A card-owner filter adds the owner's month-plate plates and
     * the plates under the owner's month infos, and that plate list goes to selectExitRecords.
     * Each record gets park name, times, prices, images and, for recovery parks, tags.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.getExitCarList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<ExitCarDto>> getExitCarList(OrderQueryRequest orderQueryRequest) {
        try {
            String parkCodes = orderQueryRequest.getParkCode();
            String plateNumber = orderQueryRequest.getPlateNumber();
            Date startTime = orderQueryRequest.getStartTime();
            Date endTime = orderQueryRequest.getEndTime();
            List<Integer> type = orderQueryRequest.getTypes();
            Date enterStartTime = orderQueryRequest.getEnterStartTime();
            Date enterEndTime = orderQueryRequest.getEnterEndTime();
            String[] split = parkCodes.split(",");
            List<Integer> tagIds = orderQueryRequest.getTagIds();
            String cardOwner = orderQueryRequest.getCardOwner();
            List<String> plateNums = new ArrayList<>();
            // An explicit parkId wins over the park codes, and then ParkDao is not consulted.
            String parkid = orderQueryRequest.getParkId() == null ? null : orderQueryRequest.getParkId().toString();
            if (parkid == null) {
                parkid = parkDao.selectByCodes(split);
                if (parkid.endsWith(",")) {
                    parkid = parkid.substring(0, parkid.length() - 1);
                }
            }
            if (StringUtils.isNotBlank(cardOwner)) {
                //查出该车主名下月卡关联的车牌号
                Long parkId = NumberUtils.parseLong(parkid.split(",")[0]);
                List<MonthPlate> monthPlates = monthPlateDao.selectByParkIdAndOwner(parkId, cardOwner);
                if (CollectionUtils.isNotEmpty(monthPlates)) {
                    plateNums.addAll(monthPlates.stream().map(MonthPlate::getPlateNum).collect(Collectors.toList()));
                }
                List<MonthInfo> monthInfos = monthInfoDao.selectByParkIdAndOwner(parkId, cardOwner);
                if (CollectionUtils.isNotEmpty(monthInfos)) {
                    List<MonthPlate> monthPlateList = monthPlateDao.selectByMonthIds(monthInfos.stream().map(MonthInfo::getId).collect(Collectors.toList()));
                    if (CollectionUtils.isNotEmpty(monthPlateList)) {
                        plateNums.addAll(monthPlateList.stream().map(MonthPlate::getPlateNum).collect(Collectors.toList()));
                    }
                }
            }
            // Placed after the owner lookups, so PageHelper pages selectExitRecords and not the
            // month-plate queries.
            PageHelper.startPage(orderQueryRequest.getPageNo(), orderQueryRequest.getPageSize());
            List<OrderInfo> records = orderInfoDao.selectExitRecords(parkid, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000, plateNumber, type,
                    Objects.isNull(enterStartTime) ? null : enterStartTime.getTime() / 1000,
                    Objects.isNull(enterEndTime) ? null : enterEndTime.getTime() / 1000,
                    orderQueryRequest.getNoplateFee(), orderQueryRequest.getOrderNum(), tagIds,
                    orderQueryRequest.getFreeFlag(), orderQueryRequest.getChannelCodes(), plateNums);
            if (CollectionUtils.isEmpty(records)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
            }
            List<ExitCarDto> exitCarDtos = Lists.newArrayList();
            // 先取出订单涉及的车场，然后批量查询这些车场的回收站配置信息
            List<Long> parkIds = records.stream().map(OrderInfo::getParkId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
            List<ParkRecovery> parkRecoveryByParkIds = this.parkRecoveryService.getOpenParkRecoveryByParkIds(parkIds);
            Set<Long> recoveryParkIds = new HashSet<>();
            if (!CollectionUtils.isEmpty(parkRecoveryByParkIds)) {
                recoveryParkIds.addAll(parkRecoveryByParkIds.stream().map(ParkRecovery::getParkId).filter(Objects::nonNull).collect(Collectors.toSet()));
            }
            records.forEach(orderInfo -> {
                Park park = parkService.findByParkId(orderInfo.getParkId()).getData();
                ExitCarDto exitCarDto = new ExitCarDto();
                exitCarDto.setId(orderInfo.getId());
                if (orderInfo.getEnterTime() != null) {
                    exitCarDto.setEnterTime(new Date(orderInfo.getEnterTime() * 1000));
                }
                if (orderInfo.getExitTime() != null) {
                    exitCarDto.setExitTime(new Date(orderInfo.getExitTime() * 1000));
                    // A negative duration is clamped to 0; for example entering at 2000 s and
                    // leaving at 1990 s shows 0. The duration is set only when an exit time
                    // exists.
                    long parktime = orderInfo.getExitTime() - orderInfo.getEnterTime();
                    parktime = parktime < 0 ? 0 : parktime;
                    exitCarDto.setParkTime(parktime);
                    exitCarDto.setParkTimeStr(DateTools.secondToSecondsTime((int) parktime));
                }
                exitCarDto.setPlateNumber(orderInfo.getPlateNum());
                exitCarDto.setType(orderInfo.getType());
                exitCarDto.setPaidPrice(orderInfo.getPaidPrice());
                exitCarDto.setOperAccouont(orderInfo.getOperAccount());
                exitCarDto.setParkName(park.getParkName());
                exitCarDto.setTotalPrice(orderInfo.getTotalPrice());
                exitCarDto.setDiscountPrice(orderInfo.getDiscountPrice());
                exitCarDto.setOrderNo(orderInfo.getOrderNum());
                exitCarDto.setHasSon(orderInfo.getHasSon());
                exitCarDto.setNoneEnterFlag(orderInfo.getNoneEnterFlag());
                OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
                if (carInfo != null) {
                    if (StringUtils.isNotBlank(carInfo.getEnterImage())) {
                        exitCarDto.setEnterImg(ossService.getImageUrl(carInfo.getEnterImage()));
                    }
                    exitCarDto.setEnterName(carInfo.getEnterNo());
                    if (StringUtils.isNotBlank(carInfo.getExitImage())) {
                        exitCarDto.setExitImg(ossService.getImageUrl(carInfo.getExitImage()));
                    }
                }
                if (recoveryParkIds.contains(orderInfo.getParkId())) {
                    List<OrderTags> orderTags = orderTagsService.getListByOrderNum(orderInfo.getOrderNum(), 0);
                    if (!CollectionUtils.isEmpty(orderTags)) {
                        exitCarDto.setOrderTag(orderTags.stream().map(OrderTags::getTagId).filter(Objects::nonNull).collect(Collectors.toList()));
                    }
                }
                exitCarDtos.add(exitCarDto);
            });
            return ObjectResponse.success(exitCarDtos);
        } catch (Exception e) {
            log.error("[车场管家获取离场车辆接口]处理失败: {}. orderQueryRequest[{}]", e.getMessage(), orderQueryRequest, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Returns enter and exit times with durations for the given park ids over a chosen window. day
     * 2 takes the day list from getDaysMultiformat(1, 1), and day 7 or 30 from
     * getDaysMultiformat(day, 1). The window runs from 00:00:00 of the first listed day to
     * 23:59:59 of the last. Any other day value uses the month in pointMonth. day must not be
     * null.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.countParkingTime", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<ExitCarDto>> countParkingTime(String parkIds, Integer day, String pointMonth) {
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date startTime; // 开始时间
            Date endTime; // 结束时间
            // Each day list is a list of date strings that are combined with a time, so they must
            // follow the yyyy/MM/dd part of the pattern above.
            if (day == 2) {
                List<String> list = DateRangeUtils.getDaysMultiformat(1, 1);
                startTime = sf.parse(list.get(0) + " 00:00:00");
                endTime = sf.parse(list.get(list.size() - 1) + " 23:59:59");
            } else if (day == 7 || day == 30) {
                List<String> list = DateRangeUtils.getDaysMultiformat(day, 1);
                startTime = sf.parse(list.get(0) + " 00:00:00");
                endTime = sf.parse(list.get(list.size() - 1) + " 23:59:59");
            } else {
                // pointMonth plus "/01 00:00:00" must fit "yyyy/MM/dd HH:mm:ss", so pointMonth has
                // to be year and month with a slash. DateUtil.endOfMonth gives the last moment of
                // that month.
                startTime = sf.parse(pointMonth + "/01 00:00:00");
                endTime = DateUtil.endOfMonth(startTime);
            }
            List<OrderInfo> records = orderInfoDao.countParkingTime(parkIds, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000);
            if (CollectionUtils.isEmpty(records)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
            }
            List<ExitCarDto> exitCarDtos = Lists.newArrayList();
            records.forEach(orderInfo -> {
                ExitCarDto exitCarDto = new ExitCarDto();
                if (orderInfo.getEnterTime() != null) {
                    exitCarDto.setEnterTime(new Date(orderInfo.getEnterTime() * 1000));
                }
                if (orderInfo.getExitTime() != null) {
                    exitCarDto.setExitTime(new Date(orderInfo.getExitTime() * 1000));
                }
                // Durations below 0 are reported as 0. This line reads both times without a null
                // check.
                long parktime = orderInfo.getExitTime() - orderInfo.getEnterTime();
                exitCarDto.setParkTime(parktime < 0 ? 0 : parktime);
                exitCarDtos.add(exitCarDto);
            });
            return ObjectResponse.success(exitCarDtos);
        } catch (Exception e) {
            log.error("[车主端小程序-停车时长统计]处理失败: {}. parkIds[{}], day[{}], pointMonth[{}]", e.getMessage(), parkIds, day, pointMonth, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Builds the detail for one exit record. Both the order and its car-info row must exist, and
     * so must both times; a null throws inside the try and gives ERROR.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.getExitCarDetail", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<ExitCarDto> getExitCarDetail(String parkCode, Long recordId) {
        try {
            OrderInfo orderInfo = orderInfoDao.selectById(recordId);
            OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
            ExitCarDto exitCarDto = new ExitCarDto();
            // The DTO's id and order number come from the car-info row, not from the order row.
            exitCarDto.setId(carInfo.getId());
            exitCarDto.setOrderNo(carInfo.getOrderNum());
            exitCarDto.setEnterTime(new Date(orderInfo.getEnterTime() * 1000));
            exitCarDto.setExitTime(new Date(orderInfo.getExitTime() * 1000));
            long time = orderInfo.getExitTime() - orderInfo.getEnterTime();
            time = time < 0 ? 0 : time;
            exitCarDto.setParkTime(time);
            exitCarDto.setParkTimeStr(DateTools.secondToSecondsTime((int) time));
            exitCarDto.setPlateNumber(orderInfo.getPlateNum());
            exitCarDto.setType(orderInfo.getType());
            exitCarDto.setCarType(orderInfo.getCarType());
            exitCarDto.setTotalPrice(orderInfo.getTotalPrice());
            exitCarDto.setPaidPrice(orderInfo.getPaidPrice());
            exitCarDto.setDiscountPrice(orderInfo.getDiscountPrice());
            exitCarDto.setEnterImg(ossService.getImageUrl(carInfo.getEnterImage()));
            exitCarDto.setExitImg(ossService.getImageUrl(carInfo.getExitImage()));
            exitCarDto.setEnterName(carInfo.getEnterNo());
            exitCarDto.setOddStatus(orderInfo.getOddStatus());
            exitCarDto.setExitName(carInfo.getExitNo());
            exitCarDto.setHasSon(orderInfo.getHasSon());
            exitCarDto.setExitWay(carInfo.getExitWay());
            exitCarDto.setEnterWay(carInfo.getEnterWay());
            exitCarDto.setExitOperAccount(carInfo.getExitOperAccount());
            exitCarDto.setEnterOperAccount(carInfo.getEnterOperAccount());
            exitCarDto.setExitTerminal(carInfo.getExitTerminal());
            exitCarDto.setEnterTerminal(carInfo.getEnterTerminal());
            exitCarDto.setNoneEnterFlag(orderInfo.getNoneEnterFlag());
            exitCarDto.setEnterRemark(carInfo.getRemark());
            exitCarDto.setExitRemark(carInfo.getExitRemark());
            return ObjectResponse.success(exitCarDto);
        } catch (Exception e) {
            log.error("[车场管家获取离场车辆详情接口]处理失败: {}. parkCode[{}], recordId[{}]", e.getMessage(), parkCode, recordId, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Inserts through insertWithPlateNum2 and pushes MQ events by service status. Status 1 pushes
     * an enter event; 2 or 4 push enter and then exit, with 5000 as the second argument. Any other
     * or null status pushes nothing.
     */
    @Override
    public ObjectResponse addOrderInfo(OrderInfo orderInfo) {
        orderInfoDao.insertWithPlateNum2(orderInfo);
        if (orderInfo.getServiceStatus() != null && orderInfo.getServiceStatus() == 1) {
            // 推送进场
            pushService.pushOrderEnter(orderInfo);
        }
        if (orderInfo.getServiceStatus() != null && (orderInfo.getServiceStatus() == 2 || orderInfo.getServiceStatus() == 4)) {
            // 推送进场和出场
            pushService.pushOrderEnter(orderInfo);
            pushService.pushOrderExit(orderInfo, 5000);
        }
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse updateOrderInfo(OrderInfo orderInfo) {
        orderInfoDao.updateByOrderNum(orderInfo);
        return ObjectResponse.success();
    }

    /**
     * Updates the order by number, then looks for another status-1 order of the same plate and
     * park. An exit push follows when rows changed and the status is 2 or 4. When no current row
     * was hit and a create time is given, the history tables from 90 days back are tried in turn
     * until one updates.
     */
    @Override
    public ObjectResponse<Integer> updateOrderWithPush(OrderInfo orderInfo) {
        int result = orderInfoDao.updateByOrderNum(orderInfo);
        OrderInfo para = new OrderInfo();
        para.setParkId(orderInfo.getParkId());
        para.setPlateNum(orderInfo.getPlateNum());
        para.setServiceStatus(1);
        OrderInfo orderInfo1 = orderInfoDao.selectLimitOneNotOrderByEnterDesc(para, orderInfo.getOrderNum());
        // The other order is closed with status 3 only if it entered earlier. For example, other
        // at 1000 s and this at 2000 s closes the other; other at 3000 s keeps it.
        if (orderInfo1 != null && orderInfo1.getEnterTime() < NumberUtils.toPrimitive(orderInfo.getEnterTime())) {
            log.info("有其他在场订单, 删除订单{}", orderInfo1);
            orderInfo1.setServiceStatus(3);
            orderInfoDao.updateByOrderNum(orderInfo1);
        }
        if (result > 0 && orderInfo.getServiceStatus() != null && (orderInfo.getServiceStatus() == 2 || orderInfo.getServiceStatus() == 4)) {
            pushService.pushOrderExit(orderInfo);
        }
        // The result becomes the row count of the first history table that matched. If none
        // matches it stays 0, and the response is still a success.
        if (result == 0 && orderInfo.getCreateTime() != null) {
            // 此时可能命中历史订单，修改历史订单表
            log.info("更新订单历史表, {}", orderInfo);
            Date startDate = DateUtil.offsetDay(DateUtil.date(), -90);
            List<String> yearQuarterRangeTableName = DateRangeUtils.getYearQuarterRangeTableName(startDate);
            for (String tableName : yearQuarterRangeTableName) {
                int n = orderInfoDao.updateHistoryTable(tableName, orderInfo);
                if (n > 0) {
                    result = n;
                    break;
                }
            }
        }
        return ObjectResponse.success(result);
    }

    /**
     * Quotes the fee for an order on a given channel. If a third-party fee URL is set up for the
     * park, it is asked first, using the enter time, now as exit time and their difference as
     * parking time. Any answer except code 3001 is returned as it is, and 3001 falls through to
     * the local P2C calculation. A ResponseBodyException keeps its own code; other exceptions give
     * 500 with the message.
     */
    @Override
    public ObjectResponse<QueryOrderFeeResponse> p2cQueryFee(OrderInfo orderInfo, ParkConfig parkConfig, String channelId) {
        Park park = parkService.findByParkId(orderInfo.getParkId()).getData();
        QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
        queryOrderFeeRequest.setOrderNum(orderInfo.getOrderNum());
        queryOrderFeeRequest.setParkCode(park.getParkCode());
        queryOrderFeeRequest.setPlateNum(orderInfo.getPlateNum());
        queryOrderFeeRequest.setChannelId(channelId);
        queryOrderFeeRequest.setExitTime(orderInfo.getExitTime());
        ThirdInfo payUrlThirdInfo = null;
        try {
            // A failure to read the third-party config is only logged. payUrlThirdInfo then stays
            // null and the local calculation is used.
            payUrlThirdInfo = thirdInfoService.getThirdFeeUrl(parkConfig.getParkId());
        } catch (Exception e) {
            log.error("三方请求支付处理失败: {}. orderInfo[{}], parkConfig[{}], channelId[{}]", e.getMessage(), orderInfo, parkConfig, channelId, e);
        }
        try {
            if (Objects.nonNull(payUrlThirdInfo)) {
                OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
                ThirdFeeRequest thirdFeeRequest = new ThirdFeeRequest();
                thirdFeeRequest.setCarType(orderInfo.getCarType());
                thirdFeeRequest.setChannelCode(channelId);
                thirdFeeRequest.setEnterTime(orderInfo.getEnterTime());
                thirdFeeRequest.setExitTime(DateTools.unixTimestamp());
                thirdFeeRequest.setOrderNum(orderInfo.getOrderNum());
                thirdFeeRequest.setParkCode(park.getParkCode());
                // Parking time is now minus the enter time in seconds; for example entering 7200 s
                // ago gives 7200. Math.toIntExact throws ArithmeticException past the int range,
                // and the generic catch turns that into 500.
                thirdFeeRequest.setParkTime(Math.toIntExact(thirdFeeRequest.getExitTime() - orderInfo.getEnterTime()));
                thirdFeeRequest.setPlateNum(orderInfo.getPlateNum());
                // The order's car-info row must exist here, because the plate colour is read from
                // it.
                thirdFeeRequest.setPlateColor(carInfo.getPlateColor());
                thirdFeeRequest.setParkId(parkConfig.getParkId());
                ObjectResponse<QueryOrderFeeResponse> response = queryThirdFeeService.getThirdFeeFromUrl(payUrlThirdInfo, thirdFeeRequest);
                // 3001 is the only third-party code that leads to the local calculation. Success
                // and every other failure code go back to the caller.
                if (!"3001".equals(response.getCode())) {
                    return response;
                }
            }
            return p2cQueryFeeService.queryFee(queryOrderFeeRequest, orderInfo, park, parkConfig);
        } catch (ResponseBodyException re) {
            log.warn("处理失败: {}:{}. orderInfo[{}], parkConfig[{}], channelId[{}]", re.getErrCode(), re.getMessage(), orderInfo, parkConfig, channelId, re);
            return ObjectResponse.failed(re.getErrCode(), re.getMessage());
        } catch (Exception e) {
            log.error("处理失败: {}. orderInfo[{}], parkConfig[{}], channelId[{}]", e.getMessage(), orderInfo, parkConfig, channelId, e);
            return ObjectResponse.failed("500", CodeConstants.getName("500") + e.getMessage());
        }
    }

    /**
     * Quotes the fee with the local P2C calculation only. No channel or exit time is set on the
     * request.
     */
    @Override
    public ObjectResponse<QueryOrderFeeResponse> p2cQueryFee(OrderInfo orderInfo, ParkConfig parkConfig) {
        Park park = parkService.findByParkId(orderInfo.getParkId()).getData();
        QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
        queryOrderFeeRequest.setOrderNum(orderInfo.getOrderNum());
        queryOrderFeeRequest.setParkCode(park.getParkCode());
        queryOrderFeeRequest.setPlateNum(orderInfo.getPlateNum());
        try {
            return p2cQueryFeeService.queryFee(queryOrderFeeRequest, orderInfo, park, parkConfig);
        } catch (ResponseBodyException re) {
            log.warn("处理失败: {}:{}. orderInfo[{}], parkConfig[{}]", re.getErrCode(), re.getMessage(), orderInfo, parkConfig, re);
            return ObjectResponse.failed(re.getErrCode(), re.getMessage());
        } catch (Exception e) {
            log.error("处理失败: {}. orderInfo[{}], parkConfig[{}]", e.getMessage(), orderInfo, parkConfig, e);
            return ObjectResponse.failed("500", CodeConstants.getName("500") + e.getMessage());
        }
    }

    /**
     * Quotes by order number and park code. With withNotPay true and exType 1, only arrears are
     * queried and returned. Otherwise the newest order with that number in the park is quoted, and
     * with withNotPay true the arrears are merged into the quote. The park code must resolve to a
     * park.
     */
    @Override
    public ObjectResponse<QueryOrderFeeResponse> p2cQueryFee(QueryOrderFeeRequest queryOrderFeeRequest) {
        String orderNum = queryOrderFeeRequest.getOrderNum();
        if (StringUtils.isBlank(orderNum)) {
            return ObjectResponse.failed("400", "订单号不能为空");
        }
        String parkCode = queryOrderFeeRequest.getParkCode();
        Park park = parkService.findByParkCode(parkCode).getData();
        ParkConfig parkConfig = parkService.getParkConfig(park.getId()).getData();
        // 只查询欠费记录
        if (Boolean.TRUE.equals(queryOrderFeeRequest.getWithNotPay())
                && Integer.valueOf(1).equals(queryOrderFeeRequest.getExType())) {
            // Arrears-only mode skips the order lookup altogether, and an empty result gives 404.
            QueryOrderFeeResponse queryOrderFeeResponse = queryOrderFeeService.queryNotPay(queryOrderFeeRequest,
                    queryOrderFeeRequest.getPlateNum(), parkConfig, null, park.getParkName());
            if (queryOrderFeeResponse == null) {
                return ObjectResponse.failed("404", "无欠费记录");
            }
            return ObjectResponse.success(queryOrderFeeResponse);
        }
        // The number is searched only within the resolved park. A missing order gives 400.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setParkId(park.getId());
        orderInfo.setOrderNum(orderNum);
        OrderInfo orderInfoRet = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
        if (orderInfoRet == null) {
            return ObjectResponse.failed("400", "订单号不存在");
        }
        // Status 2 or 3 means the car is treated as gone and is answered with 3004 without a
        // quote.
        if (orderInfoRet.getServiceStatus() != null
                && (orderInfoRet.getServiceStatus().equals(2) || orderInfoRet.getServiceStatus().equals(3))) {
            return ObjectResponse.failed("3004", "车辆已离场");
        }
        ObjectResponse<QueryOrderFeeResponse> objectResponse = executeQueryFee(queryOrderFeeRequest, park, orderInfoRet, parkConfig);
        // Without withNotPay the quote is returned as it is, failures included.
        if (!Boolean.TRUE.equals(queryOrderFeeRequest.getWithNotPay())) {
            return objectResponse;
        }
        // 合并欠费记录
        QueryOrderFeeResponse queryOrderFeeResponse = queryOrderFeeService.queryNotPay(queryOrderFeeRequest,
                orderInfoRet.getPlateNum(), parkConfig, objectResponse.getData(), park.getParkName());
        // If merging gives nothing, the quote's code and message are returned without its data.
        if (queryOrderFeeResponse == null) {
            return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
        }
        return ObjectResponse.success(queryOrderFeeResponse);
    }

    /**
     * Same third-party-then-local flow as p2cQueryFee with a channel, but the channel comes from
     * the request, and the caller's request object itself goes to the local calculation, so fields
     * set on it upstream are kept.
     */
    private ObjectResponse<QueryOrderFeeResponse> executeQueryFee(QueryOrderFeeRequest queryOrderFeeRequest, Park park,
                                                                  OrderInfo orderInfoRet, ParkConfig parkConfig) {
        ThirdInfo payUrlThirdInfo = null;
        try {
            payUrlThirdInfo = thirdInfoService.getThirdFeeUrl(parkConfig.getParkId());
        } catch (Exception e) {
            log.error("三方请求支付处理失败: {}. orderInfo[{}], parkConfig[{}], channelId[{}]", e.getMessage(), orderInfoRet, parkConfig, queryOrderFeeRequest.getChannelId(), e);
        }
        try {
            if (Objects.nonNull(payUrlThirdInfo)) {
                OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfoRet.getOrderNum());
                ThirdFeeRequest thirdFeeRequest = new ThirdFeeRequest();
                thirdFeeRequest.setCarType(orderInfoRet.getCarType());
                thirdFeeRequest.setChannelCode(queryOrderFeeRequest.getChannelId());
                thirdFeeRequest.setEnterTime(orderInfoRet.getEnterTime());
                thirdFeeRequest.setExitTime(DateTools.unixTimestamp());
                thirdFeeRequest.setOrderNum(orderInfoRet.getOrderNum());
                thirdFeeRequest.setParkCode(park.getParkCode());
                thirdFeeRequest.setParkTime(Math.toIntExact(thirdFeeRequest.getExitTime() - orderInfoRet.getEnterTime()));
                thirdFeeRequest.setPlateNum(orderInfoRet.getPlateNum());
                thirdFeeRequest.setPlateColor(carInfo.getPlateColor());
                thirdFeeRequest.setParkId(parkConfig.getParkId());
                ObjectResponse<QueryOrderFeeResponse> response = queryThirdFeeService.getThirdFeeFromUrl(payUrlThirdInfo, thirdFeeRequest);
                if (!"3001".equals(response.getCode())) {
                    return response;
                }
            }
            return p2cQueryFeeService.queryFee(queryOrderFeeRequest, orderInfoRet, park, parkConfig);
        } catch (ResponseBodyException re) {
            log.error("处理失败: {}:{}. queryOrderFeeRequest[{}]", re.getErrCode(), re.getMessage(), queryOrderFeeRequest);
            return ObjectResponse.failed(re.getErrCode(), re.getMessage());
        } catch (Exception e) {
            log.error("处理失败: {}. queryOrderFeeRequest[{}]", e.getMessage(), queryOrderFeeRequest, e);
            return ObjectResponse.failed("500", CodeConstants.getName("500") + e.getMessage());
        }
    }

    /**
     * Looks up the newest order with that number in the park. It passes that order, possibly null,
     * with the request to the PNC fee service, and returns the service's response unchanged.
     */
    @Override
    public ObjectResponse<Void> pncQueryFee(QueryOrderFeeRequest queryOrderFeeRequest) {
        String orderNum = queryOrderFeeRequest.getOrderNum();
        String parkCode = queryOrderFeeRequest.getParkCode();
        Park park = parkService.findByParkCode(parkCode).getData();
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setParkId(park.getId());
        orderInfo.setOrderNum(orderNum);
        OrderInfo orderInfoRet = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
        return pncQueryFeeService.queryFee(queryOrderFeeRequest, orderInfoRet, park);
    }

    /**
     * Matches a plate to an in-park order by fuzzy rules set on the gate device. If the device
     * cannot be read the answer is 404; if fuzzy matching is off, nothing is matched. Type 0
     * matches on the plate without its first character, type 1 on level-1 variants from
     * FuzzyPlateTools, and type 2 on level 1 and then level 2. A match is checked against
     * fuzzyByPlateNums over the same patterns before it is accepted.
     */
    @Override
    public ObjectResponse<OrderInfo> fuzzyPlate(Long parkId, String inandoutCode, String plateNum) {
        // 参数校验
        if (StringUtils.isBlank(plateNum)) {
            return ObjectResponse.failed("404", "您的爱车不在场");
        }
        OrderInfo orderInfo = null;
        ObjectResponse<ParkInoutdevice> parkChannelResp = parkService.getInoutDeviceByCode(inandoutCode);
        if (!ObjectResponse.isSuccess(parkChannelResp)) {
            return ObjectResponse.failed("404");
        }
        ParkInoutdevice parkChannel = parkChannelResp.getData();
        // A null switch or type on the device is read as 0 through toPrimitive in this code's use,
        // so the device needs switch value 1 for any matching.
        int isOpenVaguetype = NumberUtils.toPrimitive(parkChannel.getIsOpenVaguetype());
        if (isOpenVaguetype == 1) {
            int vaguetype = NumberUtils.toPrimitive(parkChannel.getVaguetype());
            if (vaguetype == 0) {
                // For example, "X12345" is searched as "12345". The plate must be at least one
                // character long, which the blank check above ensures.
                String plateNumPart = plateNum.substring(1);
                orderInfo = orderInfoDao.fuzzyInParkPlate2(parkId, plateNumPart);
            } else if (vaguetype == 1) {
                orderInfo = fuzzyPlateNum(parkId, plateNum, 1);
            } else if (vaguetype == 2) {
                orderInfo = fuzzyPlateNum(parkId, plateNum, 1);
                if (orderInfo == null) {
                    orderInfo = fuzzyPlateNum(parkId, plateNum, 2);
                }
            }
            if (orderInfo != null) {
                // The pattern list comes from getFuzzyPlateNums with the same type, so the
                // cross-check looks at the same set of variants.
                OrderInfo orderInfoRet = orderInfoDao.fuzzyByPlateNums(parkId, getFuzzyPlateNums(vaguetype, plateNum));
                boolean queryHistory = false;
                if (orderInfoRet != null && orderInfo.getId().equals(orderInfoRet.getId())) {
                    queryHistory = true;
                }
                if (orderInfoRet == null && ((DateTools.unixTimestamp() - orderInfo.getEnterTime()) / 3600 / 24) > 30) {
                    queryHistory = true;
                }
                if (queryHistory) {
                    Date enterTime = new Date(orderInfo.getEnterTime() * 1000);
                    List<String> list = new ArrayList<>();
                    list.add(plateNum);
                    log.info("历史库查询结果: {}", orderInfoRet);
                }
                // A fuzzy match is dropped when the cross-check finds a different order that
                // entered at the same time or later. For example, a match at 1000 s against
                // another order at 1500 s is rejected; against one at 800 s it is kept.
                if (orderInfoRet != null && !orderInfo.getId().equals(orderInfoRet.getId()) && orderInfo.getEnterTime() <= orderInfoRet.getEnterTime()) {
                    log.info("模糊匹配失败, 模糊到的入场时间在完整车牌订单之前, 模糊匹配的订单[{}], 当前车牌[{}]", orderInfo, plateNum);
                    orderInfo = null;
                }
            }
        }
        if (orderInfo == null) {
            return ObjectResponse.failed("404", "您的爱车不在场");
        }
        return ObjectResponse.success(orderInfo);
    }

    /**
     * Drops the first character of the plate and asks for an in-park order matching the rest, with
     * 404 when none matches. plateNum must be non-null and non-empty.
     */
    public ObjectResponse<OrderInfo> fuzzyPlate(Long parkId, String plateNum) {
        String plateNumPart = plateNum.substring(1);
        OrderInfo orderInfo = orderInfoDao.fuzzyInParkPlate2(parkId, plateNumPart);
        if (orderInfo == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(orderInfo);
    }

    /**
     * Tries FuzzyPlateTools variants one query at a time with the given status. Type 0 uses level
     * 0, type 1 uses level 1, and type 2 uses level 1 and then level 2. Any other type leaves the
     * result null, which becomes not found.
     */
    @Override
    public ObjectResponse<OrderInfo> fuzzyOrderPlate(long parkId, String plateNum, int status, int vagueType) {
        OrderInfo orderInfo = null;
        if (vagueType == 0) {
            orderInfo = fuzzyPlateNum(parkId, plateNum, status, 0);
        } else if (vagueType == 1) {
            orderInfo = fuzzyPlateNum(parkId, plateNum, status, 1);
        } else if (vagueType == 2) {
            orderInfo = fuzzyPlateNum(parkId, plateNum, status, 1);
            if (orderInfo == null) {
                orderInfo = fuzzyPlateNum(parkId, plateNum, status, 2);
            }
        }
        return ObjectResponse.returnNotFoundIfNull(orderInfo);
    }

    /**
     * Mini-program order list for one user, filtered by plate and time in seconds. Type 1 uses
     * selectMpOrderListByPlateNum, type 2 the month-order query and type 3 selectMpOrderList. Any
     * other type leaves the list empty and gives 404. type must not be null.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.getMpOrderList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<OrderDto>> getMpOrderList(OrderQueryRequest orderQueryRequest) {
        // startPage is set before the branch, so it pages whichever DAO query the type selects.
        PageHelper.startPage(orderQueryRequest.getPageNo(), orderQueryRequest.getPageSize());
        List<OrderDto> orderDtos = Lists.newArrayList();
        String plateNum = orderQueryRequest.getPlateNumber();
        Date startTime = orderQueryRequest.getStartTime();
        Date endTime = orderQueryRequest.getEndTime();
        Integer type = orderQueryRequest.getType();
        Integer mpUserId = orderQueryRequest.getMpUserId();
        if (type == 1) {
            orderDtos = orderPayDao.selectMpOrderListByPlateNum(mpUserId, plateNum, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000);
        }
        if (type == 2) {
            orderDtos = monthOrderDao.selectMpOrderByPlateNum(mpUserId, plateNum, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000);
        }
        if (type == 3) {
            orderDtos = orderPayDao.selectMpOrderList(mpUserId, plateNum, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                    Objects.isNull(endTime) ? null : endTime.getTime() / 1000);
        }
        if (CollectionUtils.isEmpty(orderDtos)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(orderDtos);
    }

    /**
     * Totals from countMpOrderByPlateNum for the user and plate, with bounds in seconds and no
     * paging.
     */
    public ObjectResponse<OrderCountDto> countMpOrderList(OrderQueryRequest orderQueryRequest) {
        String plateNum = orderQueryRequest.getPlateNumber();
        Date startTime = orderQueryRequest.getStartTime();
        Date endTime = orderQueryRequest.getEndTime();
        Integer mpUserId = orderQueryRequest.getMpUserId();
        OrderCountDto orderCount = orderPayDao.countMpOrderByPlateNum(mpUserId, plateNum, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                Objects.isNull(endTime) ? null : endTime.getTime() / 1000);
        return ObjectResponse.success(orderCount);
    }

    /**
     * With no plates it returns 404 before startPage, so no paging is left pending on the thread
     * for a later query.
     */
    @DS_SLAVE
    public ObjectResponse<List<OrderDto>> getUserOrderList(OrderQueryRequest orderQueryRequest) {
        List<String> plateNums = orderQueryRequest.getPlateNumbers();
        if (CollectionUtils.isEmpty(plateNums)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        PageHelper.startPage(orderQueryRequest.getPageNo(), orderQueryRequest.getPageSize());
        Date startTime = orderQueryRequest.getStartTime();
        Date endTime = orderQueryRequest.getEndTime();
        List<OrderDto> orderDtos = orderPayDao.selectUserOrderList(plateNums, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                Objects.isNull(endTime) ? null : endTime.getTime() / 1000);
        if (CollectionUtils.isEmpty(orderDtos)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(orderDtos);
    }

    /**
     * With no plates it returns a zero count and a total of "0" without querying.
     */
    @DS_SLAVE
    public ObjectResponse<OrderCountDto> countUserOrderList(OrderQueryRequest orderQueryRequest) {
        OrderCountDto orderCount = new OrderCountDto();
        List<String> plateNums = orderQueryRequest.getPlateNumbers();
        if (CollectionUtils.isEmpty(plateNums)) {
            orderCount.setTotalNum(0);
            orderCount.setTotalPrice("0");
            return ObjectResponse.success(orderCount);
        }
        Date startTime = orderQueryRequest.getStartTime();
        Date endTime = orderQueryRequest.getEndTime();
        orderCount = orderPayDao.countUserOrderList(plateNums, Objects.isNull(startTime) ? null : startTime.getTime() / 1000,
                Objects.isNull(endTime) ? null : endTime.getTime() / 1000);
        return ObjectResponse.success(orderCount);
    }

    /**
     * Imports cars as currently in the park, in one transaction rolled back on any exception.
     * Status-1 orders of the park for any imported plate are closed first as duplicate entries,
     * together with their active sons. Then flag true adds plain orders, and false adds region
     * orders with sons.
     */
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse batchAddLiveCar(List<OrderAddRequest> result, Boolean flag, Park park, String userName,
                                          List<ParkRegion> parkRegions) {
        Long parkId = park.getId();
        // 把查询的现场车辆直接关闭
        List<String> plateNums = result.stream().map(OrderAddRequest::getPlateNum).filter(Objects::nonNull).collect(Collectors.toList());
        List<OrderInfo> liveOrders = getLiveOrderListsByPlateNums(plateNums, parkId);
        if (CollectionUtils.isNotEmpty(liveOrders) && CollectionUtils.isNotEmpty(liveOrders)) {
            List<OrderInfo> orderInfos = liveOrders.stream().map(order -> {
                OrderInfo update = new OrderInfo();
                update.setId(order.getId());
                update.setServiceStatus(4);
                update.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
                update.setOperAccount(userName);
                // Each closed order gets status 4, odd status 重复入场, the operator, and an exit time
                // equal to its enter time, so it shows zero parking time.
                update.setExitTime(order.getEnterTime());
                return update;
            }).collect(Collectors.toList());
            updateBatchById(orderInfos);
            List<String> orderNums = liveOrders.stream().map(OrderInfo::getOrderNum).collect(Collectors.toList());
            LambdaQueryWrapper<OrderSonInfo> orderSonQuery = Wrappers.lambdaQuery(OrderSonInfo.class);
            orderSonQuery.in(OrderInfo::getOrderNum, orderNums);
            orderSonQuery.eq(OrderInfo::getServiceStatus, 1);
            List<OrderSonInfo> sonInfos = orderSonInfoService.list(orderSonQuery);
            if (CollectionUtils.isNotEmpty(sonInfos)) {
                List<OrderSonInfo> updateOrderSons = sonInfos.stream().map(order -> {
                    OrderSonInfo update = new OrderSonInfo();
                    update.setId(order.getId());
                    update.setServiceStatus(4);
                    update.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
                    update.setOperAccount(userName);
                    update.setExitTime(order.getEnterTime());
                    return update;
                }).collect(Collectors.toList());
                orderSonInfoService.updateBatchById(updateOrderSons);
            }
        }
        // flag must not be null, because it is unboxed here.
        if (flag) {
            addNormalLiveOrder(result, parkId, userName);
            return ObjectResponse.success();
        }
        addMorelLiveOrder(result, parkId, userName, parkRegions);
        return ObjectResponse.success();
    }

    /**
     * Status-1 orders of the park whose plate is in the list, read through the slave source.
     */
    @DS_SLAVE
    public List<OrderInfo> getLiveOrderListsByPlateNums(List<String> plateNums, Long parkId) {
        return this.list(Wrappers.lambdaQuery(OrderInfo.class)
                .eq(OrderInfo::getParkId, parkId)
                .in(OrderInfo::getPlateNum, plateNums)
                .eq(OrderInfo::getServiceStatus, 1));
    }

    /**
     * Builds one order and one car-info row per request, with order numbers from the snowflake
     * generator, and saves them in two batches. Afterwards the park's free space is reset as a
     * whole, not changed car by car.
     */
    public void addNormalLiveOrder(List<OrderAddRequest> result, Long parkId, String userName) {
        List<OrderInfo> orderInfos = new ArrayList<>();
        List<OrderCarInfo> orderCarInfos = new ArrayList<>();
        for (OrderAddRequest request : result) {
            // plateNum2 is the plate without its first character; for example "X12345" becomes
            // "12345", and a null plate stays null.
            OrderInfo orderInfo = OrderInfo.builder()
                    .orderNum(idGenerator.nextIdAsString())
                    .parkId(parkId)
                    .plateNum(request.getPlateNum())
                    .plateNum2(StringUtils.substring(request.getPlateNum(), 1))
                    .type(request.getType())
                    .hasSon(0)
                    .enterTime(request.getEnterTime())
                    .serviceStatus(1)
                    .operAccount(userName)
                    .carType(request.getCarType())
                    .build();
            orderInfos.add(orderInfo);
            OrderCarInfo carInfo = new OrderCarInfo();
            carInfo.setOrderNum(orderInfo.getOrderNum());
            carInfo.setPlateColor(request.getPlateColor());
            carInfo.setEnterWay(4);
            carInfo.setEnterTerminal(6);
            carInfo.setEnterOperAccount(userName);
            orderCarInfos.add(carInfo);
        }
        // Orders are saved before car infos. Each car-info row already holds its order number, so
        // no id from the save is needed.
        this.saveBatch(orderInfos);
        orderCarInfoService.saveBatch(orderCarInfos);

        // The reset runs only after both batches are written, so the recount sees the new orders.
        updateParkFreeSpaceService.resetFreeSpace(parkId);
    }

    /**
     * Groups requests by plate. A plate with several requests is treated as present in both the
     * exit region (type 1) and the entry region (type 2), and gets one order with two sons. A
     * single request gets one order and, unless it is in the exit region, two sons. Everything is
     * gathered in lists and written once by saveAll.
     */
    public void addMorelLiveOrder(List<OrderAddRequest> result, Long parkId, String userName, List<ParkRegion> parkRegions) {
        // 先获取出入场区域(regionType) 1是出场区域 2是入场区域
        Long outRegionId = getRegionIdByType(parkRegions, 1);
        Long inRegionId = getRegionIdByType(parkRegions, 2);
        List<OrderInfo> orderInfos = new ArrayList<>();
        List<OrderCarInfo> orderCarInfos = new ArrayList<>();
        List<OrderSonInfo> outOrderSonInfos = new ArrayList<>();
        List<OrderSonCarInfo> outOrderSonCarInfos = new ArrayList<>();
        List<OrderSonInfo> innerOrderSonInfos = new ArrayList<>();
        List<OrderSonCarInfo> innerOrderSonCarInfos = new ArrayList<>();
        List<OrderTrack> tracks = new ArrayList<>();
        // groupingBy needs a non-null plate on every request, because a null key throws
        // NullPointerException.
        Map<String, List<OrderAddRequest>> map = result.stream()
                .collect(Collectors.groupingBy(OrderAddRequest::getPlateNum));
        for (Map.Entry<String, List<OrderAddRequest>> entry : map.entrySet()) {
            List<OrderAddRequest> requests = entry.getValue();
            if (requests.size() > 1) {
                // processMultipleRequests takes inRegionId before outRegionId, while
                // processSingleRequest takes them the other way round. Each call follows its own
                // method's order.
                processMultipleRequests(parkId, userName, inRegionId, outRegionId, orderInfos, orderCarInfos, outOrderSonInfos, outOrderSonCarInfos, innerOrderSonInfos, innerOrderSonCarInfos, tracks, entry);
            } else {
                processSingleRequest(parkId, userName, outRegionId, inRegionId, orderInfos, orderCarInfos, outOrderSonInfos,
                        outOrderSonCarInfos, innerOrderSonInfos, innerOrderSonCarInfos, tracks, requests.get(0));
            }
        }
        saveAll(orderInfos, orderCarInfos, outOrderSonInfos, outOrderSonCarInfos, innerOrderSonInfos, innerOrderSonCarInfos, tracks, parkId, parkRegions);
    }

    /**
     * Returns the id of the first region whose regionType equals type, or null if none. For
     * example, regions [(5, type 2), (9, type 1)] with type 1 give 9.
     */
    public Long getRegionIdByType(List<ParkRegion> parkRegions, int type) {
        return parkRegions.stream()
                .filter(region -> region.getRegionType() != null && region.getRegionType() == type)
                .map(ParkRegion::getId)
                .findFirst()
                .orElse(null);
    }

    /**
     * Handles a plate seen in several regions. The group needs one request in the exit region and
     * one in the entry region, found by region id. Optional.get throws NoSuchElementException if
     * either is missing, and that rolls back the import. Further requests for the plate are
     * ignored.
     */
    public void processMultipleRequests(Long parkId, String userName, Long inRegionId, Long outRegionId, List<OrderInfo> orderInfos,
                                        List<OrderCarInfo> orderCarInfos, List<OrderSonInfo> outOrderSonInfos, List<OrderSonCarInfo> outOrderSonCarInfos,
                                        List<OrderSonInfo> innerOrderSonInfos, List<OrderSonCarInfo> innerOrderSonCarInfos, List<OrderTrack> tracks, Map.Entry<String, List<OrderAddRequest>> entry) {
        List<OrderAddRequest> requests = entry.getValue();
        // Region ids are compared with equals on the request's region, so each request must have a
        // non-null region id.
        Optional<OrderAddRequest> first = requests.stream().filter(a -> a.getRegionId().equals(outRegionId)).findFirst();
        Optional<OrderAddRequest> second = requests.stream().filter(a -> a.getRegionId().equals(inRegionId)).findFirst();
        OrderAddRequest outRequest = first.get();
        OrderAddRequest inRequest = second.get();
        String plateNum = entry.getKey();
        // The exit-region request supplies the main order, whose region is the exit region. hasSon
        // 1 then marks that it has sons.
        OrderInfo orderInfo = createOrderInfo(parkId, userName, outRegionId, plateNum, outRequest);
        orderInfo.setHasSon(1); // 标记为有子订单
        orderInfos.add(orderInfo);
        orderCarInfos.add(createOrderCarInfo(orderInfo, outRequest, userName));
        // 处理出场OrderSon数据
        OrderSonInfo outSonInfo = new OrderSonInfo();
        outSonInfo.setOrderNum(orderInfo.getOrderNum());
        outSonInfo.setParkId(orderInfo.getParkId());
        outSonInfo.setPlateNum(plateNum);
        outSonInfo.setType(outRequest.getType());
        outSonInfo.setRegionId(outRegionId);
        outSonInfo.setHasSon(0);
        outSonInfo.setEnterTime(outRequest.getEnterTime());
        outSonInfo.setPlateNum2(StringUtils.substring(plateNum, 1));
        outSonInfo.setCarType(outRequest.getCarType());
        outSonInfo.setServiceStatus(2);
        outSonInfo.setOperAccount(userName);
        outOrderSonInfos.add(outSonInfo);
        outOrderSonCarInfos.add(createOrderSonCarInfo(orderInfo, outRequest, userName));
        // 处理入场OrderSon数据
        OrderSonInfo inSonInfo = new OrderSonInfo();
        // The exit son above has status 2 and the entry son status 1. Both keep hasSon 0, and each
        // takes its enter time and type from its own request.
        inSonInfo.setOrderNum(orderInfo.getOrderNum());
        inSonInfo.setParkId(orderInfo.getParkId());
        inSonInfo.setPlateNum(plateNum);
        inSonInfo.setType(inRequest.getType());
        inSonInfo.setRegionId(inRegionId);
        inSonInfo.setHasSon(0);
        inSonInfo.setEnterTime(inRequest.getEnterTime());
        inSonInfo.setPlateNum2(StringUtils.substring(plateNum, 1));
        inSonInfo.setCarType(inRequest.getCarType());
        inSonInfo.setServiceStatus(1);
        inSonInfo.setOperAccount(userName);
        innerOrderSonInfos.add(inSonInfo);
        innerOrderSonCarInfos.add(createOrderSonCarInfo(orderInfo, inRequest, userName));
        // 生成两条OrderTrack信息
        tracks.add(new OrderTrack().setRecordType(1).setParkId(orderInfo.getParkId())
                .setRegionId(inRequest.getRegionId()).setOrderNum(orderInfo.getOrderNum())
                .setPlateNum(orderInfo.getPlateNum()).setEnexTime(inRequest.getEnterTime())
                .setType(inRequest.getType()).setInoutEvent(4).setExTerminal(6));
        // A second track for the exit-region request, after the entry-region track, both with
        // record type 1, event 4 and terminal 6.
        tracks.add(new OrderTrack().setRecordType(1).setParkId(orderInfo.getParkId())
                .setRegionId(outRequest.getRegionId()).setOrderNum(orderInfo.getOrderNum())
                .setPlateNum(orderInfo.getPlateNum()).setEnexTime(outRequest.getEnterTime())
                .setType(outRequest.getType()).setInoutEvent(4).setExTerminal(6));
    }

    /**
     * The order takes the request's own region. outRegionId must not be null, since it is the
     * receiver of equals. A request in the exit region gets no sons, only the order, its car info
     * and one track.
     */
    public void processSingleRequest(Long parkId, String userName, Long outRegionId, Long inRegionId, List<OrderInfo> orderInfos,
                                     List<OrderCarInfo> orderCarInfos, List<OrderSonInfo> outOrderSonInfos,
                                     List<OrderSonCarInfo> outOrderSonCarInfos, List<OrderSonInfo> innerOrderSonInfos,
                                     List<OrderSonCarInfo> innerOrderSonCarInfos, List<OrderTrack> tracks, OrderAddRequest request) {
        OrderInfo orderInfo = createOrderInfo(parkId, userName, request.getRegionId(), request.getPlateNum(), request);
        orderInfos.add(orderInfo);
        orderCarInfos.add(createOrderCarInfo(orderInfo, request, userName));
        // 不在出场区域时，同时生成出场区域和入场区域的子订单
        if (!outRegionId.equals(request.getRegionId())) {
            // hasSon is set before createOrderSonInfo copies the order, so both sons copy hasSon 1
            // from it. The exit son is created with noneEnterFlag 1 and status 2. Both son
            // car-info rows are built from the same request.
            orderInfo.setHasSon(1);
            outOrderSonInfos.add(createOrderSonInfo(orderInfo, outRegionId, true, null));
            outOrderSonCarInfos.add(createOrderSonCarInfo(orderInfo, request, userName));
            innerOrderSonInfos.add(createOrderSonInfo(orderInfo, inRegionId, false, null));
            innerOrderSonCarInfos.add(createOrderSonCarInfo(orderInfo, request, userName));
        }
        // The track is built from the order, so it carries the request's region and enter time.
        tracks.add(createOrderTrack(orderInfo));
    }

    /**
     * Builds a new status-1 order without sons, with a fresh snowflake order number and plateNum2
     * set to the plate minus its first character.
     */
    private OrderInfo createOrderInfo(Long parkId, String userName, Long regionId, String plateNum, OrderAddRequest request) {
        return OrderInfo.builder()
                .orderNum(idGenerator.nextIdAsString())
                .parkId(parkId)
                .plateNum(plateNum)
                .plateNum2(StringUtils.substring(plateNum, 1))
                .type(request.getType())
                .carType(request.getCarType())
                .hasSon(0)
                .enterTime(request.getEnterTime())
                .serviceStatus(1)
                .regionId(regionId)
                .operAccount(userName)
                .build();
    }

    /**
     * Car-info row for an imported order: enter way 4, enter terminal 6 and the operator as the
     * enter operator, the same values addNormalLiveOrder uses.
     */
    private OrderCarInfo createOrderCarInfo(OrderInfo orderInfo, OrderAddRequest request, String userName) {
        OrderCarInfo carInfo = new OrderCarInfo();
        carInfo.setOrderNum(orderInfo.getOrderNum());
        carInfo.setPlateColor(request.getPlateColor());
        carInfo.setEnterWay(4);
        carInfo.setEnterTerminal(6);
        carInfo.setEnterOperAccount(userName);
        return carInfo;
    }

    /**
     * Copies matching properties from the order with Spring BeanUtils, such as order number, park,
     * plate, type, car type, enter time and status, then overrides the region. An exit-region son
     * gets noneEnterFlag 1 and status 2.
     */
    private OrderSonInfo createOrderSonInfo(OrderInfo orderInfo, Long regionId, boolean isOuterRegion, Long enterTime) {
        OrderSonInfo sonInfo = new OrderSonInfo();
        BeanUtils.copyProperties(orderInfo, sonInfo);
        // enterTime overrides the copied value only when non-null. Both callers in this code pass
        // null.
        if (Objects.nonNull(enterTime)) {
            sonInfo.setEnterTime(enterTime);
        }
        sonInfo.setRegionId(regionId);
        // An entry-region son keeps the status copied from the order, which is 1 for imported
        // orders.
        if (isOuterRegion) {
            sonInfo.setNoneEnterFlag(1);
            sonInfo.setServiceStatus(2);
        }
        return sonInfo;
    }

    /**
     * orderSonId is left unset here. saveOrderSonCarInfos fills it once the sons are saved and
     * have ids.
     */
    private OrderSonCarInfo createOrderSonCarInfo(OrderInfo orderInfo, OrderAddRequest request, String userName) {
        OrderSonCarInfo sonCarInfo = new OrderSonCarInfo();
        sonCarInfo.setOrderNum(orderInfo.getOrderNum());
        sonCarInfo.setPlateColor(request.getPlateColor());
        sonCarInfo.setEnterWay(4);
        sonCarInfo.setEnterTerminal(6);
        sonCarInfo.setEnterOperAccount(userName);
        return sonCarInfo;
    }

    /**
     * Track for a single imported order: record type 1, in/out event 4, terminal 6, with the
     * order's enter time as the event time.
     */
    private OrderTrack createOrderTrack(OrderInfo orderInfo) {
        return new OrderTrack().setRecordType(1).setParkId(orderInfo.getParkId())
                .setRegionId(orderInfo.getRegionId()).setOrderNum(orderInfo.getOrderNum())
                .setPlateNum(orderInfo.getPlateNum()).setEnexTime(orderInfo.getEnterTime())
                .setType(orderInfo.getType()).setInoutEvent(4).setExTerminal(6);
    }

    /**
     * Writes orders, car infos, exit sons, entry sons and tracks, and resets region free space.
     * Son car-info rows are saved only when their son batch save returns true, because they take
     * the son ids from the saved son objects. The free-space reset runs before the tracks are
     * saved.
     */
    public void saveAll(List<OrderInfo> orderInfos, List<OrderCarInfo> orderCarInfos,
                        List<OrderSonInfo> outOrderSonInfos, List<OrderSonCarInfo> outOrderSonCarInfos,
                        List<OrderSonInfo> innerOrderSonInfos, List<OrderSonCarInfo> innerOrderSonCarInfos,
                        List<OrderTrack> tracks, Long parkId, List<ParkRegion> parkRegions) {
        this.saveBatch(orderInfos);
        orderCarInfoService.saveBatch(orderCarInfos);
        // saveBatch is called even for an empty exit-son list. Its boolean result alone decides
        // whether the matching car-info rows are written.
        if (orderSonInfoService.saveBatch(outOrderSonInfos)) {
            saveOrderSonCarInfos(outOrderSonInfos, outOrderSonCarInfos);
        }
        if (orderSonInfoService.saveBatch(innerOrderSonInfos)) {
            saveOrderSonCarInfos(innerOrderSonInfos, innerOrderSonCarInfos);
        }
        // The region-level service is used here, while addNormalLiveOrder uses the park-level one.
        updateRegionFreeSpaceService.resetFreeSpace(parkId);
        if (CollectionUtils.isNotEmpty(tracks)) {
            orderTrackService.saveBatch(tracks);
        }
    }

    /**
     * Maps order number to son id, keeping the first on duplicates, and stamps each son car-info
     * row with the id of its order's son. For example, sons {A→11, B→12} give car infos for A and
     * B orderSonId 11 and 12, and a row with no son keeps null. Collectors.toMap rejects null
     * values, so every son must already have an id.
     */
    public void saveOrderSonCarInfos(List<OrderSonInfo> orderSonInfos, List<OrderSonCarInfo> orderSonCarInfos) {
        Map<String, Long> orderSonInfoMap = orderSonInfos.stream().collect(Collectors.toMap(OrderInfo::getOrderNum,
                OrderInfo::getId,
                (a, b) -> a));
        // peek is used for its side effect, and collect makes it run for every element before
        // batchSave.
        List<OrderSonCarInfo> collect = orderSonCarInfos.stream().peek(outOrderSonInfo -> {
            Long orderSonId = orderSonInfoMap.get(outOrderSonInfo.getOrderNum());
            if (Objects.nonNull(orderSonId)) {
                outOrderSonInfo.setOrderSonId(orderSonId);
            }
        }).collect(Collectors.toList());
        orderSonCarInfoDao.batchSave(collect);
    }

    /**
     * Looks for the local order number in the current table first, newest by enter time. Only then
     * does it try the history tables from 90 days back.
     */
    @Override
    public OrderInfo getByLocalOrderNumWithHistory(Long parkId, String localOrderNum) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setLocalOrderNum(localOrderNum);
        orderInfo.setParkId(parkId);
        OrderInfo existsOrder = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
        if (existsOrder != null) {
            return existsOrder;
        }
        // History search covers only the year-quarter tables reaching back 90 days, which is
        // shorter than the 365 days used by findWithHistoryByOrderNum.
        Date startDate = DateUtil.offsetDay(DateUtil.date(), -90);
        List<String> yearQuarterRangeTableName = DateRangeUtils.getYearQuarterRangeTableName(startDate);
        return orderInfoDao.selectByLocalOrderNumWithHistory(parkId, yearQuarterRangeTableName, localOrderNum);
    }

    @Override
    public Integer getChargeLiveCount(Long parkId) {
        return orderInfoDao.selectChargeLiveCount(parkId);
    }

    @Override
    public Integer getOilLiveCount(Long parkId) {
        return orderInfoDao.selectOilLiveCount(parkId);
    }

    /**
     * Type 1 returns the pay-order detail. Any other type reads a month-order detail, with 404
     * when it is absent. type must not be null.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.getMpOrderDetail", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse getMpOrderDetail(Integer type, Long id) {
        if (type == 1) {
            // The id must fit in an int, because Math.toIntExact throws ArithmeticException above
            // Integer.MAX_VALUE.
            return orderPayService.getOrderPayDetail(null, Math.toIntExact(id), null);
        }
        MonthOrderDto monthOrderDto = monthOrderDao.getMonthOrderDetail(id);
        if (Objects.isNull(monthOrderDto)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(monthOrderDto);
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderService.countEnterCar", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<Integer> countEnterCar(Long parkId) {
        Integer count = orderInfoDao.countEnterCar(parkId);
        return ObjectResponse.success(count);
    }

    /**
     * A single DAO call with every FuzzyPlateTools variant for the given level. Which match comes
     * back is decided by the DAO query.
     */
    private OrderInfo fuzzyPlateNum(Long parkId, String plateNum, int plot) {
        List<String> plates = FuzzyPlateTools.fuzzyCharacter(plateNum, plot);
        return orderInfoDao.fuzzyInParkPlate(parkId, plates);
    }

    /**
     * One query per variant in list order, and the first hit wins. An empty variant list gives
     * null.
     */
    private OrderInfo fuzzyPlateNum(long parkId, String plateNum, int status, int plot) {
        List<String> plates = FuzzyPlateTools.fuzzyCharacter(plateNum, plot);
        OrderInfo orderInfo = null;
        for (String plate: plates) {
            orderInfo = orderInfoDao.fuzzyOrderByPlate(parkId, plate, status);
            if (orderInfo != null) {
                break;
            }
        }
        return orderInfo;
    }

    /**
     * Builds the pattern list for a fuzzy type. Type 1 gives level-1 variants, type 2 appends
     * level-2 variants to the level-1 list, and other types give null.
     */
    private List<String> getFuzzyPlateNums(int vagueType, String plateNum) {
        if (vagueType == 0) {
            String plateNumPart = plateNum.substring(1);
            // Type 0 gives one pattern with the first character replaced by "_"; for example
            // "X12345" becomes "_12345".
            return Collections.singletonList("_" + plateNumPart);
        } else if (vagueType == 1) {
            return FuzzyPlateTools.fuzzyCharacter(plateNum, 1);
        } else if (vagueType == 2) {
            List<String> plates1 = FuzzyPlateTools.fuzzyCharacter(plateNum, 1);
            List<String> plates2 = FuzzyPlateTools.fuzzyCharacter(plateNum, 2);
            plates1.addAll(plates2);
            return plates1;
        }
        return null;
    }

    /**
     * Drops the first character of the plate and asks fuzzyOutParkPlate for a match, with 404 when
     * none is found. plateNum must be non-empty.
     */
    @Override
    public ObjectResponse<OrderInfo> fuzzyOutPlate(Long parkId, String plateNum) {
        String plateNumPart = plateNum.substring(1);
        OrderInfo orderInfo = orderInfoDao.fuzzyOutParkPlate(parkId, plateNumPart);
        if (orderInfo == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(orderInfo);
    }

    /**
     * Starts from 临时车 and checks the month card across the whole park, with no region, before the
     * shared classification.
     */
    public ObjectResponse<PlateTypeDto> getPlateType(Long parkId, String plateNum) {
        PlateTypeDto plateTypeDto = new PlateTypeDto();
        plateTypeDto.setPlateTypeEnum(PlateTypeEnum.临时车);
        Boolean isMonthCard = monthCarService.judgeMonthCar(parkId, plateNum);
        return getPlateTypeDto(parkId, plateNum, plateTypeDto, isMonthCard, null);
    }

    /**
     * Region-aware version: the month-card check and the VIP-type check both use regionId.
     */
    @Override
    public ObjectResponse<PlateTypeDto> getPlateType(Long parkId, String plateNum, Long regionId) {
        PlateTypeDto plateTypeDto = new PlateTypeDto();
        plateTypeDto.setPlateTypeEnum(PlateTypeEnum.临时车);
        Boolean isMonthCard = monthCarService.judgeMonthCar(parkId, plateNum, regionId);
        return getPlateTypeDto(parkId, plateNum, plateTypeDto, isMonthCard, regionId);
    }

    /**
     * Picks the vehicle type by first match: official car (only when the config's freeOfficialCars
     * is 1) gives 特殊车辆; month card gives 月卡车; VIP plate row gives VIP车辆; valid VIP type gives
     * VIP车辆 with the type's name as the description; visitor gives 访客车辆; valid store card gives
     * 储值卡车; otherwise 临时车. For example, a plate that is both a month card and a visitor is
     * reported as a month card.
     */
    private ObjectResponse<PlateTypeDto> getPlateTypeDto(Long parkId, String plateNum, PlateTypeDto plateTypeDto, Boolean isMonthCard, Long regionId) {
        ObjectResponse<ParkConfig> configObjectResponse = parkService.getParkConfig(parkId);
        // A failed config read skips only the official-car test, and the remaining checks still
        // run.
        if (ObjectResponse.isSuccess(configObjectResponse)) {
            Integer freeOfficialCars = configObjectResponse.getData().getFreeOfficialCars();
            if (NumberUtils.toPrimitive(freeOfficialCars) == 1) {
                if (PlateTypeDto.officialCar(plateNum)) {
                    plateTypeDto.setPlateTypeEnum(PlateTypeEnum.特殊车辆);
                    return ObjectResponse.success(plateTypeDto);
                }
            }
        }
        // isMonthCard is unboxed here, so it must not be null.
        if (isMonthCard) {
            plateTypeDto.setPlateTypeEnum(PlateTypeEnum.月卡车);
            return ObjectResponse.success(plateTypeDto);
        }
        VehiclePlate vehiclePlate = vehiclePlateDao.selectVip(parkId, plateNum);
        if (vehiclePlate != null) {
            plateTypeDto.setPlateTypeEnum(PlateTypeEnum.VIP车辆);
            return ObjectResponse.success(plateTypeDto);
        }
        // This is the only branch that sets carDesc, which modifyCar type 3 and callers can show.
        ObjectResponse<VipType> validVipCar = vipCarService.getValidVipCar(parkId, plateNum, regionId);
        if (ObjectResponse.isSuccess(validVipCar)) {
            VipType vipType = validVipCar.getData();
            plateTypeDto.setCarDesc(vipType.getName());
            plateTypeDto.setPlateTypeEnum(PlateTypeEnum.VIP车辆);
            return ObjectResponse.success(plateTypeDto);
        }
        ObjectResponse<ParkVisit> visitCar = parkVisitService.checkVisitPlate(parkId, plateNum);
        if (ObjectResponse.isSuccess(visitCar)) {
            plateTypeDto.setPlateTypeEnum(PlateTypeEnum.访客车辆);
            return ObjectResponse.success(plateTypeDto);
        }
        ObjectResponse<StoreCard> validStoreCards = storeCardService.getValidStoreCards(plateNum, parkId);
        if (ObjectResponse.isSuccess(validStoreCards)) {
            plateTypeDto.setPlateTypeEnum(PlateTypeEnum.储值卡车);
            return ObjectResponse.success(plateTypeDto);
        }
        plateTypeDto.setPlateTypeEnum(PlateTypeEnum.临时车);
        return ObjectResponse.success(plateTypeDto);
    }


    /**
     * Builds the search result for one order. Month-card orders get NO_NEED_PAY without a fee
     * query; the others are quoted by park code and plate through queryOrderFeeService. A
     * successful quote's status becomes the pay status, and any failure gives NO_NEED_PAY. The
     * enter image URL is added when the car-info row has one.
     */
    private SearchCarResponse getSearchCarResponse(String parkCode, String plateNum, OrderInfo orderInfo1) {
        SearchCarResponse searchCarResponse = new SearchCarResponse();
        searchCarResponse.setOrderNum(orderInfo1.getOrderNum());
        searchCarResponse.setCarType(orderInfo1.getType());
        searchCarResponse.setEnterTime(DateTools.secondTostring(orderInfo1.getEnterTime().intValue()));
        searchCarResponse.setPlateNum(orderInfo1.getPlateNum());
        // MONTH_CARD.equals avoids unboxing, so an order with a null type goes on to the fee
        // query.
        if (MONTH_CARD.equals(orderInfo1.getType())) {
            searchCarResponse.setPayStatus(NO_NEED_PAY);
        } else {
            QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
            queryOrderFeeRequest.setParkCode(parkCode);
            queryOrderFeeRequest.setPlateNum(plateNum);
            // The quote uses the searched plate from the request, not the plate stored on this
            // order.
            ObjectResponse<QueryOrderFeeResponse> objectResponse = queryOrderFeeService.queryOrderFee(queryOrderFeeRequest);
            // Code 12002 marks an asynchronous quote whose message holds the message id.
            // AsyncNotifyInterface.wait gets a 4000 ms limit and a supplier that reads the cached
            // result from Redis under that id's key. A successful cached result has its data
            // parsed again through JSON into QueryOrderFeeResponse. When nothing is cached, the
            // supplier raises a fee-failure alarm and yields 3001.
            if ("12002".equals(objectResponse.getCode())) {
                String messageId = objectResponse.getMsg();
                objectResponse = (ObjectResponse<QueryOrderFeeResponse>) AsyncNotifyInterface.wait(messageId, 4000L, () -> {
                            //从缓存获取异步查费结果
                            ObjectResponse<QueryOrderFeeResponse> response = redisUtils.get(AsyncNotifyInterface.getMessageKey(messageId),
                                    new TypeReference<ObjectResponse<QueryOrderFeeResponse>>() {
                                    });
                            if (response != null) {
                                if (ObjectResponse.isSuccess(response)) {
                                    QueryOrderFeeResponse queryOrderFeeResponse1 = JsonUtils.parseObject(JsonUtils.toString(response.getData()), QueryOrderFeeResponse.class);
                                    return ObjectResponse.success(queryOrderFeeResponse1);
                                } else {
                                    return response;
                                }
                            }
                            alarmService.queryFeeFailHandler(parkCode, orderInfo1.getParkId(), queryOrderFeeRequest.getChannelId());
                            return ObjectResponse.failed("3001");
                        }
                );
            }
            // A success means the quote's status is copied as it is. 3001, a timeout answer or any
            // other failure fall to NO_NEED_PAY.
            if (ObjectResponse.isSuccess(objectResponse)) {
                QueryOrderFeeResponse queryOrderFeeResponse = objectResponse.getData();
                Integer status = queryOrderFeeResponse.getStatus();
                searchCarResponse.setPayStatus(status);
            } else {
                searchCarResponse.setPayStatus(NO_NEED_PAY);
            }
        }
        // The car-info row must exist, since its enter image is read without a null check.
        OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo1.getOrderNum());
        if (StringUtils.isNotBlank(carInfo.getEnterImage())) {
            searchCarResponse.setEnterImage(ossService.getImageUrl(carInfo.getEnterImage()));
        }
        return searchCarResponse;
    }

    /**
     * Wrappers.query(entity) turns the entity's non-null fields, plate and park id, into equality
     * conditions. The page comes from the caller's current page and size.
     */
    private List<OrderInfo> getOrderInfos(PageQuery<SearchCarRequest> pageQuery, String plateNum, Long parkId) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setPlateNum(plateNum);
        orderInfo.setParkId(parkId);
        Page<OrderInfo> page = new Page<>(pageQuery.getCurrent(), pageQuery.getSize());
        return orderInfoDao.selectPage(page, Wrappers.query(orderInfo)).getRecords();
    }

    /**
     * Inserts the made-plate record and, when the insert reports no row, falls back to updating by
     * that record. It answers success either way.
     */
    public ObjectResponse addMadePlate(MadePlate madePlate) {
        int insertResult = madePlateDao.insert(madePlate);
        // 插入失败则更新已有的制作车牌记录
        if (insertResult <= 0) {
            // The update acts on the same object, so its order number and status decide which
            // record changes.
            this.updateMadePlate(madePlate);
        }
        return ObjectResponse.success();
    }

    /**
     * Answers success even when no record exists, with null data.
     */
    public ObjectResponse<MadePlate> findMadePlateByOrderNum(String orderNum) {
        MadePlate madePlate = madePlateDao.selectByOrderNum(orderNum);
        return ObjectResponse.success(madePlate);
    }

    public ObjectResponse updateMadePlate(MadePlate madePlate) {
        madePlateDao.update(madePlate);
        return ObjectResponse.success();
    }

    public ObjectResponse addOrderModifyReocrd(OrderModifyRecord orderModifyRecord) {
        orderModifyRecordDao.insert(orderModifyRecord);
        return ObjectResponse.success();
    }

    /**
     * Handles a second plate recognition. An empty order number gives 400. Below
     * reliabilityThreshold, a made-plate record is created for manual handling (404 if the order
     * or its car info is missing). At or above it, the plate and car type are changed at once
     * through modifyCar.
     */
    public ObjectResponse checkSecRecognition(String orderNum, String newPlateNum, int newReliability, int newCarType) {
        if (StringUtils.isEmpty(orderNum)) {
            return ObjectResponse.failed("400");
        }
        MadePlate madePlate = new MadePlate();
        madePlate.setOrderNum(orderNum);
        madePlate.setPlateReliability(newReliability);
        // For example, with a threshold of 80, reliability 75 stores a status-0 made-plate record
        // with park, enter time, current plate and enter image from the order. 80 or more goes
        // straight to modifyCar.
        if (newReliability < reliabilityThreshold) {
            OrderInfo orderInfo = orderInfoDao.selectByOrderNum(orderNum);
            if (orderInfo == null) {
                return ObjectResponse.failed("404", "订单号不存在");
            }
            OrderCarInfo orderCarInfo = orderCarInfoDao.selectByOrderNum(orderNum);
            if (orderCarInfo == null) {
                return ObjectResponse.failed("404", "订单信息不存在");
            }
            madePlate.setParkId(orderInfo.getParkId());
            madePlate.setEnterTime(orderInfo.getEnterTime());
            madePlate.setOrderNum(orderNum);
            madePlate.setPlateNum(orderInfo.getPlateNum());
            madePlate.setImage(orderCarInfo.getEnterImage());
            madePlate.setCreateTime(DateTools.getFormat(new Date()));
            madePlate.setStatus(0);
            addMadePlate(madePlate);
            return ObjectResponse.success();
        }
        // 如果可信度足够，直接更改车牌
        return modifyCar(orderNum, newPlateNum, newCarType);
    }

    /**
     * Charges a store card for the quoted amount. On code 200 it records an order-pay row and then
     * updates or creates the order as a store-card order. The charge response is returned no
     * matter what happens after it.
     */
    @Override
    public ObjectResponse<StoreCard> chargeStoreCardComplete(QueryOrderFeeResponse queryOrderFeeResponse, String orderNum, Long parkId, String channelCode) {
        ObjectResponse<StoreCard> objectResponse = storeCardService.chargeStoreCard(queryOrderFeeResponse, parkId);
        // Any other code, or a null response, skips every write.
        if (null != objectResponse && "200".equals(objectResponse.getCode())) {
            StoreCard storeCard = objectResponse.getData();
            //插入支付记录
            OrderPay orderPay = new OrderPay();
            // The pay row shows a store-card payment: pay status 2, paid price "0", the card
            // number, the unpaid price as balance and the quote time as both order time and pay
            // time.
            orderPay.setOrderNum(orderNum);
            orderPay.setPayStatus(2);
            orderPay.setParkId(parkId);
            orderPay.setDiscountPrice(queryOrderFeeResponse.getDiscountPrice());
            orderPay.setCardNum(storeCard.getCardsNum());
            orderPay.setBalancePrice(new BigDecimal(queryOrderFeeResponse.getUnpayPrice()));
            orderPay.setPaidPrice("0");
            orderPay.setOrderTime(queryOrderFeeResponse.getQueryTime());
            orderPay.setPayTime(queryOrderFeeResponse.getQueryTime());
            // The total is unpaid plus discount; for example 12.50 and 2.00 give 14.50. The unpaid
            // price string must parse as a BigDecimal.
            orderPay.setTotalPrice(NumberUtils.decimalAdd(queryOrderFeeResponse.getUnpayPrice(), queryOrderFeeResponse.getDiscountPrice()).toString());
            orderPay.setTradeNo(CodeTools.GenerateTradeNo());
            orderPay.setIsSync(0);
            orderPay.setChannelId(channelCode);
            orderPayService.addOrderPay(orderPay);
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderNum(orderNum);
            // The lookup runs while the entity holds only the order number, so it filters on that
            // alone. The fields set after it are for the write.
            ObjectResponse<OrderInfo> orderInfoObjectResponse = findByOrderInfo(orderInfo);
            orderInfo.setPaidPrice("0");
            orderInfo.setExitTime(queryOrderFeeResponse.getQueryTime());
            orderInfo.setCarType(queryOrderFeeResponse.getCarType());
            orderInfo.setTotalPrice(queryOrderFeeResponse.getTotalAmount());
            // The balance adds up: an existing 5.00 plus this 12.50 gives 17.50. With no earlier
            // balance, or no order, it is just 12.50.
            if (orderInfoObjectResponse.getData() != null && orderInfoObjectResponse.getData().getBalancePrice() != null) {
                orderInfo.setBalancePrice(orderInfoObjectResponse.getData().getBalancePrice().add(new BigDecimal(queryOrderFeeResponse.getUnpayPrice())));
            } else {
                orderInfo.setBalancePrice(new BigDecimal(queryOrderFeeResponse.getUnpayPrice()));
            }
            orderInfo.setType(PlateTypeEnum.储值卡车.getType());
            // Code 200 means the order exists and is updated by number. Otherwise a new status-1
            // order is inserted with park, plate and enter time from the quote.
            if ("200".equals(orderInfoObjectResponse.getCode())) {
                orderInfoDao.updateByOrderNum(orderInfo);
            } else {
                orderInfo.setParkId(parkId);
                orderInfo.setPlateNum(queryOrderFeeResponse.getPlateNum());
                orderInfo.setEnterTime(queryOrderFeeResponse.getEnterTime());
                orderInfo.setServiceStatus(1);
                // addOrderInfo also pushes the enter event for this status-1 order.
                try {
                    addOrderInfo(orderInfo);
                } catch (DuplicateKeyException e) {
                    // On a duplicate key, the insert is tried once more with a new order number
                    // from CodeTools. The pay row written above keeps the old number.
                    orderNum = CodeTools.GenerateOrderNum();
                    orderInfo.setOrderNum(orderNum);
                    addOrderInfo(orderInfo);
                }
            }
        }
        return objectResponse;
    }

    @Override
    public ObjectResponse<OrderModifyRecord> selectModifyRecordById(Long id) {
        OrderModifyRecord orderModifyRecord = orderModifyRecordDao.selectOneById(id);
        if (orderModifyRecord == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(orderModifyRecord);
    }

    /**
     * Closes many orders at once in one transaction. An empty list gives 400, and 404 when no
     * order is found. Payments are summed in one query and park configs fetched in one call. Each
     * order's update, son status, car-info exit data, free space, park-side sync and merchant
     * discounts follow in that order.
     */
    @Override
    @Transactional
    @SentinelResource(value = "OrderService.batchExitOrder", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse batchExitOrder(List<String> orderNums, Integer oddStatus, String username) {
        if (CollectionUtil.isEmpty(orderNums)) {
            return ObjectResponse.failed("400", "订单号不能为空");
        }
        // Orders are read in ascending id, so later steps handle them in insertion order.
        List<OrderInfo> orderInfos = orderInfoDao.selectList(Wrappers.lambdaQuery(OrderInfo.class)
                .in(OrderInfo::getOrderNum, orderNums)
                .orderByAsc(OrderInfo::getId));
        if (CollectionUtils.isEmpty(orderInfos)) {
            return ObjectResponse.returnNotFoundIfNull(null);
        }
        Set<Long> orderParkSet = new HashSet<>(orderInfos.size());
        List<OrderPay> feeParams = new ArrayList<>(orderInfos.size());
        for (OrderInfo orderInfo : orderInfos) {
            OrderPay pay = new OrderPay();
            pay.setParkId(orderInfo.getParkId());
            pay.setOrderNum(orderInfo.getOrderNum());
            feeParams.add(pay);
            orderParkSet.add(orderInfo.getParkId());
        }
        // One query sums payments for every park and order pair.
        List<OrderSumFeeDto> orderSumFeeDtos = orderPayDao.sumFees(feeParams);
        // On duplicate order numbers in the sums, the later entry is kept.
        Map<String, OrderSumFeeDto> feeMap = orderSumFeeDtos.stream().collect(Collectors.toMap(OrderSumFeeDto::getOrderNum
                , Function.identity(), (older, newer) -> newer));
        ObjectResponse<java.util.Map<Long, ParkConfig>> configResp = parkService.getParkConfigs(orderParkSet);
        // If the batch config call fails, configMap is empty, so no order causes a space change or
        // a sync message.
        Map<Long, ParkConfig> configMap =
                ObjectResponse.isSuccess(configResp) ? configResp.getData() : Collections.emptyMap();
        // 记录此次可以加车位的订单车场,方式1
        Map<String, Integer> addSpaceParkMap = new HashMap<>(orderParkSet.size());
        // 记录此次可以按车场同步车位,方式2
        Set<Long> syncSpaceParkSet = new HashSet<>(orderParkSet.size());
        List<OrderInfo> updateOrders = new ArrayList<>(orderInfos.size());
        // Only orders flagged with sons are collected. These numbers drive both the son lookup and
        // the son status update.
        List<String> updateSonOrders = orderInfos.stream().filter(Objects::nonNull)
                .filter(od -> Integer.valueOf(1).equals(od.getHasSon()))
                .map(OrderInfo::getOrderNum)
                .filter(Objects::nonNull).collect(Collectors.toList());
        Map<String, OrderSonInfo> sonOrderMap = new HashMap<>(orderInfos.size());
        if (CollectionUtils.isNotEmpty(updateSonOrders)) {
            List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(Wrappers.lambdaQuery(OrderSonInfo.class)
                    .in(OrderInfo::getOrderNum, updateSonOrders)
                    .in(OrderInfo::getServiceStatus, 1));
            if (CollectionUtils.isNotEmpty(orderSonInfos)) {
                // Per order only the first active son is kept. Its region decides where a space is
                // added.
                sonOrderMap = orderSonInfos.stream().collect(Collectors.groupingBy(OrderInfo::getOrderNum,
                        Collectors.collectingAndThen(Collectors.toList(), list -> {
                            return list.get(0);
                        })));
            }
        }
        // Collects local order numbers per park for the park-side exit message.
        Map<Long, List<String>> downOrderNumMap = new HashMap<>(configMap.size());
        for (OrderInfo orderInfo : orderInfos) {
            OrderInfo update = new OrderInfo();
            update.setId(orderInfo.getId());
            update.setServiceStatus(4);
            update.setExitTime(DateUtil.currentSeconds());
            // Each update has status 4, the current epoch second as exit time, and the given odd
            // status, or 手动出场 when null.
            update.setOddStatus(Objects.isNull(oddStatus) ? OrderOddStatusEnum.手动出场.getVal() : oddStatus);
            update.setOperAccount(username);
            // 车辆盘点 changes the update to status 3 with no odd status.
            if (Objects.nonNull(oddStatus) && OrderOddStatusEnum.车辆盘点.getVal().equals(oddStatus)) {
                update.setServiceStatus(3);
                update.setOddStatus(null);
            }
            // Orders without payments get "0.00" for paid and discount. The total is "0.00" in
            // both branches.
            OrderSumFeeDto orderSumFeeDto = feeMap.get(orderInfo.getOrderNum());
            if (orderSumFeeDto == null) {
                update.setPaidPrice("0.00");
                update.setDiscountPrice("0.00");
                update.setTotalPrice("0.00");
            } else {
                update.setPaidPrice(String.valueOf(orderSumFeeDto.getPaidPrice()));
                update.setDiscountPrice(String.valueOf(orderSumFeeDto.getDiscountPrice()));
                update.setTotalPrice("0.00");
            }
            updateOrders.add(update);
            // Orders whose park has no config are still updated, but add no space and no sync
            // entry.
            ParkConfig config = configMap.get(orderInfo.getParkId());
            if (config != null) {
                if (config.getDelOrderCalcSpaceFlag(0) == 1) {
                    // 月卡车站位控制开启才加车位
                    if (!PlateTypeEnum.月卡车.getType().equals(orderInfo.getType())
                            || NumberUtils.toPrimitive(config.getIsCardcount()) == 1) {
                        // Method 1 counts spaces per "parkId,regionId" key. For example, three
                        // orders in park 12 with no son region build "12,null" → 3, and one in
                        // region 5 builds "12,5" → 1. Method 2 only records the park for a full
                        // reset.
                        if (config.getCalcSpaceMethod(1) == 1) {
                            OrderSonInfo orderSonInfo = sonOrderMap.get(orderInfo.getOrderNum());
                            Long regionId = orderSonInfo != null ? orderSonInfo.getRegionId() : null;
                            // computeIfAbsent sets the key to 0 on its first use, and put then
                            // stores count + 1.
                            int count = addSpaceParkMap.computeIfAbsent(orderInfo.getParkId() + "," + regionId,
                                    key -> Integer.valueOf(0)
                            );
                            addSpaceParkMap.put(orderInfo.getParkId() + "," + regionId, count + 1);
                        } else if (config.getCalcSpaceMethod(1) == 2) {
                            syncSpaceParkSet.add(orderInfo.getParkId());
                        }
                    }
                }
                // For parks in 端网云 data-collection mode, each order's local order number is queued
                // under its park.
                if (DataCollectionEnum.端网云.getType().equals(config.getDataCollection())) {
                    List<String> downOrderNums = downOrderNumMap.computeIfAbsent(orderInfo.getParkId(),
                            key -> new ArrayList<>());
                    downOrderNums.add(orderInfo.getLocalOrderNum());
                }
            }
        }
        // The updates carry only the fields set above and are written by id in one batch.
        if (!CollectionUtils.isEmpty(updateOrders)) {
            this.updateBatchById(updateOrders);
        }
        // Sons get status 3 for 车辆盘点 and status 4 otherwise, matching their orders.
        if (!CollectionUtils.isEmpty(updateSonOrders)) {
            int serviceStatus = 4;
            if (OrderOddStatusEnum.车辆盘点.getVal().equals(oddStatus)) {
                serviceStatus = 3;
            }
            orderSonInfoService.updateServiceStatusByOrderNums(updateSonOrders, serviceStatus);
        }
        // Exit way 4 and the exit operator are written to the car-info rows only when oddStatus is
        // null or 手动出场.
        if (oddStatus == null || OrderOddStatusEnum.手动出场.getVal().equals(oddStatus)) {
            List<OrderCarInfo> orderCarInfoList = new ArrayList<>();
            List<OrderCarInfo> orderCarInfos = orderCarInfoDao.selectList(Wrappers.lambdaQuery(OrderCarInfo.class)
                    .in(OrderCarInfo::getOrderNum, orderNums)
                    .orderByAsc(OrderCarInfo::getId));
            orderCarInfos.forEach(orderCarInfo -> {
                OrderCarInfo orderCarInfoUpdate = new OrderCarInfo();
                orderCarInfoUpdate.setId(orderCarInfo.getId());
                orderCarInfoUpdate.setExitWay(4);
                orderCarInfoUpdate.setExitOperAccount(username);
                orderCarInfoList.add(orderCarInfoUpdate);
            });
            if (!CollectionUtils.isEmpty(orderCarInfos)) {
                orderCarInfoService.updateBatchById(orderCarInfoList);
            }
        }
        // Space changes only when oddStatus is null: spaces are added per key, or parks are reset.
        // For 车辆盘点, only the first non-null park id among the orders is reset. Other odd statuses
        // change no space.
        if (Objects.isNull(oddStatus)) {
            if (!addSpaceParkMap.isEmpty()) {
                addSpaceParkMap.forEach((parkIdRegionId, v) -> {
                    // Splitting "12,null" gives ["12","null"], and StrUtil.isBlankOrUndefined
                    // treats "null" as blank, so regionId becomes null. "12,5" gives region 5.
                    String[] parkIdRegionIdArr = parkIdRegionId.split(",");
                    Long parkId = Long.valueOf(parkIdRegionIdArr[0]);
                    Long regionId = StrUtil.isBlankOrUndefined(parkIdRegionIdArr[1]) ? null :
                            Long.valueOf(parkIdRegionIdArr[1]);
                    UpdateFreeSpaceService updateFreeSpaceService =
                            updateFreeSpaceServiceFactory.getUpdateFreeSpaceService(parkId);
                    updateFreeSpaceService.addFreeSpace(parkId, regionId, v);
                });
            }
            if (!syncSpaceParkSet.isEmpty()) {
                syncSpaceParkSet.stream().distinct().forEach((parkId) -> {
                    UpdateFreeSpaceService updateFreeSpaceService =
                            updateFreeSpaceServiceFactory.getUpdateFreeSpaceService(parkId);
                    updateFreeSpaceService.resetFreeSpace(parkId);
                });
            }
        } else if (OrderOddStatusEnum.车辆盘点.getVal().equals(oddStatus)) {
            // findFirst follows the ascending-id order read earlier, so the reset park is the park
            // of the lowest-id order.
            orderInfos.stream().map(OrderInfo::getParkId).filter(Objects::nonNull).findFirst().ifPresent((parkId) -> {
                UpdateFreeSpaceService updateFreeSpaceService =
                        updateFreeSpaceServiceFactory.getUpdateFreeSpaceService(parkId);
                updateFreeSpaceService.resetFreeSpace(parkId);
            });
        }

        // The send flag is 1 for 车辆盘点 and 0 otherwise, with one batchSend per park.
        if (!downOrderNumMap.isEmpty()) {
            if (Objects.nonNull(oddStatus) && OrderOddStatusEnum.车辆盘点.getVal().equals(oddStatus)) {
                for (Map.Entry<Long, List<String>> downEntry : downOrderNumMap.entrySet()) {
                    batchSetExitService.batchSend(downEntry.getKey(), downEntry.getValue(), 1);
                }
            } else {
                for (Map.Entry<Long, List<String>> downEntry : downOrderNumMap.entrySet()) {
                    batchSetExitService.batchSend(downEntry.getKey(), downEntry.getValue(), 0);
                }
            }
        }
        // 释放商户车位
        List<OrderDiscount> list = orderDiscountService.findDiscountByOrderNum(orderNums, 0); // 查询订单折扣表
        // Every status-0 discount of the given order numbers is released, whatever the order's
        // park config says.
        if (!CollectionUtils.isEmpty(list)) {
            for (OrderDiscount orderDiscount : list) {
                parkMerchantService.releasePlace(orderDiscount);
            }
        }
        return ObjectResponse.success();
    }

    /**
     * Only reports whether an id exists in the range. Success carries no data, and 404 is returned
     * when the DAO gives null.
     */
    public ObjectResponse<Integer> findTheMaxIdByDate(Long parkId, String startTime, String endTime) {
        Integer orderId = orderInfoDao.findTheMaxIdByDate(parkId, startTime, endTime);
        return ObjectUtils.isEmpty(orderId) ? ObjectResponse.failed("404") : ObjectResponse.success();
    }

    /**
     * Orders with the given numbers, in ascending id. The collection must not be empty, since it
     * becomes an IN list.
     */
    @Override
    public List<OrderInfo> selectListByOrderNums(Collection<String> orderNumList) {
        return orderInfoDao.selectList(Wrappers.lambdaQuery(OrderInfo.class)
                .in(OrderInfo::getOrderNum, orderNumList)
                .orderByAsc(OrderInfo::getId));
    }

    /**
     * Same as the plate-filtered version with no plate condition.
     */
    @DS_SLAVE
    public ObjectResponse<com.ellerix.common.domain.Page<OrderInfo>> getOrderInfoList(Long
                                                                    parkId, BaseQueryRequest request, Integer orderType) {
        return getOrderInfoList(parkId, null, request, orderType);
    }

    /**
     * Pages a park's orders inside a time window. Both request bounds are used as strict
     * epoch-second limits and must not be null. The page count is narrowed with Math.toIntExact.
     */
    @DS_SLAVE
    public ObjectResponse<com.ellerix.common.domain.Page<OrderInfo>> getOrderInfoList(Long
                                                                    parkId, String plateNum, BaseQueryRequest request, Integer orderType) {

        Page<OrderInfo> orderInfoPage;
        // orderType 1 selects status-1 orders by enter time, newest first. Any other value selects
        // status 2 or 4 by exit time, newest first. orderType must not be null.
        if (orderType == 1) {
            orderInfoPage = orderInfoDao.selectPage(
                    Wrappers.lambdaQuery(OrderInfo.class)
                            .eq(OrderInfo::getParkId, parkId)
                            .eq(plateNum != null, OrderInfo::getPlateNum, plateNum)
                            .in(OrderInfo::getServiceStatus, 1)
                            .gt(OrderInfo::getEnterTime, request.getStartTime().getTime() / 1000)
                            .lt(OrderInfo::getEnterTime, request.getEndTime().getTime() / 1000)
                            .orderByDesc(OrderInfo::getEnterTime),
                    request.getPageNo(), request.getPageSize());
        } else {
            orderInfoPage = orderInfoDao.selectPage(
                    Wrappers.lambdaQuery(OrderInfo.class)
                            .eq(OrderInfo::getParkId, parkId)
                            .eq(plateNum != null, OrderInfo::getPlateNum, plateNum)
                            .in(OrderInfo::getServiceStatus, 2, 4)
                            .gt(OrderInfo::getExitTime, request.getStartTime().getTime() / 1000)
                            .lt(OrderInfo::getExitTime, request.getEndTime().getTime() / 1000)
                            .orderByDesc(OrderInfo::getExitTime),
                    request.getPageNo(), request.getPageSize());
        }

        return ObjectResponse.success(com.ellerix.common.domain.Page.instance(
                Math.toIntExact(orderInfoPage.getPages()),
                orderInfoPage.getTotal(),
                orderInfoPage.getRecords()));
    }

    /**
     * The newest status-1 order of the plate in the park by enter time, or 404.
     */
    @DS_SLAVE
    public ObjectResponse<OrderInfo> getOneOrderInfo(Long parkId, String plateNum) {
        OrderInfo orderInfo = selectLimitOne(Wrappers.lambdaQuery(OrderInfo.class)
                .eq(OrderInfo::getParkId, parkId)
                .eq(OrderInfo::getServiceStatus, 1)
                .eq(OrderInfo::getPlateNum, plateNum)
                .orderByDesc(OrderInfo::getEnterTime));
        if (orderInfo == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }

        return ObjectResponse.success(orderInfo);
    }

    /**
     * Pages status-1 orders whose plate starts with the given text; likeRight makes "X12" match
     * "X12345" but not "AX12".
     */
    @DS_SLAVE
    public com.ellerix.common.domain.Page<OrderInfo> getOrderPageBy(Long parkId, String plateNum, Integer pageNo, Integer pageSize) {

        IPage<OrderInfo> page = new Page<>();
        page.setCurrent(pageNo);
        page.setSize(pageSize);

        // A null plateNum is not guarded here, so the caller must pass a value.
        IPage<OrderInfo> result = page(page, Wrappers.lambdaQuery(OrderInfo.class)
                .eq(OrderInfo::getParkId, parkId)
                .eq(OrderInfo::getServiceStatus, 1)
                .likeRight(OrderInfo::getPlateNum, plateNum));
        return com.ellerix.common.domain.Page.instance(
                Math.toIntExact(result.getPages()),
                result.getTotal(),
                result.getRecords());
    }

    /**
     * Returns up to 30 in-park orders of the park, newest id first, whose plate contains any of
     * the first three given strings. plateNums must hold at least three entries, and entries after
     * the third are ignored.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderService.getEnterCars", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<OrderInfo>> getEnterCars(Long parkId, List<String> plateNums) {
        LambdaQueryWrapper<OrderInfo> queryWrapper = Wrappers.lambdaQuery(OrderInfo.class);
        queryWrapper.eq(OrderInfo::getParkId, parkId);
        queryWrapper.eq(OrderInfo::getServiceStatus, 1);
        // The three LIKE conditions are grouped in one bracket so the OR does not escape the park
        // and status conditions.
        queryWrapper.and(a -> {
            a.like(OrderInfo::getPlateNum, plateNums.get(0))
                    .or()
                    .like(OrderInfo::getPlateNum, plateNums.get(1))
                    .or()
                    .like(OrderInfo::getPlateNum, plateNums.get(2));
        });
        queryWrapper.orderByDesc(OrderInfo::getId);
        // " limit 30" is appended as raw SQL to the end of the statement.
        queryWrapper.last(" limit 30");

        List<OrderInfo> list = this.list(queryWrapper);
        if (CollectionUtils.isEmpty(list)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(list);
    }

    /**
     * Counts orders of the park created strictly after createTime.
     */
    @DS_SLAVE
    public ObjectResponse<Integer> getCountBy(Long parkId, String createTime) {
        return ObjectResponse.success(Math.toIntExact(count(Wrappers.lambdaQuery(OrderInfo.class)
                .eq(OrderInfo::getParkId, parkId)
                .gt(OrderInfo::getCreateTime, createTime))));
    }

    /**
     * Remaining-order count computed by the DAO for the park since createTime.
     */
    @DS_SLAVE
    public ObjectResponse<Integer> getSurplusCount(Long parkId, String createTime) {
        return ObjectResponse.success(orderInfoDao.selectSurplusCount(parkId, createTime));
    }

    /**
     * 404 when the DAO list is empty.
     */
    @DS_SLAVE
    public ObjectResponse<List<OrderVO>> getSurplusList(Long parkId, String createTime) {
        List<OrderVO> orders = orderInfoDao.selectSurplusList(parkId, createTime);
        return CollectionUtils.isEmpty(orders) ? ObjectResponse.failed(CodeConstantsEnum.ERROR_404) : ObjectResponse.success(orders);
    }

    /**
     * Counts status-1 orders of the park created strictly before the given time.
     */
    @DS_SLAVE
    public ObjectResponse<Integer> getLiveCountBy(Long parkId, String crateTime) {
        return ObjectResponse.success(Math.toIntExact(count(Wrappers.lambdaQuery(OrderInfo.class)
                .eq(OrderInfo::getServiceStatus, 1)
                .eq(OrderInfo::getParkId, parkId)
                .lt(OrderInfo::getCreateTime, crateTime))));
    }

    /**
     * Gathers the in-park count, today's entries and the park's free space into one response.
     */
    @DS_SLAVE
    public ObjectResponse<InParkNumInfoResponse> getInParkNum(Long parkId) {
        InParkNumInfoResponse inParkNumInfoResponse = new InParkNumInfoResponse();
        Integer inParkNum = orderInfoDao.countEnterCar(parkId);
        FlowRequest flowRequest = new FlowRequest();
        flowRequest.setParkIdList(parkId.toString());
        // Today's entries are counted from local midnight of the current day, in epoch seconds.
        flowRequest.setStartTime(DateUtil.beginOfDay(DateUtil.date()).getTime() / 1000);
        long totalParkNum = orderInfoDao.enterInparkCount(flowRequest);
        ObjectResponse<ParkFreespace> spaceByPark = parkFreeSpaceService.getSpaceByPark(parkId);
        ParkFreespace data = spaceByPark.getData();
        // A missing free-space record is reported as 0 spaces. The response itself must not be
        // null.
        Integer freeSpace = data == null ? 0 : data.getFreeSpace();
        inParkNumInfoResponse.setParkSpaceNum(freeSpace);
        inParkNumInfoResponse.setInParkNum(inParkNum);
        inParkNumInfoResponse.setTotalParkNum(Math.toIntExact(totalParkNum));

        return ObjectResponse.success(inParkNumInfoResponse);
    }

    /**
     * Post-payment entry by trade number and status, or 404.
     */
    public ObjectResponse<OrderAfterPay> getOrderAfterPayByTradeNo(String tradeNo, Integer status) {
        OrderAfterPay orderAfterPay = orderAfterPayDao.selectOrderAfterPayByTradeNo(tradeNo, status);
        return orderAfterPay == null ? ObjectResponse.failed("404") : ObjectResponse.success(orderAfterPay);
    }

    /**
     * Counts exits across all parks in the half-open window: startTime inclusive, endTime
     * exclusive.
     */
    public ObjectResponse<Integer> getExitCarNums(Long startTime, Long endTime) {
        return ObjectResponse.success(Math.toIntExact(count(Wrappers.lambdaQuery(OrderInfo.class)
                .ge(OrderInfo::getExitTime, startTime)
                .lt(OrderInfo::getExitTime, endTime))));
    }

    /**
     * Exit orders of the park in the window, or 404 when none are found.
     */
    public ObjectResponse<List<OrderInfo>> selectExitOrderBy(Long parkId, Long startTime, Long endTime) {
        List<OrderInfo> orderInfos = orderInfoDao.selectExitOrderBy(parkId, startTime, endTime);
        if (CollectionUtils.isEmpty(orderInfos)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(orderInfos);
    }

    /**
     * Sets the vehicle type on every order with one of the given numbers. The response carries the
     * boolean result of the update.
     */
    @Override
    public ObjectResponse<Boolean> updateOrderType(List<String> orderNums, Integer type) {
        return ObjectResponse.success(update(Wrappers.lambdaUpdate(OrderInfo.class)
                .set(OrderInfo::getType, type)
                .in(OrderInfo::getOrderNum, orderNums)));
    }

    /**
     * Up to limitNum in-park plates for the park, with nulls and the 未识别 placeholder removed, so
     * fewer than limitNum may come back.
     */
    public List<String> getLiveCarPlateNums(Long parkId, Integer limitNum) {
        List<String> plateNums = orderInfoDao.selectLivePlateNum(parkId, limitNum);
        if (CollectionUtils.isEmpty(plateNums)) {
            return Collections.emptyList();
        }
        return plateNums.stream().filter(plateNum -> plateNum != null && !"未识别".equals(plateNum))
                .collect(Collectors.toList());
    }
}
