package com.ellerix.basics.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.Park;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's park mapper. */
@Mapper
public interface ParkDao extends SuperMapper<Park> {

    List<Park> selectByIdsAndParkCode(@Param("parkIds") String parkIds, @Param("parkCode") String parkCode);

    Park selectParkByName(@Param("parkName") String parkName);

    List<Park> selectByName(@Param("parkName") String parkName);

    String selectByCodes(@Param("parkCodes") String[] parkCodes);

    List<Park> selectByUserId(@Param("userId") Integer userId);
}
