package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.domain.vo.ParkRecoveryVo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 停车场网络恢复（黑名单下发记录）
 */
@Mapper
public interface ParkRecoveryMapper extends SuperMapper<ParkRecovery> {

    /**
     * 按名称查车场及其追缴开通状态（recoveryStatus：今天在开通期内为 1，否则 0）
     */
    List<ParkRecoveryVo> selectBaseParkName(@Param("parkName") String parkName, @Param("parkIds") Collection<Long> parkIds,
                                            @Param("status") Integer status, @Param("today") String today);
}
