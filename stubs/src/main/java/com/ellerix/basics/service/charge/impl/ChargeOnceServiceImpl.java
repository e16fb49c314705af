package com.ellerix.basics.service.charge.impl;

import com.ellerix.basics.dao.charge.ChargeOnceDao;
import com.ellerix.basics.domain.entity.charge.ChargeOnce;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the basics service's per-visit charge service over MyBatis-Plus. */
@Service
public class ChargeOnceServiceImpl extends BaseServiceImpl<ChargeOnceDao, ChargeOnce> {
}
