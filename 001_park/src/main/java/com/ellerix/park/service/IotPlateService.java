/*
 * Contract for IotPlate records, which link orders to suspected fake plates, on top of
 * IBaseService. The plain methods return a count, recheck views or IotPlate rows for a plate or
 * order number. The three getters wrap a recheck count, recheck lists and MadePlateVo lists in
 * ObjectResponse for a ManagerInOutRequest.
 */
package com.ellerix.park.service;

import com.ellerix.cloudcenter.domain.request.ManagerInOutRequest;
import com.ellerix.cloudcenter.domain.vo.MadePlateVo;
import com.ellerix.cloudcenter.domain.vo.PlateRecheckVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.IotPlate;

import java.util.List;

/**
 * <p>
 * 疑似假牌关联 服务类
 * </p>
 */
public interface IotPlateService extends IBaseService<IotPlate> {

    /**
     * 查询订单中的疑似假牌
     */
    Integer selectPlateCount(ManagerInOutRequest manage, String plateNum);

    /**
     * 查询疑似假牌中对应的订单
     */
    List<PlateRecheckVo> selectRecheckVo(ManagerInOutRequest manage, String plateNum);

    /**
     * 通过orderNum查询iot_plate
     */
    List<IotPlate> selectIotPlateByOrderNum(String orderNum);

    ObjectResponse<Integer> getPlateRecheckCount(ManagerInOutRequest manage);

    ObjectResponse<List<PlateRecheckVo>> getRecheckList(ManagerInOutRequest manage);

    ObjectResponse<List<MadePlateVo>> getMadePlateList(ManagerInOutRequest manage);
}
