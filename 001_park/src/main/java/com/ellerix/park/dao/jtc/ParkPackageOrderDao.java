package com.ellerix.park.dao.jtc;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.jtc.ParkPackageOrder;

/**
 * <p>
 * 停车包月订单
 * </p>
 */

public interface ParkPackageOrderDao extends SuperMapper<ParkPackageOrder> {
}
