package com.ellerix.basics.service.other;

import com.ellerix.basics.dao.NotWorkDayDao;
import com.ellerix.basics.domain.entity.NotWorkDay;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

/** Stand-in for the basics service's holiday calendar service over MyBatis-Plus. */
@Service
public class NotWorkDayServiceImpl extends BaseServiceImpl<NotWorkDayDao, NotWorkDay> implements NotWorkDayService {

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** The holidays and weekends of the year as "yyyy-MM-dd", in a mutable list. */
    @Override
    public List<String> queryNotDays(int year) {
        return lambdaQuery()
                .ge(NotWorkDay::getYmd, LocalDate.of(year, 1, 1))
                .lt(NotWorkDay::getYmd, LocalDate.of(year + 1, 1, 1))
                .list().stream()
                .map(day -> day.getYmd().format(YMD))
                .collect(Collectors.toList());
    }
}
