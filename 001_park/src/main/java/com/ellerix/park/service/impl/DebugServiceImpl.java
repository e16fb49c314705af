/*
 * Implements the debugging assistant's DebugService operations, which simulate a vehicle entering,
 * leaving, paying, a display and voice test, and a manual barrier operation on one park channel.
 * Most operations first resolve the channel's device serial number through
 * CacheHandle.getSerialNumber from the park code and aisle code, returning the thrown
 * ResponseBodyException's code and message if that fails. They then look up the park and channel
 * through ParkService. Display and voice commands go through DownShowSayHandle, and gate commands
 * through P2cRemoteSwitchServiceImpl. Failures are reported as 3002 for a gate command and 3003
 * for a display or voice command.
 */
package com.ellerix.park.service.impl;

import com.alibaba.fastjson.TypeReference;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.DebugService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.SwitchTypeEnum;
import com.ellerix.cloudcenter.domain.request.BarriergateOperRequest;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.DataEnterRequest;
import com.ellerix.cloudcenter.domain.request.EnterDebugRequest;
import com.ellerix.cloudcenter.domain.request.ExitDebugRequest;
import com.ellerix.cloudcenter.domain.request.PayDebugRequest;
import com.ellerix.cloudcenter.domain.request.ShowSayDebugRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.PlateColorEnum;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.p2c.impl.P2cRemoteSwitchServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.flow.p2c.impl.CarExitFlowProcessImpl;
import com.ellerix.park.service.handle.showsay.DownShowSayHandle;
import com.ellerix.park.service.impl.base.ManageServiceBase;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.park.service.report.p2c.impl.exit.CarExitBaseHandler;
import com.ellerix.third.utils.RedisUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * @Description 调试助手接口
 */
@Service
public class DebugServiceImpl extends ManageServiceBase implements DebugService {

    private static final Logger log = LoggerFactory.getLogger(DebugServiceImpl.class);

    /**
     * Source of park, channel (ParkInoutdevice) and advanced configuration lookups; every public
     * method here depends on it.
     */
    @Autowired
    private ParkService parkService;

    /**
     * Maps park code plus aisle code to a device serial number, gives device info by serial, and
     * holds the per-channel exit request and fee written by payDebug.
     */
    @Autowired
    private CacheHandle cacheHandle;

    /**
     * Builds the exit response (open flag, display and voice text) from the FlowRet that exitDebug
     * prepares.
     */
    @Autowired
    private CarExitBaseHandler carExitBaseHandler;

    /**
     * Used only by tempHandle to price a car that has no in-park order when a fixed fee is
     * configured.
     */
    @Autowired
    private CarExitFlowProcessImpl carExitFlowProcess;

    /**
     * Opens the gate in enterDebug and runs the manual operation in barriergateOper; exitDebug
     * uses the other field of the same type.
     */
    @Autowired
    @Qualifier("p2cRemoteSwitchServiceImpl")
    private P2cRemoteSwitchServiceImpl p2c_remoteSwitchService;

    /**
     * Reads the asynchronous entry result that enterDebug waits for.
     */
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    protected DownShowSayHandle downShowSayHandle;
    @Autowired
    protected P2cRemoteSwitchServiceImpl remoteSwitchService;

    /**
     * Simulates an entry. It optionally opens the gate, then sends a display and voice command
     * chosen from the request type, then records the entry with the debug flag set. When the entry
     * call answers with code 12002, the result arrives asynchronously and this method waits for
     * it.
     */
    @Override
    public ObjectResponse enterDebug(EnterDebugRequest enterDebugRequest, String topic) {
        String parkCode = enterDebugRequest.getParkCode();
        String plateNum = enterDebugRequest.getPlateNum();
        String serialNumber;
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, enterDebugRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        Long parkId = getParkId(parkCode);
        // 1. 查询是否支持临时车
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, enterDebugRequest.getAisleCode());
        ParkInoutdevice channel = channelResp.getData();
        ObjectResponse.notError(channelResp);
        // 2. 不支持临时车进入
        if (enterDebugRequest.getType() == 1 && channel.getIsAllowTempcarrun() != null && channel.getIsAllowTempcarrun() == 0) {
            FlowCondition.ResultCode resultCode = FlowCondition.ResultCode.有牌车不允许临时车进入;
            ObjectResponse objectResponse2 = downShowSayHandle.showSayExec(parkId, parkCode, channel.getId(), plateNum, enterDebugRequest.getType(), resultCode, null, serialNumber, 1, enterDebugRequest.getAisleCode(), true);
            if (!ObjectResponse.isSuccess(objectResponse2)) {
                return ObjectResponse.failed("3003");
            }
            return ObjectResponse.success();
        }

