/*
 * Keeps a park's red-packet balance, in fen. Each method resolves the park code to a park through
 * ParkService and then loads the balance row by the park's id. A missing park or a missing row
 * gives a failed response with "404". queryBalance returns the balance. deduct and refund each
 * read the balance, change it by the amount and write it back inside one transaction.
 */
package com.ellerix.park.service.redpack;

import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.redpack.RedpackOperService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.redpack.RedpackInfoDao;
import com.ellerix.fee.domain.entity.RedpackInfo;
import com.ellerix.park.domain.entity.park.Park;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 红包业务操作服务类
 */
@Service
public class RedpackOperServiceImpl implements RedpackOperService {
    private static final Logger log = LoggerFactory.getLogger(RedpackOperServiceImpl.class);

    @Autowired
    private ParkService parkService;
    @Autowired
    private RedpackInfoDao redpackInfoDao;

    /**
     * 查询余额
     *
     * @param parkCode 停车场编号
     */
    @Override
    public ObjectResponse<Integer> queryBalance(String parkCode) {
        // A missing park is answered like a park without a red-packet account.
        Park park = parkService.findByParkCode(parkCode).getData();
        RedpackInfo redpackInfo = park == null ? null : redpackInfoDao.selectByParkId(park.getId());
        if (redpackInfo == null) {
            return ObjectResponse.failed("404");
        }
        // The balance uses the same unit as the amounts that deduct and refund apply, which is
        // fen.
        return ObjectResponse.success(redpackInfo.getBalance());
    }

    /**
     * 转账扣款（红包）
     *
     * @param parkCode 停车场编号
     * @param amount   金额(分)
     */
    @Transactional
    @Override
    public ObjectResponse deduct(String parkCode, Integer amount) {
        Park park = parkService.findByParkCode(parkCode).getData();
        RedpackInfo redpackInfo = park == null ? null : redpackInfoDao.selectByParkId(park.getId());
        if (redpackInfo == null) {
            return ObjectResponse.failed("404");
        }
        // amount is unboxed here, so it must not be null. For example, a balance of 500 and an
        // amount of 120 store 380.
        int newBalance = redpackInfo.getBalance().intValue() - amount.intValue();
        redpackInfo.setBalance(newBalance);
        // The row is read FOR UPDATE, so a concurrent deduct or refund of the park waits until this
        // transaction ends.
        redpackInfoDao.updateByParkId(redpackInfo);
        // The response carries no data. Callers read only success or failure.
        return ObjectResponse.success();
    }

    /**
     * 转账到账（红包）
     *
     * @param parkCode 停车场编号
     * @param amount   金额(分)
     */
    @Transactional
    @Override
    public ObjectResponse refund(String parkCode, Integer amount) {
        Park park = parkService.findByParkCode(parkCode).getData();
        RedpackInfo redpackInfo = park == null ? null : redpackInfoDao.selectByParkId(park.getId());
        if (redpackInfo == null) {
            return ObjectResponse.failed("404");
        }
        // This is the reverse of deduct. For example, a balance of 380 and an amount of 120 store
        // 500.
        int newBalance = redpackInfo.getBalance().intValue() + amount.intValue();
        redpackInfo.setBalance(newBalance);
        // The row is written by park id inside the @Transactional method, so a runtime exception
        // rolls the write back.
        redpackInfoDao.updateByParkId(redpackInfo);
        return ObjectResponse.success();
    }
}
