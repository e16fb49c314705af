package com.ellerix.park.service.other.impl;

import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.service.other.AutopayService;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * Enter and exit notices for password-free (autopay) payment. The autopay partner is an outside
 * server that this service does not reach: the notices are logged and no partner answer comes back.
 */
@Slf4j
@Service
public class AutopayServiceImpl implements AutopayService {

    @Override
    public String enterNotify(Long enterCarId, String orderNum, String carNumber, String entryImage, Long parkId, Integer carType) {
        log.info("[免密支付] 入场通知 {} {} {} {} {} {}", enterCarId, orderNum, carNumber, entryImage, parkId, carType);
        return null;
    }

    @Override
    public String exitNotify(OrderInfo orderInfo, String paykey) {
        log.info("[免密支付] 离场通知 orderNum[{}] plateNum[{}] paykey[{}]", orderInfo == null ? null : orderInfo.getOrderNum(),
                orderInfo == null ? null : orderInfo.getPlateNum(), paykey);
        return null;
    }
}
