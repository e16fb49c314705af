package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.ParkVip;
import com.ellerix.cloudcenter.domain.parkvip.ParkVipDto;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 停车场-特权关系表接口
 */
@Mapper
public interface ParkVipMapper extends SuperMapper<ParkVip> {

    /**
     * 获取停车场特权列表
     *
     * @param parkIds
     * @param parkCode
     * @param status
     * @return
     */
    List<ParkVipDto> getParkVipList(@Param("parkIds") List<Long> parkIds, @Param("parkCode") String parkCode,
        @Param("status") Integer status);

    /**
     * 获取停车场-特权列表(带购买价格)
     *
     * @param parkIds
     * @param parkCode
     * @param userId
     * @return
     */
    List<ParkVipDto> getParkVipListWithMoney(@Param("parkIds") List<Long> parkIds, @Param("parkCode") String parkCode,
        @Param("userId") Integer userId);
}
