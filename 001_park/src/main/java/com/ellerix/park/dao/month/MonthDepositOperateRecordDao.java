/*
 * MyBatis-Plus mapper for month-card deposit refund request records: SuperMapper supplies basic
 * CRUD, and getPage adds a paged query that returns DTO rows filtered by DepositParam.
 */
package com.ellerix.park.dao.month;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.dto.month.MonthDepositOperateRecordDTO;
import com.ellerix.park.domain.entity.month.MonthDepositOperateRecord;
import com.ellerix.park.domain.request.month.DepositParam;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
  * 月卡退还记录 Mapper 接口
 * </p>
 */
@Repository
public interface MonthDepositOperateRecordDao extends SuperMapper<MonthDepositOperateRecord> {

    /**
     * The mapper fills the passed Page with matching rows, bound as "page" and "param", and
     * returns it.
     */
    Page<MonthDepositOperateRecordDTO> getPage(@Param("page") Page<MonthDepositOperateRecordDTO> page, @Param("param") DepositParam param);
}
