package com.ellerix.basics.service.other;

import com.ellerix.basics.domain.entity.NotWorkDay;
import com.ellerix.db.mybatis.base.service.IBaseService;

import java.util.List;

/** Stand-in for the basics service's holiday calendar service. */
public interface NotWorkDayService extends IBaseService<NotWorkDay> {

    List<String> queryNotDays(int year);
}
