/*
 * Contract for CallMobilePark records on IBaseService: get and remove by id, add and modify by
 * entity, with the three writes reporting success as Boolean.
 */
package com.ellerix.park.service.call;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.call.CallMobilePark;

/**
 * <p>
 * 停车场/场端通道配置 服务类
 * </p>
 */
public interface CallMobileParkService extends IBaseService<CallMobilePark> {

	CallMobilePark getCallMobileParkById(Long id);

	Boolean addCallMobilePark(CallMobilePark callMobilePark);

	Boolean modifyCallMobilePark(CallMobilePark callMobilePark);

	Boolean removeCallMobileParkById(Long id);
}
