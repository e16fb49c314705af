/*
 * Lends out SIP hotline addresses from a database pool and takes them back. getSip takes a Redis
 * distributed lock, picks the free row (status 1) with the lowest sip, marks it 0 and returns its
 * address. receiveSip sets the row for a given address back to 1 so it can be lent again. The two
 * calls form a borrow-and-return pair around each use of an address.
 */
package com.ellerix.park.service.parkvip.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.domain.parkvip.CallSip;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.CallSipMapper;
import com.ellerix.park.service.parkvip.CallSipService;
import com.ellerix.third.utils.RedisUtils;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * sip热线地址接口实现
 *
 */
@Service
public class CallSipServiceImpl extends BaseServiceImpl<CallSipMapper, CallSip> implements CallSipService {


    /**
     * This key differs from the hotline-number lock key, so SIP draws and number draws do not
     * block each other.
     */
    private static final String LOCK_KEY = "LOCK:SIP:";

    @Autowired
    private RedisUtils redisUtils;

    @Override
    public CallSip getCallSipById(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean addCallSip(CallSip callSip) {
        return this.save(callSip);
    }

    @Override
    public Boolean modifyCallSip(CallSip callSip) {
        return this.updateById(callSip);
    }

    @Override
    public Boolean removeCallSipById(Long id) {
        return this.removeById(id);
    }

    @Override
    public String getSip() {
        String requestId = UUIDTools.getUuid();
        try {
            if (redisUtils.tryGetDistributedLock(LOCK_KEY, requestId)){
                CallSip one = this.getOne(Wrappers.<CallSip>lambdaQuery()
                        .eq(CallSip::getStatus, 1)
                        .orderByAsc(CallSip::getSip)
                        .last("limit 1"));
                if(Objects.isNull(one)){
                    log.warn("-------------[SIP池用尽]-------------");
                    // An exhausted pool returns null, while a busy lock or an exception returns an
                    // empty string, so callers must check for both.
                    return null;
                }
                one.setStatus(0);
                this.updateById(one);
                return one.getSip();
            }else{
                log.warn("-------------[热线号码池获取失败]-------------");
                return "";
            }
        }catch (Exception e){
            log.warn("-------------[热线号码池获取失败]-------------");
            return "";
        }finally {
            // This release runs on every exit path, including the early returns above.
            redisUtils.releaseDistributedLock(LOCK_KEY, requestId);
        }
    }

    @Override
    public void receiveSip(String sip) {
        // Matches on the exact address. If no row has it the call does nothing, and returning an
        // address that is already free leaves it at 1.
        CallSip one = this.getOne(Wrappers.lambdaQuery(CallSip.class).eq(CallSip::getSip, sip).last("limit 1"));
        if(Objects.nonNull(one)){
            one.setStatus(1);
            this.updateById(one);
        }
    }
}
