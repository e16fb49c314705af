/*
 * Hands out hotline numbers from a database pool and seeds that pool. A row with status 1 is free.
 * getPhoneNum takes a Redis distributed lock, picks the free row with the lowest phoneNum, sets
 * its status to 0 and returns the number, so two callers holding the lock in turn never get the
 * same number. initPhoneNum fills the pool and has to run before any number can be drawn. The
 * plain CRUD methods pass straight through to the inherited base service.
 */
package com.ellerix.park.service.parkvip.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.ellerix.cloudcenter.domain.parkvip.CallPhoneNum;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.CallPhoneNumMapper;
import com.ellerix.park.service.parkvip.CallPhoneNumService;
import com.ellerix.third.utils.RedisUtils;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 热线号码池接口实现
 *
 */
@Service
public class CallPhoneNumServiceImpl extends BaseServiceImpl<CallPhoneNumMapper, CallPhoneNum> implements CallPhoneNumService{

    /**
     * Every caller of getPhoneNum uses this one key, so number draws from all instances take
     * turns.
     */
    private static final String LOCK_KEY = "LOCK:CALL";

    @Autowired
    private RedisUtils redisUtils;


    @Override
    public CallPhoneNum getCallPhoneNumById(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean addCallPhoneNum(CallPhoneNum callPhoneNum) {
        return this.save(callPhoneNum);
    }

    @Override
    public Boolean modifyCallPhoneNum(CallPhoneNum callPhoneNum) {
        return this.updateById(callPhoneNum);
    }

    @Override
    public Boolean removeCallPhoneNumById(Long id) {
        return this.removeById(id);
    }

    @Override
    public String getPhoneNum() {
        // A fresh id for each call marks this caller as the lock owner, and the same id is passed
        // to the release in the finally block.
        String requestId = UUIDTools.getUuid();
        try {
            // When the lock is busy the method neither waits nor retries; it logs and falls
            // through to return an empty string.
            if (redisUtils.tryGetDistributedLock(LOCK_KEY, requestId)){
                CallPhoneNum one = this.getOne(Wrappers.<CallPhoneNum>lambdaQuery()
                        .eq(CallPhoneNum::getStatus, 1)
                        .orderByAsc(CallPhoneNum::getPhoneNum)
                        .last("limit 1"));
                // If no free row is left, the pool is used up and the caller gets an empty string,
                // not null.
                if(Objects.isNull(one)){
                    log.warn("-------------[热线号码池用尽]-------------");
                    return "";
                }
                // The row is marked taken before the lock is released, so the next caller cannot
                // select it.
                one.setStatus(0);
                this.updateById(one);
                return one.getPhoneNum();
            }else{
                log.warn("-------------[热线号码池获取失败]-------------");
            }
        }catch (Exception e){
            // Any failure in the query or the update is swallowed and comes back as an empty
            // string, the same value as an exhausted pool.
            return "";
        }finally {
            redisUtils.releaseDistributedLock(LOCK_KEY, requestId);
        }
        return "";
    }

    @Override
    public Boolean initPhoneNum() {
        DateTime date = DateUtil.date();
        List<CallPhoneNum> callPhoneNums = Lists.newArrayList();
        // Builds numbers 1021 through 1999 inclusive, which is 2000 - 1021 = 979 rows, each free
        // and all sharing one creation time.
        for (int i = 1021; i < 2000; i++) {
            CallPhoneNum callPhoneNum = new CallPhoneNum();
            callPhoneNum.setPhoneNum(i+"");
            callPhoneNum.setStatus(1);
            callPhoneNum.setCreateTime(date);
            callPhoneNums.add(callPhoneNum);
        }
        return this.saveBatch(callPhoneNums);
    }
}
