package com.ellerix.basics.service.charge.impl;

import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the basics service's park charge plan service over MyBatis-Plus. */
@Service
public class ParkChargeConfigServiceImpl extends BaseServiceImpl<ParkChargeconfigDao, ParkChargeconfig> {
}
