/*
 * Spring service implementing CallMobileParkService over CallMobileParkMapper by forwarding each
 * method to the matching inherited BaseServiceImpl call: getById, save, updateById and removeById.
 * No checks are added, so a null id or entity reaches those calls unchanged, and their results
 * pass straight back.
 */
package com.ellerix.park.service.call.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.call.CallMobileParkMapper;
import com.ellerix.park.domain.entity.call.CallMobilePark;
import com.ellerix.park.service.call.CallMobileParkService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 停车场/场端通道配置 服务实现类
 * </p>
 */
@Service
public class CallMobileParkServiceImpl extends BaseServiceImpl<CallMobileParkMapper, CallMobilePark> implements CallMobileParkService {

	@Override
	public CallMobilePark getCallMobileParkById(Long id) {
		return getById(id);
	}

	@Override
	public Boolean addCallMobilePark(CallMobilePark callMobilePark) {
		return save(callMobilePark);
	}

	@Override
	public Boolean modifyCallMobilePark(CallMobilePark callMobilePark) {
		return updateById(callMobilePark);
	}

	@Override
	public Boolean removeCallMobileParkById(Long id) {
		return removeById(id);
	}
}
