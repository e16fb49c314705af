package com.ellerix.fee.dao.merchant;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.merchant.ParkMerchant;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's park merchant mapper. */
@Mapper
public interface ParkMerchantDao extends SuperMapper<ParkMerchant> {

    ParkMerchant getById(@Param("id") long id);

    int update(ParkMerchant parkMerchant);
}
