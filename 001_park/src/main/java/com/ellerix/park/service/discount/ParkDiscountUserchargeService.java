package com.ellerix.park.service.discount;

import com.ellerix.cloudcenter.domain.discount.ParkDiscountUsercharge;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
* parkDiscountUserchargeService接口
*/
public interface ParkDiscountUserchargeService extends IBaseService<ParkDiscountUsercharge> {

    /**
     * 根据id获取实体
     * 
     * @param id 主键id
     * @return parkDiscountUsercharge
     */
    ParkDiscountUsercharge getParkDiscountUserchargeById(Long id);

    /**
     * 保存实体信息
     * @param entity parkDiscountUsercharge
     * @return 执行是否成功
     */
    Boolean addParkDiscountUsercharge(ParkDiscountUsercharge entity);

    /**
     * 更新实体信息
     * @param entity parkDiscountUsercharge
     * @return 执行是否成功
     */
    Boolean modifyParkDiscountUsercharge(ParkDiscountUsercharge entity);

    /**
     * 根据id删除实体
     * @param id 主键id
     * @return 执行是否成功
     */
    Boolean removeParkDiscountUserchargeById(Long id);

    /**
     * 根据车场id获取一条记录
     * @param parkId 车场id
     */
    ParkDiscountUsercharge getParkDiscountUserchargeByParkId(Long parkId);
}
