/*
 * Handles a device report that an exit gate was opened by remote control. execute first takes a
 * Redis lock per lane, then resolves the vehicle's order from the lane's cached exit capture or by
 * plate lookup (findOrder). When an order is found, carExit settles the fee, closes the order
 * through normalExit and pushes display and voice hints to a robot and/or screen bound to the
 * lane. Whatever the outcome, execute then clears the lane's exit cache, saves an opening record
 * with an anomaly reason and releases the lock in finally.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.CarOrderExitService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.request.itc.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteExitRequest;
import com.ellerix.cloudcenter.domain.request.p2r.RobotHintRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.dao.RemotePayDao;
import com.ellerix.park.domain.entity.RemotePay;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.itc.impl.ItcHintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.HintServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.ItcCacheHandle;
import com.ellerix.park.service.handle.showsay.CommonSayHandle;
import com.ellerix.park.service.handle.showsay.CommonShowHandle;
import com.ellerix.park.service.handle.showsay.LedShowHandle;
import com.ellerix.park.service.handle.showsay.ShowSayBaseHandle;
import com.ellerix.park.service.report.CallService;
import com.ellerix.third.utils.RedisUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("p2cRemoteExitServiceImpl")
public class RemoteExitServiceImpl extends AbstractService implements CallService<RemoteExitRequest, Void> {

    private static final Logger log = LoggerFactory.getLogger(RemoteExitServiceImpl.class);
    @Autowired
    private CarOrderExitService carOrderExitService;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private HintServiceImpl hintService;
    @Autowired
    private RemotePayDao remotePayDao;
    /**
     * Checked in showFreeSpace with contains, so the free-space push runs only when this string
     * contains the reported park code.
     */
    private final static String specialParkCode = "P1562641618";
    /**
     * Remote code for a cash-paid opening: with money unpaid, carExit records a cash payment
     * instead of an exception exit, and execute skips the missing-entry reason derived from
     * noneEnterFlag.
     */
    private static final String EXIT_MONEY_OPEN = "exit_money_open";
    @Autowired
    private ItcCacheHandle itcCacheHandle;
    @Autowired
    private ShowSayBaseHandle showSayBaseHandle;
    @Autowired
    private ItcHintServiceImpl itcHintService;
    @Autowired
    private com.ellerix.park.service.down.p2r.impl.HintServiceImpl robotHintService;
    @Autowired
    private CommonSayHandle commonSayHandle;
    @Autowired
    private CommonShowHandle commonShowHandle;
    @Autowired
    private RedisUtils redisUtils;

    /**
     * The suffix is the lane code, so concurrent reports for the same lane collide while different
     * lanes proceed in parallel.
     */
    private static final String REDIS_KEY_LOCK_PREFIX = "camera:report:remotexit:";
    /**
     * Lock lifetime in milliseconds (10 seconds); it bounds how long a holder that never releases
     * can block the lane.
     */
    private static final long REDIS_KEY_LOCK_TIMEOUT = 10 * 1000L;

    /**
     * 遥控器出场开闸
     */
    @Override
    public P2cBaseResponse<Void> execute(TokenDeviceVo deviceToken, P2cBaseRequest<RemoteExitRequest> baseRequest) {
        Long parkId = deviceToken.getParkId();
        String parkCode = deviceToken.getParkCode();
        String inandoutCode = deviceToken.getInandoutCode();
        String inandoutName = deviceToken.getInandoutName();
        String sn = deviceToken.getDeviceNo();
        RemoteExitRequest remoteExitRequest = baseRequest.getBizContent();
        // Validation runs on the body before the park and lane fields are overwritten, so the
        // device token's values always replace whatever the body carried.
        this.verifyParams(remoteExitRequest);
        remoteExitRequest.setParkId(parkId);
        remoteExitRequest.setParkCode(parkCode);
        remoteExitRequest.setInandoutCode(inandoutCode);
        remoteExitRequest.setInandoutName(inandoutName);

        //------------------------防重复-----------------------------
        String lockKey = REDIS_KEY_LOCK_PREFIX + deviceToken.getInandoutCode();
        // The message id is the lock value; a second report for the same lane while the lock is
        // held gets a 请求重复 response and does no work.
        boolean lock = redisUtils.tryLock(lockKey, baseRequest.getMessageId(), REDIS_KEY_LOCK_TIMEOUT);
        if(!lock){
            P2cBaseResponse<Void> p2cBaseResponse = new P2cBaseResponse<>();
            p2cBaseResponse.setMessageId(baseRequest.getMessageId());
            // The reply command is the request command plus "_resp", e.g. "remote_exit" becomes
            // "remote_exit_resp".
            p2cBaseResponse.setCmd(baseRequest.getCmd() + "_resp");
            p2cBaseResponse.setCode(CodeEnum.请求重复.getCode());
            p2cBaseResponse.setMsg("正在处理中");
            return p2cBaseResponse;
        }

        // The try opens only after the lock is won, so a rejected duplicate never reaches the
        // finally and cannot release another request's lock.
        try {
        //------------------------防重复-----------------------------
        //------------------------业务-----------------------------
        String plateNum = remoteExitRequest.getPlateNum();
        //从缓存中取出车牌对应的进场信息
        CarExitRequest cacheExit = this.cacheHandle.getExit(parkCode, inandoutCode);
        // Presence of the cache is recorded before the empty substitute is made, because the order
        // fallback and the anomaly reason depend on whether a capture really existed.
        boolean hasCache = cacheExit != null;
        // The empty substitute lets later code read capture fields without null checks.
        cacheExit = cacheExit == null ? new CarExitRequest() : cacheExit;
        //如果开闸没有最大图片就取车牌的识别图片
        if (StringUtils.isBlank(remoteExitRequest.getMaxImage())) {
            String cacheMaxImage = hasCache ? cacheExit.getMaxImage() : null;
            // Fallback order for the opening image: the cached capture's max image if present,
            // otherwise the request's real image.
            remoteExitRequest.setMaxImage(cacheMaxImage == null ? remoteExitRequest.getRealImage() : cacheExit.getMaxImage());
        }
        // Preset from the capture (possibly null); replaced by the found order's number when a
        // lookup succeeds.
        remoteExitRequest.setOrderNum(cacheExit.getOrderNum());
            OrderInfo orderInfo = null;
            //如果是无牌车开闸再次根据最近入场对应的车牌查一次订单
            boolean currPlateNum = true;
            // A no-plate remote report is matched to the plate the camera last captured on this
            // lane; currPlateNum false then makes carExit build the exit from the cached capture
            // rather than the request.
            if (DataCommonConstants.isNoPlate(plateNum) && hasCache && !DataCommonConstants.isNoPlate(cacheExit.getPlateNum())) {
                plateNum = cacheExit.getPlateNum();
                currPlateNum = false;            //表示实际使用的车牌是缓存中拿过来的
            }
            //对有牌的车辆
            if (!DataCommonConstants.isNoPlate(plateNum)) {//查询该车牌是否有未结算的订单
                // No exit is recorded when this returns null; only the opening record below is
                // saved.
                orderInfo = this.findOrder(parkCode, parkId, inandoutCode, plateNum, cacheExit, hasCache);
                if (orderInfo != null) {
                    remoteExitRequest.setOrderNum(orderInfo.getOrderNum());
                    remoteExitRequest.setPlateNum(orderInfo.getPlateNum());
                    remoteExitRequest.setType(orderInfo.getType());
                    //网络有数据正常出场，网路没数据就是无牌车
                    this.carExit(parkId, parkCode, inandoutCode, remoteExitRequest, plateNum, orderInfo, currPlateNum, cacheExit,
                            inandoutName, sn);
                }
            }
            // Cleared whether or not an order was found, so the next vehicle at this lane does not
            // inherit this capture.
            this.cacheHandle.removeExit(parkCode, inandoutCode);//清除缓存
            //保存开闸记录
            OpeningDtoRequest openingDtoRequest = new OpeningDtoRequest();
            openingDtoRequest.setRecordType(2);//出场
            openingDtoRequest.setParkCode(parkCode);
            openingDtoRequest.setPlateNum(plateNum);
            openingDtoRequest.setExecuteTime(remoteExitRequest.getOpenTime());
            // Cached max image and real image are joined with a comma, e.g. "a.jpg,b.jpg"; without
            // a cached image only the real image is stored.
            openingDtoRequest.setImgUrl((cacheExit.getMaxImage() == null ? "" : cacheExit.getMaxImage() + ",")
                    + remoteExitRequest.getRealImage());
            openingDtoRequest.setAisleCode(inandoutCode);
            int oddStatus = OrderOddStatusEnum.其他.getVal();
            // A found order flagged with noneEnterFlag 1 is reported as missing its entry record
            // unless the opening was a cash opening.
            if (!EXIT_MONEY_OPEN.equals(remoteExitRequest.getRemoteCode()) && orderInfo != null && NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag()) == 1) {
                oddStatus = OrderOddStatusEnum.未找到入场记录.getVal();
            }
            // A capture with no matching order is also reported as missing its entry record; with
            // neither capture nor order the reason stays 其他.
            if (orderInfo == null && hasCache) {
                oddStatus = OrderOddStatusEnum.未找到入场记录.getVal();
            }
            openingDtoRequest.setReasonType(oddStatus);
            openingDtoRequest.setSourcegate(3);
            openingDtoRequest.setOrderNum(orderInfo == null ? null : orderInfo.getOrderNum());
            // A failed save is only logged; the device still receives success.
            ObjectResponse<Integer> objectResponse = parkService.saveOpeningRecord(openingDtoRequest);
            if (!ObjectResponse.isSuccess(objectResponse)) {
                log.info("<遥控器出场开闸> 保存开闸记录失败，原因：{}", objectResponse.getMsg());
            }
        // Success is returned even when no order was found or the opening record failed to save.
        return P2cBaseResponse.success(baseRequest);
        //------------------------业务-----------------------------
        } finally {
            // Runs on every path after the lock was won, including exceptions thrown by carExit.
            redisUtils.releaseLock(lockKey);
        }
    }


    /**
     * 查询出场车辆对应的订单
     */
    private OrderInfo findOrder(String parkCode, Long parkId, String inandoutCode, String plateNum, CarExitRequest cacheExit, boolean hasCache) {
        OrderInfo orderInfo = null;
        // Exact in-park plate lookup first; if that fails and a capture exists, the capture's
        // order number is tried; only with no capture is a fuzzy plate match on this lane tried. A
        // failed order-number lookup does not fall through to fuzzy matching, and null is returned
        // when the chosen lookups fail.
        ObjectResponse<OrderInfo> inPark = orderService.findInPark(plateNum, parkCode);
        if (ObjectResponse.isSuccess(inPark)) {
            orderInfo = inPark.getData();
        } else if (hasCache) {
            ObjectResponse<OrderInfo> infoObjectResponse = orderService.findByOrderNum(cacheExit.getOrderNum());
            if (ObjectResponse.isSuccess(infoObjectResponse)) {
                orderInfo = infoObjectResponse.getData();
            }
        } else { //入场缓存没有则取入场记录的车牌模糊查订单
            inPark = orderService.fuzzyPlate(parkId, inandoutCode, plateNum);
            if (ObjectResponse.isSuccess(inPark)) {
                orderInfo = inPark.getData();
                log.info("离场车牌：{}, 模糊匹配到车牌：{}", plateNum, orderInfo.getPlateNum());
            }
        }
        return orderInfo;
    }


    /**
     * Settles the fee for a found order, closes it through normalExit, then sends hints to the
     * lane's robot and/or screen; called by execute only with a non-null order.
     */
    private void carExit(Long parkId, String parkCode, String inandoutCode, RemoteExitRequest remoteExitRequest, String plateNum, OrderInfo orderInfo, boolean currPlateNum, CarExitRequest cacheExit, String inandoutName, String sn) {
        if (orderInfo == null) {
            throw new ResponseBodyException("400", "订单不能为空");
        }
        // The lane's cached fee is reused only when it belongs to the same plate; e.g. a cached
        // fee for plate A while plate B exits forces a fresh p2cQueryFee, and if that fails
        // orderFee stays as it was.
        QueryOrderFeeResponse orderFee = this.cacheHandle.getChannelFee(parkCode, inandoutCode);
        log.info("<缓存获取费用>车场：{}，车牌号：{}，费用：{}", parkCode, plateNum, orderFee);
        if (orderFee == null || !orderFee.getPlateNum().equals(plateNum)) {
            log.info("<重新计费>车场：{}，车牌号：{}", parkCode, plateNum);
            //重新计费
            QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
            queryOrderFeeRequest.setOrderNum(orderInfo.getOrderNum());
            queryOrderFeeRequest.setParkCode(parkCode);
            queryOrderFeeRequest.setPlateNum(plateNum);
            ObjectResponse<QueryOrderFeeResponse> queryOrderFeeResponseObjectResponse = orderService.p2cQueryFee(queryOrderFeeRequest);
            if (ObjectResponse.isSuccess(queryOrderFeeResponseObjectResponse)) {
                orderFee = queryOrderFeeResponseObjectResponse.getData();
            }
        }
        boolean isException = false;//是否异常离场
        // Stays 其他 unless the unpaid exception path finds noneEnterFlag 1; it is only used by
        // exceptionExit.
        Integer oddStatus = OrderOddStatusEnum.其他.getVal();
        if (orderFee != null) {
            // The unpaid amount arrives as a string; "0.00" parses to 0, which skips payment
            // handling and leads to a normal exit.
            float unpayPrice = Float.parseFloat(orderFee.getUnpayPrice());
            if (unpayPrice > 0) {//当存在单可支付的费用时才需要进行付款操作
                if (EXIT_MONEY_OPEN.equals(remoteExitRequest.getRemoteCode())) {//存在金额并且是现金开闸的情况下要保存订单
                    OrderPay orderPay = new OrderPay();
                    orderPay.setParkId(parkId);
                    orderPay.setOrderNum(orderInfo.getOrderNum());
                    orderPay.setTradeNo(CodeTools.GenerateTradeNo());
                    orderPay.setPayDate(new Date());
                    orderPay.setPayTime(DateTools.unixTimestamp());
                    // Order time is the cached capture's exit time when present, otherwise the
                    // current time.
                    orderPay.setOrderTime(cacheExit != null && cacheExit.getExitTime() != null ? cacheExit.getExitTime() : DateTools.unixTimestamp());
                    orderPay.setTotalPrice(NumberUtils.decimalAdd(orderFee.getUnpayPrice(), orderFee.getDiscountPrice()).toString());
                    orderPay.setPaidPrice(orderFee.getUnpayPrice());
                    orderPay.setDiscountPrice(orderFee.getDiscountPrice());
                    orderPay.setPayChannel(10);
                    orderPay.setPayTerminal(inandoutName);
                    orderPay.setPayWay(1);
                    orderPay.setChannelId(inandoutCode);
                    orderPay.setIsSync(0);
                    orderPay.setPayStatus(2);
                    ObjectResponse<Long> objectResponse = this.orderPayService.addOrderPay(orderPay);
                    // A failed remote save is only logged; the local RemotePay row below is still
                    // inserted.
                    if (!ObjectResponse.isSuccess(objectResponse)) {
                        log.info("<遥控器出口开闸> 保存现金交易失败，参数：{}，返回：{}", orderPay, objectResponse);
                    }

                    RemotePay remotePay = new RemotePay();
                    // Copies the properties whose names match from the payment just built, so the
                    // local row mirrors it.
                    BeanUtils.copyProperties(orderPay, remotePay);
                    remotePayDao.insert(remotePay);
                } else {//当不是现金开闸的时候,尾款还没交就离场
                    // Leaving with money unpaid and no cash opening is treated as an exception
                    // exit, closed with the fee amounts below.
                    isException = true;
                    if (NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag()) == 1) {//异常无牌车离场
                        oddStatus = OrderOddStatusEnum.未找到入场记录.getVal();
                    }
                }
            }
        }
        //处理订单

        //车牌号分两种，一种是网络有的，一种是网络没有
        CarExitRequest carExitRequest = new CarExitRequest();
        // The exit data comes from the request when the plate was the request's own, otherwise
        // from the cached capture, which keeps its own exit time.
        if (currPlateNum) {//使用请求中的车牌
            BeanUtils.copyProperties(remoteExitRequest, carExitRequest);
            carExitRequest.setExitTime(remoteExitRequest.getOpenTime());
        } else if (cacheExit != null && cacheExit.getPlateNum() != null) {
            BeanUtils.copyProperties(cacheExit, carExitRequest);
        } else {
            BeanUtils.copyProperties(remoteExitRequest, carExitRequest);
            carExitRequest.setExitTime(remoteExitRequest.getOpenTime());
        }
        // orderFee is non-null here, since isException is only set inside the orderFee check.
        if (isException) {//异常离场需要修改有关金额
            carExitRequest.setTotalAmount(orderFee.getTotalAmount());
            carExitRequest.setPaidAmount(orderFee.getPaidAmount());
            carExitRequest.setDiscountAmount(orderFee.getDiscountAmount());
        }
        this.normalExit(carExitRequest, parkCode, inandoutCode, isException, cacheExit, oddStatus);

        //hint
        String robotSerialNumber = this.cacheHandle.getChannelRobot(parkCode, inandoutCode);
        String itcSn = this.itcCacheHandle.getSerialNumber(parkCode, inandoutCode);
        // Hints are built only when a robot or a screen is bound to this lane.
        if (robotSerialNumber != null || itcSn != null) {
            TokenDeviceVo robotDeviceInfo = cacheHandle.getRobotDeviceInfo(robotSerialNumber);
            ObjectResponse<PlateTypeDto> plateTypeDtoObjectResponse = this.orderService.getPlateType(parkId, plateNum, robotDeviceInfo == null ? null : robotDeviceInfo.getRegionId());
            PlateTypeDto plateTypeDto = plateTypeDtoObjectResponse.getData();
            // The request's type is overwritten with the looked-up plate type and later passed to
            // setAndGetPlateType.
            remoteExitRequest.setType(plateTypeDto.getPlateTypeEnum().getType());
            // 组装movement -> resultcode 用作显示屏文案拼接
            FlowCondition.ResultCode resultCode;
            // Month-card plates use the 月卡车 result; every other type uses 无需缴费, including unpaid
            // exception exits.
            if (plateTypeDto.getPlateTypeEnum().equals(PlateTypeEnum.月卡车)) {
                resultCode = FlowCondition.ResultCode.月卡车;
            } else {
                resultCode = FlowCondition.ResultCode.无需缴费;
            }
            TokenDeviceVo tokenDeviceVo = cacheHandle.getDeviceInfo(sn);
            // Shared map passed to the show and say handles; the hint builder later reads its fee,
            // parkTime and carDesc keys and falls back when they are absent.
            Map<String, Object> para = new HashMap<>();
            para.put("orderNum", orderInfo.getOrderNum());
            if (tokenDeviceVo != null) para.put("regionId", tokenDeviceVo.getRegionId());
            ObjectResponse<ParkInoutdevice> channelResp = this.parkService.getInOutDeviceByCode(parkId, inandoutCode);
            ParkInoutdevice channel = channelResp.getData();
            if (robotSerialNumber != null) {//机器人处理
                String show = commonShowHandle.exit(parkId, channel.getId(), plateNum, orderInfo.getType(), resultCode, para);
                String say = commonSayHandle.exit(parkId, channel.getId(), plateNum, orderInfo.getType(), resultCode, para);

                RobotHintRequest robotHintRequest = new RobotHintRequest();
                robotHintRequest.setPlateNum(plateNum);
                robotHintRequest.setShow(show);
                robotHintRequest.setSay(say);
                this.robotHintService.executeDown(parkId, robotSerialNumber, robotHintRequest);
            }
            if (itcSn != null) {//屏幕处理
                // Builder arguments run in order, so the handle calls fill the map before fee and
                // parkTime are read. The fee string is scaled by 100 and truncated, e.g. "12.5"
                // becomes 1250. Without parkTime the duration is open time minus entry time.
                HintRequest itcHintRequest = HintRequest.builder()
                        .scene(showSayBaseHandle.getSceneByResultCode(resultCode, 2))
                        .plateNum(plateNum)
                        .type(showSayBaseHandle.setAndGetPlateType(resultCode, parkId, channel.getId(), plateNum, remoteExitRequest.getType(), para))
                        .freeSpace(showSayBaseHandle.getFreeSpace(parkId, channel.getId(), para))
                        .remainDaysMc(showSayBaseHandle.getMonthCarRemainDays(parkId, channel.getId(), plateNum, para))
                        .unpayPrice(para.get("fee") == null ? null : (int) (Float.parseFloat((String) para.get("fee")) * 100))
                        .parkTime(para.get("parkTime") == null ? remoteExitRequest.getOpenTime() - orderInfo.getEnterTime() : (Long) para.get("parkTime"))
                        .build();
                // VIP plates also carry the car description from the map as their type name.
                if (PlateTypeEnum.VIP车辆.getType().equals(itcHintRequest.getType())) {//vip车辆
                    itcHintRequest.setVipTypeName((String) para.get("carDesc"));
                }
                this.itcHintService.execute(parkId, itcSn, itcHintRequest);
            }
        }

    }


    /**
     * For matching parks, queries the park's free-space count, pads it to four display rows and
     * sends it to the entry display; a failed query skips the push, and a failed push is only
     * logged.
     */
    private void showFreeSpace(Long parkId, String parkCode, String plateNum) {
        if (specialParkCode.contains(parkCode)) {//无牌车离场定制化
            log.info("进入定制车场，parkId：{}", parkId);
            ObjectResponse<ParkFreespace> parkFreespaceObjectResponse = parkService.getParkSpace(parkId);
            log.info("查询空车位，parkFreespaceObjectResponse：{}", parkFreespaceObjectResponse);

            if (ObjectResponse.isSuccess(parkFreespaceObjectResponse)) {//显示屏更新空车位
                String show = LedShowHandle.complement4Rows(parkFreespaceObjectResponse.getData().getFreeSpace() + "");
                com.ellerix.cloudcenter.domain.request.p2c.HintRequest hintRequest = new com.ellerix.cloudcenter.domain.request.p2c.HintRequest();
                hintRequest.setShow(show);
                hintRequest.setPlateNum(plateNum);
                ObjectResponse<Void> response = hintService.executeSendEnter(parkId, parkCode, hintRequest);
                if (!ObjectResponse.isSuccess(response)) {
                    log.info("离场更新入口屏显的空车位失败，离场车牌号：{}", plateNum);
                }
            }
        }
    }


    /**
     * 有牌车和无牌车出场调用的方法
     *
     * @param exitRequest
     */
    public void normalExit(CarExitRequest exitRequest, String parkCode, String channelId, boolean isException, CarExitRequest cacheExit, Integer oddStatus) {
        exitRequest.setOpenFlag(1);
        exitRequest.setExitWay(2);
        // A cached capture's exit time replaces the time taken from the remote open time.
        if (cacheExit != null && cacheExit.getExitTime() != null) {
            exitRequest.setExitTime(cacheExit.getExitTime());
        }
        ObjectResponse<Map<String, Object>> objectResponse;
        // Exception exits carry the anomaly reason; normal exits carry none.
        if (isException) {
            objectResponse = this.carOrderExitService.exceptionExit(exitRequest, oddStatus);
        } else {
            objectResponse = carOrderExitService.exit(exitRequest);
        }
        // Only a successful exit clears the lane's exit and fee caches and refreshes free space;
        // on failure the caches stay and the error is only logged.
        if (ObjectResponse.isSuccess(objectResponse)) {
            this.cacheHandle.removeExit(parkCode, channelId);
            this.cacheHandle.removeChannelFee(parkCode, channelId);
            this.showFreeSpace(exitRequest.getParkId(), parkCode, exitRequest.getPlateNum());
        } else {
            log.info("<遥控器出口开闸> 离场失败，参数：{}，返回：{}", exitRequest, objectResponse);
        }
    }

}
