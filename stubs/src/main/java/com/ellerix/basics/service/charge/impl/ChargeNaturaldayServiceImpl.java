package com.ellerix.basics.service.charge.impl;

import com.ellerix.basics.dao.charge.ChargeNaturaldayDao;
import com.ellerix.basics.domain.entity.charge.ChargeNaturalday;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the basics service's natural-day charge rule service over MyBatis-Plus. */
@Service
public class ChargeNaturaldayServiceImpl extends BaseServiceImpl<ChargeNaturaldayDao, ChargeNaturalday> {
}
