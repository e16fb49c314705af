package com.ellerix.park.service.order.impl.exit;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.CarOrderExitService;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.freespace.UpdateParkFreeSpaceServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Exit of a car at a camera (P2C) lane: finds its order, then closes it at a single-channel lane
 * here, or at the master channel of a park with inner regions.
 */
@Service("carOrderExitService")
public class CarOrderExitServiceImpl extends CommonExitImpl implements CarOrderExitService {
    private static final Logger log = LoggerFactory.getLogger(CarOrderExitServiceImpl.class);

    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private UpdateParkFreeSpaceServiceImpl updateParkFreeSpaceService;
    @Autowired
    private MasterChannelCarOrderExitServiceImpl masterChannelCarOrderExitService;

    @Override
    @Transactional
    public ObjectResponse<Map<String, Object>> exit(CarExitRequest exitRequest) {
        return exit(exitRequest, 2, null);
    }

    @Override
    @Transactional
    public ObjectResponse<Map<String, Object>> exceptionExit(CarExitRequest exitRequest, Integer oddStatus) {
        return exit(exitRequest, 4, oddStatus);
    }

    private ObjectResponse<Map<String, Object>> exit(CarExitRequest exitRequest, Integer status, Integer oddStatus) {
        OrderInfo orderInfo = StringUtils.isNotBlank(exitRequest.getOrderNum())
                ? orderInfoDao.selectByOrderNum(exitRequest.getOrderNum())
                : orderService.findInParkId(exitRequest.getPlateNum(), exitRequest.getParkId()).getData();
        if (orderInfo == null) {
            log.info("[端云-车辆离场服务] 未找到入场记录，车牌号：{}，订单号：{}", exitRequest.getPlateNum(), exitRequest.getOrderNum());
            return ObjectResponse.failed("404", "未找到入场记录");
        }
        exitRequest.setOrderNum(orderInfo.getOrderNum());
        Map<String, Object> map = new HashMap<>();
        map.put("orderNum", orderInfo.getOrderNum());
        // An order that has already left is not closed twice.
        if (!Integer.valueOf(1).equals(orderInfo.getServiceStatus())) {
            log.info("[端云-车辆离场服务] 重复离场，orderNum：{}，状态：{}", orderInfo.getOrderNum(), orderInfo.getServiceStatus());
            return ObjectResponse.success(map);
        }
        ReportParamHolder paramHolder = new ReportParamHolder(exitRequest.getParkId(), exitRequest.getParkCode(),
                exitRequest.getInandoutCode(), null, null, exitRequest.getPlateNum(), 2, orderInfo.getOrderNum());
        Park park = paramHolder.getParkInfo();
        ParkInoutdevice parkChannel = paramHolder.getParkChannel();
        if (park != null && Integer.valueOf(1).equals(park.getIsInterior()) && parkChannel != null
                && Integer.valueOf(1).equals(parkChannel.getIsMaster())) {
            return masterChannelCarOrderExitService.exit(exitRequest, paramHolder, status, oddStatus, orderInfo);
        }
        return exit(exitRequest, paramHolder, status, oddStatus, orderInfo);
    }

    /**
     * Single-channel exit: closes the order and gives its space back to the park.
     */
    @Override
    public ObjectResponse<Map<String, Object>> exit(CarExitRequest exitRequest, ReportParamHolder paramHolder, Integer status,
                                                    Integer oddStatus, OrderInfo orderInfo) {
        Long parkId = exitRequest.getParkId();
        String orderNum = orderInfo.getOrderNum();
        commonExitFlow(exitRequest, status, oddStatus, parkId, orderNum, orderInfo);

        ParkConfig parkConfig = paramHolder.getParkConfig();
        if (!PlateTypeEnum.月卡车.getType().equals(orderInfo.getType())
                || NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1) {
            if (parkConfig.getCalcSpaceMethod(1) == 1) {
                updateParkFreeSpaceService.addFreeSpace(parkId, null, 1);
            } else if (parkConfig.getCalcSpaceMethod(1) == 2) {
                updateParkFreeSpaceService.syncFreeSpace(parkId, null);
            }
            mqPushService.pushParkFreeSpace(parkId);
        }
        asyncHandler(exitRequest, parkId, orderNum, orderInfo, parkConfig, oddStatus);
        Map<String, Object> map = new HashMap<>();
        map.put("orderNum", orderNum);
        return ObjectResponse.success(map);
    }
}
