package com.ellerix.order.service;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.vo.NotPayDetailVo;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.order.domain.entity.OrderNotpay;

import java.util.List;

/** Stand-in for the order service's arrears (unpaid order) service. */
public interface OrderNotpayService extends IBaseService<OrderNotpay> {

    OrderNotpay getOrderNotpayByOrderNum(String orderNum);

    List<OrderNotpay> getListByOrderNums(List<String> orderNums);

    List<OrderNotpay> queryNotPayFee(Long parkId, String plateNum, Integer exType, ParkConfig parkConfig);

    void updatePaidByOrderNums(List<NotPayDetailVo> notPayDetails, String channelId, String accountName);

    void deleteByOrderNum(String orderNum);

    void addOrderNotpay(OrderNotpay orderNotpay);
}
