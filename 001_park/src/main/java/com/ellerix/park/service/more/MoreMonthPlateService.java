package com.ellerix.park.service.more;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.more.MoreMonthPlate;

/**
 * 集团月卡车牌
 */
public interface MoreMonthPlateService extends IBaseService<MoreMonthPlate> {
}
