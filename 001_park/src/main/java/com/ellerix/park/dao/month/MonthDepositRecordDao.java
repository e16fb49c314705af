/*
 * MyBatis-Plus mapper for month-card deposit records: SuperMapper gives basic CRUD, and getPage
 * returns DTO rows for the deposit list, filtered by DepositParam.
 */
package com.ellerix.park.dao.month;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.dto.month.MonthDepositRecordDTO;
import com.ellerix.park.domain.entity.month.MonthDepositRecord;
import com.ellerix.park.domain.request.month.DepositParam;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
  * 月卡押金记录 Mapper 接口
 * </p>
 */
@Repository
public interface MonthDepositRecordDao extends SuperMapper<MonthDepositRecord> {

    /**
     * The query sees the pagination as "page" and the filters as "param"; the same Page object
     * comes back filled.
     */
    Page<MonthDepositRecordDTO> getPage(@Param("page") Page<MonthDepositRecordDTO> page, @Param("param") DepositParam param);
}
