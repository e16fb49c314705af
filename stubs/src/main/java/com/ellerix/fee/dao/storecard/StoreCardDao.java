package com.ellerix.fee.dao.storecard;

import com.ellerix.cloudcenter.domain.response.StoreCardCountDto;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's stored-value card mapper. */
@Mapper
public interface StoreCardDao extends SuperMapper<StoreCard> {

    StoreCard selectValidateCard(@Param("parkId") Long parkId, @Param("plateNum") String plateNum);

    StoreCardCountDto countStoreCarReport(@Param("parkIds") List<Long> parkIds, @Param("startTime") String startTime,
            @Param("endTime") String endTime);
}
