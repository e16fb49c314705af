package com.ellerix.park.service.park;

import com.ellerix.common.domain.Page;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.park.ParkRecoveryApply;
import com.ellerix.park.domain.request.ParkRecoveryApplyQuery;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 */
public interface ParkRecoveryApplyService extends IBaseService<ParkRecoveryApply> {

    /**
    * <p>
    * 根据编号获取
    * </p>
    */
    public ParkRecoveryApply getParkRecoveryApplyById(Long id);

    /**
    * <p>
    * 添加
    * </p>
    */
    public Boolean addParkRecoveryApply(ParkRecoveryApply parkRecoveryApply);

    /**
    * <p>
    * 修改
    * </p>
    */
    public Boolean modifyParkRecoveryApply(ParkRecoveryApply parkRecoveryApply);

    /**
    * <p>
    * 移除
    * </p>
    */
    public Boolean removeParkRecoveryApplyById(Long id);

    /**
    * <p>
    * 停车场申请对账
    * </p>
    */
    public Boolean parkRecoveryApply(ParkRecoveryApply parkRecoveryApply);

    /**
    * <p>
    * 停车场对账列表
    * </p>
    */
    public Page<ParkRecoveryApply> getParkRecoveryApplyPage(ParkRecoveryApplyQuery query, List<Long> parkIds);

    /**
    * <p>
    * 停车场对账服务费合计
    * </p>
    */
    public BigDecimal totalServiceCharge(ParkRecoveryApplyQuery query, List<Long> parkIds);

    /**
    * <p>
    * 根据订单号获取对账信息
    * </p>
    */
    public ParkRecoveryApply getParkRecoveryApplyByOrder(String orderNo);

    /**
     * Overload of the order-number lookup that matches on the order's numeric id.
     */
    public ParkRecoveryApply getParkRecoveryApplyByOrder(Long orderId);

    /**
     * 获取审批中的对账申请数量
     * @param parkIds
     * @return
     */
    Integer getApplyCount(List<Long> parkIds);

    /**
     * 获取最近的对账申请 （包含改订单即将过期）
     * @param parkId
     * @return
     */
    ParkRecoveryApply getParkRecoveryApplyByParkId(Long parkId);

    /**
     * 获取一个可用的对账申请
     * @param parkId
     * @return
     */
    ParkRecoveryApply getValidateRecoveryApplyByParkId(Long parkId);

}
