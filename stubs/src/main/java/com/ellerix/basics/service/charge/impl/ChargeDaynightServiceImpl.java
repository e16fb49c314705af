package com.ellerix.basics.service.charge.impl;

import com.ellerix.basics.dao.charge.ChargeDaynightDao;
import com.ellerix.basics.domain.entity.charge.ChargeDaynight;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the basics service's day/night charge rule service over MyBatis-Plus. */
@Service
public class ChargeDaynightServiceImpl extends BaseServiceImpl<ChargeDaynightDao, ChargeDaynight> {
}
