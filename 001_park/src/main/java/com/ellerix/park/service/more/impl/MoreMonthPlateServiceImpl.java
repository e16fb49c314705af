/*
 * Spring service for group monthly-card plates; it adds nothing to the CRUD methods it inherits
 * from the base service over its mapper.
 */
package com.ellerix.park.service.more.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.more.MoreMonthPlateMapper;
import com.ellerix.park.domain.entity.more.MoreMonthPlate;
import com.ellerix.park.service.more.MoreMonthPlateService;

import org.springframework.stereotype.Service;

@Service
public class MoreMonthPlateServiceImpl extends BaseServiceImpl<MoreMonthPlateMapper, MoreMonthPlate> implements MoreMonthPlateService {
}
