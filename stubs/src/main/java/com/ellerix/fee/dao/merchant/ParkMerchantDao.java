package com.ellerix.fee.dao.merchant;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.merchant.ParkMerchant;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;

/** Stand-in for the platform's park merchant mapper. */
@Mapper
public interface ParkMerchantDao extends SuperMapper<ParkMerchant> {

    ParkMerchant getById(@Param("id") long id);

    int update(ParkMerchant parkMerchant);

    /** Adds the amount to the balance; a negative amount deducts it only while the balance covers it. */
    int addBalance(@Param("id") Integer id, @Param("amount") BigDecimal amount);

    /** Gives one place back to a merchant that has a place count. */
    int addSpaceNum(@Param("id") Integer id);
}
