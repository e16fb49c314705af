package com.ellerix.park.service.sms;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleBase;

import java.time.LocalDateTime;

import org.springframework.transaction.annotation.Transactional;

/**
 * Base for the SMS alarm rule services: one rule row per park.
 */
public class SmsAlarmRuleBaseService<M extends SuperMapper<T>, T extends SmsAlarmRuleBase> extends BaseServiceImpl<M, T> {

    /**
     * Updates the park's rule row when it has one, else inserts it.
     */
    @Transactional
    public boolean saveOrUpdateByParkId(T param) {
        // If several rows share the park, only the row returned here is updated.
        T old = baseMapper.selectLimitOne(Wrappers.<T>query().eq("park_id", param.getParkId()));
        LocalDateTime now = LocalDateTime.now();
        param.setUpdateTime(now);
        if (old == null) {
            // Clearing the id keeps an id set by the caller out of the insert.
            param.setId(null);
            param.setCreateTime(now);
            return save(param);
        }
        // On update, the caller's id is replaced by the stored row's id.
        param.setId(old.getId());
        return updateById(param);
    }

}
