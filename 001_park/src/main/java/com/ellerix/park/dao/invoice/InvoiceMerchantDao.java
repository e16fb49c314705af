/*
 * Declares the MyBatis mapper for InvoiceMerchant rows, which are found by primary key, park id or
 * tax number and updated through updateByTaxpayerInfo.
 */
package com.ellerix.park.dao.invoice;

import com.ellerix.park.domain.entity.invoice.InvoiceMerchant;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 商家信息
 * <p>
 */
@Repository
public interface InvoiceMerchantDao {

    /**
     * 根据主键删除数据
     * @param id
     * @return
     */
    int deleteByPrimaryKey(Integer id);

    /**
     * 全字段插入
     * @param record
     * @return
     */
    int insert(InvoiceMerchant record);

    InvoiceMerchant selectByPrimaryKey(Integer id);

    InvoiceMerchant selectByParkId(Long parkId);

    int updateByTaxpayerInfo(InvoiceMerchant invoiceMerchant);

    /**
     * Returns one merchant, so MyBatis fails if the statement matches more than one row for the
     * tax number.
     */
    InvoiceMerchant selectByTaxnum(String taxnum);

}
