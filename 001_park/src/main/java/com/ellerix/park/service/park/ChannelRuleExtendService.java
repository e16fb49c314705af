/*
 * Declares the lookup of channel rule extensions by channel id, on top of the inherited base
 * service operations.
 */
package com.ellerix.park.service.park;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.park.ChannelRuleExtend;

import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 */
public interface ChannelRuleExtendService extends IBaseService<ChannelRuleExtend> {

    List<ChannelRuleExtend> getChannelRuleExtendsByChannelId(Long id);
}
