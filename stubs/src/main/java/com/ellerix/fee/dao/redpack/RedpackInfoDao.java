package com.ellerix.fee.dao.redpack;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.RedpackInfo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's red packet account mapper. */
@Mapper
public interface RedpackInfoDao extends SuperMapper<RedpackInfo> {

    RedpackInfo selectByParkId(@Param("parkId") Long parkId);

    int updateByParkId(RedpackInfo redpackInfo);
}