        // 3. 是否开闸
        if (enterDebugRequest.getIsOpen().equals(1)) {
            String msgId = p2c_remoteSwitchService.open(SwitchTypeEnum.开闸.getType(), parkId, enterDebugRequest.getParkCode(), serialNumber, enterDebugRequest.getPlateNum());
            if (msgId == null) {
                log.info("<平台入场> 开闸指令下发失败");
                return ObjectResponse.failed("3002");
            }
        }
        FlowCondition.ResultCode resultCode = null;
        Map<String, Object> para = new HashMap<>();
        // 4. 语音播报
        if (enterDebugRequest.getType() == 1) {
            resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
        } else if (enterDebugRequest.getType() == 2) {
            resultCode = FlowCondition.ResultCode.月卡车;
        } else if (enterDebugRequest.getType() == 3) {
            resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
        } else if (enterDebugRequest.getType() == 4) {
            resultCode = FlowCondition.ResultCode.VIP车辆;
        } else {
            para.put("isShow", 1);
            resultCode = FlowCondition.ResultCode.黑名单车;
        }
        ObjectResponse<?> objectResponse = downShowSayHandle.showSayExec(parkId, parkCode, channel.getId(), plateNum, enterDebugRequest.getType(), resultCode, para, serialNumber, 1, serialNumber, true);
        if (!ObjectResponse.isSuccess(objectResponse)) {
            return ObjectResponse.failed("3003");
        }
        DataEnterRequest enterRequest = new DataEnterRequest();
        // Copies properties with matching names from the debug request. The next two lines then
        // force car type 1 and the debug flag, overriding whatever was copied.
        BeanUtils.copyProperties(enterDebugRequest, enterRequest);
        enterRequest.setCarType(1);
        enterRequest.setDebug(true);
        // 5. 服务入场
        ObjectResponse<Void> objectResponse1 = enter(enterRequest, parkCode, serialNumber, parkId, plateNum, topic);
        // 6. 等待异步查询是否成功
        if ("12002".equals(objectResponse1.getCode())) {
            String messageId = objectResponse1.getMsg();
            // 等待入场结果返回
            ObjectResponse<Object> objectResponse2 = (ObjectResponse<Object>) AsyncNotifyInterface.wait(messageId, 4000l,
                    () -> redisUtils.get(AsyncNotifyInterface.getMessageKey(messageId), new TypeReference<ObjectResponse<Object>>() {
                    }));
            // A null result means no entry result was obtained, which is reported as 500.
            if (objectResponse2 == null) {
                return ObjectResponse.failed("500", "入场失败");
            }
            // 入场结果异步返回
            return ObjectResponse.instance(objectResponse2.getCode(), objectResponse2.getMsg());
        }
        // 失败或直接入场
        return objectResponse1;
    }

    /**
     * Simulates an exit for one of five request types. It loads the park, channel and advanced
     * configuration, finds any in-park order, and turns the type into a FlowRet. It then lets
     * CarExitBaseHandler produce the response, opens the gate when that response asks for it, and
     * sends its display and voice text.
     */
    @Override
    public ObjectResponse exitDebug(ExitDebugRequest exitDebugRequest) {
        Integer type = exitDebugRequest.getType();
        String parkCode = exitDebugRequest.getParkCode();
        String aisleCode = exitDebugRequest.getAisleCode();
        String plateNum = exitDebugRequest.getPlateNum();
        // 查询车场信息
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();
        // 查询通道id
        ObjectResponse<ParkInoutdevice> inOutDeviceByCode = parkService.getInOutDeviceByCode(parkId, aisleCode);
        ObjectResponse.notError(inOutDeviceByCode);
        ParkInoutdevice channel = inOutDeviceByCode.getData();
        String inandoutName = channel.getInandoutName();
        // 查询高级配置
        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(parkId);
        if (!ObjectResponse.isSuccess(parkConfigObjectResponse)) {
            return ObjectResponse.failed("500", "车场高级配置未保存");
        }
        // 设备编号
        String serialNumber = null;
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, aisleCode);
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        // 特殊车是否直接开闸
        boolean isSpecialCarFree = true;
        ParkConfig parkConfig = parkConfigObjectResponse.getData();
        if (parkConfig.getIsfreeSpecialcar() == 0) {
            isSpecialCarFree = false;
        }
        FlowCondition.FlowRet flowRet = new FlowCondition.FlowRet();

        // 封装离场信息
        CarExitRequest exitRequest = new CarExitRequest();
        exitRequest.setParkCode(parkCode);
        // 通道code
        exitRequest.setInandoutCode(aisleCode);
        // 通道名
        exitRequest.setInandoutName(inandoutName);
        // 车牌
        exitRequest.setPlateNum(plateNum);
        // 车场id
        exitRequest.setParkId(parkId);
        // 离场时间
        long exitTime = DateTools.unixTimestamp();
        exitRequest.setExitTime(exitTime);
        // 默认临时 便于tempHandler
        exitRequest.setCarType(1);
        // 判断平台是否有入场订单
        boolean isInPark = true;
        // 停车时长 离场时间-入场时间
        long parkTime = 0L;
        // When an in-park order is found, parking time is the exit time minus the order's enter
        // time, in the units DateTools.unixTimestamp returns. Example: enter 1000 and exit 1600
        // give 600. Without an order, parkTime stays 0 and the order number stays unset.
        ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findInPark(plateNum, parkCode);
        if (ObjectResponse.isSuccess(orderInfoObjectResponse)) {
            OrderInfo orderInfo = orderInfoObjectResponse.getData();
            exitRequest.setOrderNum(orderInfo.getOrderNum());
            exitRequest.setCarType(orderInfoObjectResponse.getData().getCarType());
            parkTime = exitTime - orderInfo.getEnterTime();
        } else {
            isInPark = false;
        }
        // A type outside 1 to 5 matches no case, so neither the FlowRet result code nor the exit
        // type is set before the handler runs.
        switch (type) {
            // 自动出场
            case 1:
                // Type 1 prices the car as temporary through tempHandle.
                exitRequest.setType(1);
                tempHandle(parkCode, aisleCode, plateNum, parkId, isInPark, orderInfoObjectResponse, parkConfig, flowRet);
                break;
            // 月卡车自动放行
            case 2:
                exitRequest.setType(2);
                flowRet.setResultCode(FlowCondition.ResultCode.月卡车);
                break;
            // 特殊车自动放行
            case 3:
                exitRequest.setType(3);
                // Type 3 is released as a free special car only when the configuration allows it;
                // otherwise it is priced like type 1.
                if (isSpecialCarFree) {
                    flowRet.setResultCode(FlowCondition.ResultCode.特殊车辆免费);
                } else {
                    tempHandle(parkCode, aisleCode, plateNum, parkId, isInPark, orderInfoObjectResponse, parkConfig, flowRet);
                }
                break;
            // 平台缴费自动出场
            case 4:
                exitRequest.setType(4);
                // Type 4 checks the order data directly rather than isInPark, and queries the fee
                // with the channel's own code.
                if (orderInfoObjectResponse.getData() != null) {
                    // 查询是否缴费 查询费用
                    ObjectResponse<QueryOrderFeeResponse> queryOrderFeeResponseObjectResponse = orderService.p2cQueryFee(orderInfoObjectResponse.getData(), parkConfig, channel.getInandoutCode());
                    ObjectResponse.notError(queryOrderFeeResponseObjectResponse);
                    QueryOrderFeeResponse orderFee = queryOrderFeeResponseObjectResponse.getData();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("orderFee", orderFee);
                    // 如果未支付金额为0
                    String unPayPrice = orderFee.getUnpayPrice();
                    // Compares numerically, so "0" and "0.00" both count as unpaid zero. Example:
                    // unpaid 0 and total 0 give 免费时间内 plus isreleaseFreetm; unpaid 0 and total 5
                    // give 无需缴费; unpaid 5 gives 需缴费. All three carry orderFee in their parameters.
                    if (Float.parseFloat(unPayPrice) == 0) {
                        String totalAmount = orderFee.getTotalAmount();
                        // 如果总金额=0,则说明还在免费时长内离场
                        if (Float.parseFloat(totalAmount) == 0) {
                            flowRet.setResultCode(FlowCondition.ResultCode.免费时间内);
                            paramMap.put("isreleaseFreetm", parkConfig.getIsreleaseFreetm());
                            flowRet.setPara(paramMap);
                        }
                        // 无需缴费
                        else {
                            flowRet.setResultCode(FlowCondition.ResultCode.无需缴费);
                            flowRet.setPara(paramMap);
                        }
                    } else {
                        // 需缴费离场
                        flowRet.setResultCode(FlowCondition.ResultCode.需缴费);
                        flowRet.setPara(paramMap);
                    }
                } else {
                    // Without an order, no parameters are set, only the result code.
                    flowRet.setResultCode(FlowCondition.ResultCode.无入场记录);
                }

                break;
            // 黑名单车自动放行
            case 5:
                // Blacklisted cars are sent with exit type 1 rather than 5.
                exitRequest.setType(1);
                flowRet.setResultCode(FlowCondition.ResultCode.黑名单车);
                break;
        }
        P2cBaseRequest<CarExitRequest> baseRequest = new P2cBaseRequest<>();
        baseRequest.setBizContent(exitRequest);
        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(serialNumber);
        // The report parameters carry the device version taken from the cached device info. They
        // also carry the order number, which is null when no in-park order was found.
        ReportParamHolder paramHolder = new ReportParamHolder(exitRequest.getParkId(), exitRequest.getParkCode(), exitRequest.getInandoutCode(), serialNumber, deviceInfo.getVersion(), exitRequest.getPlateNum(), 2, exitRequest.getOrderNum());
        P2cBaseResponse<CarEnexResponse> p2cBaseResponse = carExitBaseHandler.notOpenedFlowHandle(baseRequest, paramHolder, flowRet, parkTime);
        CarEnexResponse data = p2cBaseResponse.getData();
        // A null open flag or any value other than 1 leaves the gate closed, but the display and
        // voice text is still sent.
        if (data.getOpenFlag() != null && data.getOpenFlag() == 1) {
            String msgId = remoteSwitchService.open(SwitchTypeEnum.开闸.getType(), parkId, exitDebugRequest.getParkCode(), serialNumber, exitDebugRequest.getPlateNum());
            if (msgId == null) {
                log.info("<调试助手-平台离场> 开闸指令下发失败，车牌号：{}", plateNum);
                return ObjectResponse.failed("3002");
            }
        }
        // 语音屏显播报
        ObjectResponse objectResponse = downShowSayHandle.fixShowSayExec(parkId, parkCode, channel.getId(), plateNum, data.getShow(), data.getSay(), "", serialNumber, true);
        if (!ObjectResponse.isSuccess(objectResponse)) {
            log.info("<调试助手-平台离场> 语音显示指令下发失败，车牌号：{}", plateNum);
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.success();
    }

    /**
     * 收费处理
     *
     * @param parkCode
     * @param aisleCode
     * @param plateNum
     * @param parkId
     * @param isInPark
     * @param orderInfoObjectResponse
     * @param parkConfig
     * @param flowRet
     */
    private void tempHandle(String parkCode, String aisleCode, String plateNum, Long parkId, boolean isInPark, ObjectResponse<OrderInfo> orderInfoObjectResponse, ParkConfig parkConfig, FlowCondition.FlowRet flowRet) {
        // Fills flowRet with a result code and parameters for a car priced as temporary. With an
        // in-park order it queries the fee and picks 无需缴费 or 需缴费 from the unpaid amount. Without
        // one it asks FlowCondition for a fixed fee and picks 无入场记录 or 固定费用. The result code and
        // parameter map are set on every path; the map stays empty on the 无入场记录 path.
        FlowCondition.ResultCode code;
        Map<String, Object> para = new HashMap<>();
        if (isInPark) {
            // 查询是否缴费 查询费用
            ObjectResponse<QueryOrderFeeResponse> queryOrderFeeResponseObjectResponse = orderService.p2cQueryFee(orderInfoObjectResponse.getData(), parkConfig, aisleCode);
            ObjectResponse.notError(queryOrderFeeResponseObjectResponse);
            QueryOrderFeeResponse orderFee = queryOrderFeeResponseObjectResponse.getData();
            para.put("orderFee", orderFee);
            // 未支付金额是否为0
            String unPayPrice = orderFee.getUnpayPrice();
            // 无需缴费
            if (Float.parseFloat(unPayPrice) == 0) {
                // 放行
                code = FlowCondition.ResultCode.无需缴费;
            } else {
                // 需缴费离场
                code = FlowCondition.ResultCode.需缴费;
            }
        } else {
            // 查询是否设置固定费用
            float fixedFee = new FlowCondition().fixedFee(parkConfig, 1);
            // A return of -1 leads to 无入场记录; any other value is used as the fixed fee below.
            if (fixedFee == -1f) {
                // 无入场记录
                code = FlowCondition.ResultCode.无入场记录;
            } else {
                // 固定费用
                // 计算停车时长
                long enterTime = DateTools.unixTimestamp();
                // Prices the fixed fee with car type 1, the blue plate description, and the
                // current time as enter time; the result becomes the orderFee parameter.
                ObjectResponse<Park> parkResp = parkService.findByParkId(parkId);
                QueryOrderFeeResponse queryOrderFeeResponse = carExitFlowProcess.fixedFeeHandle(plateNum, parkResp.getData(), parkCode, aisleCode, PlateColorEnum.BULE.getDesc(), parkConfig, fixedFee, 1, enterTime, null);
                para.put("orderFee", queryOrderFeeResponse);
                code = FlowCondition.ResultCode.固定费用;
            }
        }
        flowRet.setResultCode(code);
        flowRet.setPara(para);
    }

    /**
     * Simulates a pending payment. It creates a fresh entry order for the plate and builds a fee
     * record in which the total and unpaid amounts both equal the requested price. It then
     * announces the fee as 需缴费 and stores the exit request and fee record in the cache under the
     * park code and aisle code.
     */
    @Override
    public ObjectResponse payDebug(PayDebugRequest payDebugRequest) {
        // 查询设备
        String serialNumber;
        try {
            serialNumber = cacheHandle.getSerialNumber(payDebugRequest.getParkCode(), payDebugRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        Park park = getPark(payDebugRequest.getParkCode());
        // 执行入场
        CarEnterRequest carEnterRequest = new CarEnterRequest();
        carEnterRequest.setParkId(park.getId());
        carEnterRequest.setParkCode(payDebugRequest.getParkCode());
        carEnterRequest.setEnterTime(DateTools.unixTimestamp());
        carEnterRequest.setPlateNum(payDebugRequest.getPlateNum());
        carEnterRequest.setType(1);
        carEnterRequest.setCarType(1);
        carEnterRequest.setOpenFlag(1);
        carEnterRequest.setEnterWay(1);
        // The entry uses enter time now, type 1, car type 1, open flag 1 and enter way 1. Its
        // order number links the fee record and the exit request below.
        ObjectResponse<CarEnterResult> objectResponse = carOrderEnterService.enter(carEnterRequest);
        if (!ObjectResponse.isSuccess(objectResponse)) {
            return ObjectResponse.failed("500", "订单保存错误");
        }
        CarEnterResult data = objectResponse.getData();

        // 封装费用结构
        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        queryOrderFeeResponse.setOrderNum(data.getOrderNum());
        queryOrderFeeResponse.setParkName(park.getParkName());
        queryOrderFeeResponse.setPlateNum(payDebugRequest.getPlateNum());
        queryOrderFeeResponse.setEnterTime(DateTools.unixTimestamp());
        queryOrderFeeResponse.setCarType(1);
        queryOrderFeeResponse.setQueryTime(DateTools.unixTimestamp());
        queryOrderFeeResponse.setParkTime(0l);
        // The requested price is turned into a string with String.valueOf and used for both the
        // total and the unpaid amount; paid and discount amounts are set to zero and parking time
        // to 0.
        queryOrderFeeResponse.setTotalAmount(String.valueOf(payDebugRequest.getPrice()));
        queryOrderFeeResponse.setUnpayPrice(String.valueOf(payDebugRequest.getPrice()));
        queryOrderFeeResponse.setPaidAmount(String.valueOf(0));
        queryOrderFeeResponse.setDiscountAmount(String.valueOf(0));
        queryOrderFeeResponse.setDiscountPrice(String.valueOf(0));
        queryOrderFeeResponse.setStatus(2);
        // 离场缴费后免费时长
        ObjectResponse<ParkConfig> parkConfigResp = parkService.getParkConfig(park.getId());
        if (!ObjectResponse.isSuccess(parkConfigResp)) {
            return ObjectResponse.failed("500", "车场高级配置未保存");
        }
        // The free time after payment is whatever getIsfreeAfterpay(15) returns from the park
        // configuration, converted to long.
        queryOrderFeeResponse.setFreeTime(parkConfigResp.getData().getIsfreeAfterpay(15).longValue());

        // 封装离场对象
        CarExitRequest carExitRequest = new CarExitRequest();
        carExitRequest.setParkId(park.getId());
        carExitRequest.setParkCode(payDebugRequest.getParkCode());
        carExitRequest.setExitTime(DateTools.unixTimestamp());
        carExitRequest.setPlateNum(payDebugRequest.getPlateNum());
        carExitRequest.setType(1);
        carExitRequest.setCarType(1);
        carExitRequest.setInandoutCode(payDebugRequest.getAisleCode());
        carExitRequest.setOrderNum(data.getOrderNum());

        // 语音屏显播报
        Map<String, Object> para = new HashMap<>();
        // These are the only parameters given to the display and voice command: fee, parking time
        // and order number.
        para.put("fee", queryOrderFeeResponse.getUnpayPrice());
        para.put("parkTime", queryOrderFeeResponse.getParkTime());
        para.put("orderNum", queryOrderFeeResponse.getOrderNum());
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(park.getId(), payDebugRequest.getAisleCode());
        ParkInoutdevice channel = channelResp.getData();
        // The command is sent with the exit request's type, the 需缴费 code and the fee parameters;
        // its result does not change what this method returns.
        downShowSayHandle.showSayExec(park.getId(), park.getParkCode(), channel.getId(), payDebugRequest.getPlateNum(), carExitRequest.getType(), FlowCondition.ResultCode.需缴费, para, serialNumber, 2, serialNumber, false);

        // 记录离场订单号，存储至缓存内
        cacheHandle.setExit(payDebugRequest.getParkCode(), payDebugRequest.getAisleCode(), carExitRequest);
        // 记录订单费用，存储至缓存内
        cacheHandle.setChannelFee(payDebugRequest.getParkCode(), payDebugRequest.getAisleCode(), queryOrderFeeResponse);
        return ObjectResponse.success();
    }

    /**
     * Sends a fixed display text and a test voice text to one channel. The voice text's form
     * depends on the device's screen source and TTS type.
     */
    @Override
    public ObjectResponse showSayDebug(ShowSayDebugRequest showSayDebugRequest) {
        String plateNum = showSayDebugRequest.getPlateNum();
        String aisleCode = showSayDebugRequest.getAisleCode();
        String parkCode = showSayDebugRequest.getParkCode();
        String show = "屏显测试/屏显测试/屏显测试/屏显测试";
        // 获取屏显类型
        ObjectResponse<ParkInoutdevice> inoutDeviceByCode = parkService.getInoutDeviceByCode(aisleCode);
        String say = "6666";
        // If the device lookup fails, the plain voice text is kept. Screen source 1 with TTS type
        // 0 uses the first tagged form. Screen source 1 with any other TTS type keeps the plain
        // text. Any other screen source, including null, uses the second tagged form.
        if (ObjectResponse.isSuccess(inoutDeviceByCode)) {
            ParkInoutdevice data = inoutDeviceByCode.getData();
            if (Integer.valueOf(1).equals(data.getLedLcdSource())) {
                // 亿兆
                if (Integer.valueOf(0).equals(data.getTtsType())) {
                    say = "<4>6666<4>";
                }
            } else {
                // 公司屏,啸盾屏
                say = "<D3>6666<D3>";
            }
        }

        Long parkId = getParkId(parkCode);
        String serialNumber = null;
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, aisleCode);
        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, aisleCode);
        ObjectResponse.notError(channelResp);
        ParkInoutdevice channel = channelResp.getData();
        // 3-屏显
        ObjectResponse<?> objectResponse = downShowSayHandle.fixShowSayExec(parkId, parkCode, channel.getId(), plateNum, show, say, "", serialNumber, true);
        if (!ObjectResponse.isSuccess(objectResponse)) {
            log.info("<语音屏显测试> 语音显示指令下发失败，车牌号：{}", plateNum);
            return ObjectResponse.failed("3003");
        }

        return ObjectResponse.success();
    }

    /**
     * Runs a manual gate operation of the request's type on the channel's device, with no plate
     * number.
     */
    @Override
    public ObjectResponse barriergateOper(BarriergateOperRequest barriergateOperRequest) {
        String parkCode = barriergateOperRequest.getParkCode();
        Long parkId = getParkId(parkCode);
        String deviceNo = null;
        // 查询道闸信息
        try {
            deviceNo = cacheHandle.getSerialNumber(parkCode, barriergateOperRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        // 远程开关闸
        ObjectResponse<RemoteSwitchResponse> objectResponse = p2c_remoteSwitchService.execute(barriergateOperRequest.getType(), parkId, parkCode, deviceNo, null);
        // Success requires a non-null response, code "200" and a result equal to 1; every other
        // outcome is logged and returned as 3002.
        if (objectResponse != null && objectResponse.getCode().equals("200")) {
            RemoteSwitchResponse remoteSwitchResponse = objectResponse.getData();
            if (remoteSwitchResponse.getResult().equals(1)) {
                return ObjectResponse.success();
            } else {
                log.info("开关闸失败，返回：{}", remoteSwitchResponse);
            }
        } else {
            log.info("<手动开关闸> 开关闸指令下发失败");
        }
        return ObjectResponse.failed("3002");
    }

    /**
     * 根据车场code查询车场信息
     *
     * @param parkCode
     * @return
     */
    private Park getPark(String parkCode) {
        // 查询车场信息
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        // Returns the park data once the response has passed notError.
        ObjectResponse.notError(byParkCode);
        return byParkCode.getData();
    }

    /**
     * Resolves the park id by park code through ParkService, using the same lookup as getPark, and
     * is the version the inherited code uses because it overrides the base class method.
     */
    @Override
    protected Long getParkId(String parkCode) {
        // 查询车场信息
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        return park.getId();
    }
}
