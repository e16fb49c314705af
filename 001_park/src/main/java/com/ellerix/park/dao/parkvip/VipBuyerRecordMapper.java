/*
 * Mapper for privilege purchase records that lists a user's purchases across parks and totals
 * purchase amounts over a time range.
 */
package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipBuyerRecord;
import com.ellerix.cloudcenter.domain.parkvip.VipBuyerRecordDto;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 购买特权记录
 */
@Mapper
public interface VipBuyerRecordMapper extends SuperMapper<VipBuyerRecord> {

    /**
     * 我的特权
     *
     * @param parkIds
     * @param userId
     * @return
     */
    List<VipBuyerRecordDto> getVipRecordList(@Param("parkIds") List<Long> parkIds, @Param("userId") Integer userId);

    /**
     * Returns a single BigDecimal total for the range between startTime and endTime, both given as
     * Strings.
     */
    BigDecimal getVipAmount(@Param("startTime") String startTime, @Param("endTime") String endTime);
}
