package com.ellerix.park.service.discount;

import com.ellerix.cloudcenter.domain.discount.OrderDiscountRefund;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
* orderDiscountRefundService接口
*/
public interface OrderDiscountRefundService extends IBaseService<OrderDiscountRefund> {

    /**
     * 根据id获取实体
     * 
     * @param id 主键id
     * @return orderDiscountRefund
     */
    OrderDiscountRefund getOrderDiscountRefundById(Long id);

    /**
     * 根据编号获取退款记录
     *
     * @param discountNo 编号
     */
    OrderDiscountRefund getOrderDiscountRefundByNo(String discountNo);

    /**
     * 保存实体信息
     * @param entity orderDiscountRefund
     * @return 执行是否成功
     */
    Boolean addOrderDiscountRefund(OrderDiscountRefund entity);

    /**
     * 更新实体信息
     * @param entity orderDiscountRefund
     * @return 执行是否成功
     */
    Boolean modifyOrderDiscountRefund(OrderDiscountRefund entity);

    /**
     * 根据id删除实体
     * @param id 主键id
     * @return 执行是否成功
     */
    Boolean removeOrderDiscountRefundById(Long id);

}
