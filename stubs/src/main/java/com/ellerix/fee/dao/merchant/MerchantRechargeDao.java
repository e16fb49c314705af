package com.ellerix.fee.dao.merchant;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.merchant.MerchantRecharge;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the platform's merchant recharge mapper. */
@Mapper
public interface MerchantRechargeDao extends SuperMapper<MerchantRecharge> {
}
