package com.ellerix.basics.service.charge.impl;

import com.ellerix.basics.dao.charge.Charge24chargeSetDao;
import com.ellerix.basics.domain.entity.charge.Charge24chargeSet;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the basics service's 24-hour charge rate slot service over MyBatis-Plus. */
@Service
public class Charge24chargeSetServiceImpl extends BaseServiceImpl<Charge24chargeSetDao, Charge24chargeSet> {
}
