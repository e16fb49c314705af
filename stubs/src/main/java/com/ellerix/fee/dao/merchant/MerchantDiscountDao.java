package com.ellerix.fee.dao.merchant;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.merchant.MerchantDiscount;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's merchant discount mapper. */
@Mapper
public interface MerchantDiscountDao extends SuperMapper<MerchantDiscount> {

    MerchantDiscount findById(@Param("id") Long id);
}
