package com.ellerix.order.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.order.dao.YzyPayDao;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.YzyPay;
import com.ellerix.order.service.YzyPayService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the order service's Yzy package payment service, over this service's yzy_pay table.
 */
@Service
public class YzyPayServiceImpl implements YzyPayService {

    @Autowired
    private YzyPayDao yzyPayDao;

    @Override
    public void addYzyPay(YzyPay yzyPay) {
        yzyPayDao.insert(yzyPay);
    }

    @Override
    public void updatePayByTradeNo(OrderPay orderPay) {
        YzyPay update = new YzyPay();
        update.setPayWay(orderPay.getPayWay());
        update.setPayStatus(orderPay.getPayStatus());
        yzyPayDao.update(update, Wrappers.lambdaQuery(YzyPay.class).eq(YzyPay::getTradeNo, orderPay.getTradeNo()));
    }
}
