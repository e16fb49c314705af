/*
 * Service contract for VipPlate records that adds id-based lookup and removal, plus add and
 * modify, to the operations IBaseService declares.
 */
package com.ellerix.park.service.vip;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.fee.domain.entity.vip.VipPlate;

public interface NewVipPlateService extends IBaseService<VipPlate> {

    VipPlate getVipPlateById(Long id);

    Boolean addVipPlate(VipPlate vipPlate);

    Boolean modifyVipPlate(VipPlate vipPlate);

    Boolean removeVipPlateById(Long id);

}
