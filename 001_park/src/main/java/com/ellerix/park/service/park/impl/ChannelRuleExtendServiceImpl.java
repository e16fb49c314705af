/*
 * Implements the channel rule extension lookup with a MyBatis-Plus lambda query over the base
 * service's list method.
 */
package com.ellerix.park.service.park.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.park.ChannelRuleExtendMapper;
import com.ellerix.park.domain.entity.park.ChannelRuleExtend;
import com.ellerix.park.service.park.ChannelRuleExtendService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class ChannelRuleExtendServiceImpl extends BaseServiceImpl<ChannelRuleExtendMapper, ChannelRuleExtend> implements ChannelRuleExtendService {
    @Override
    public List<ChannelRuleExtend> getChannelRuleExtendsByChannelId(Long id) {
        // Matches rows whose channelId equals id and whose status is 0; an empty list comes back
        // when nothing matches.
        return list(Wrappers.lambdaQuery(ChannelRuleExtend.class)
                .eq(ChannelRuleExtend::getChannelId, id)
                .eq(ChannelRuleExtend::getStatus, 0)
        );
    }

}
