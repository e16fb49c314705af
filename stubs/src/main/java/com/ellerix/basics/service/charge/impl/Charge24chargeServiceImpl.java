package com.ellerix.basics.service.charge.impl;

import com.ellerix.basics.dao.charge.Charge24chargeDao;
import com.ellerix.basics.domain.entity.charge.Charge24charge;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the basics service's 24-hour charge rule service over MyBatis-Plus. */
@Service
public class Charge24chargeServiceImpl extends BaseServiceImpl<Charge24chargeDao, Charge24charge> {
}
