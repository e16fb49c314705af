package com.ellerix.basics.service.charge.impl;

import com.ellerix.basics.dao.charge.ChargeDyrationDao;
import com.ellerix.basics.domain.entity.charge.ChargeDuration;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the basics service's duration charge service over MyBatis-Plus. */
@Service
public class ChargeDurationServiceImpl extends BaseServiceImpl<ChargeDyrationDao, ChargeDuration> {
}
