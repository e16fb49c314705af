/*
 * Declares the MyBatis mapper for InvoiceMerchantPark rows, which are addressed only by primary
 * key, apart from a read of every row.
 */
package com.ellerix.park.dao.invoice;

import com.ellerix.park.domain.entity.invoice.InvoiceMerchantPark;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 商户-停车场关系
 * <p>
 */
@Repository
public interface InvoiceMerchantParkDao {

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
    int insert(InvoiceMerchantPark record);

    InvoiceMerchantPark selectByPrimaryKey(Integer id);

    /**
     * Takes no filter or paging argument, so the result grows with the table.
     */
    List<InvoiceMerchantPark> selectAll();

    int updateByPrimaryKey(InvoiceMerchantPark record);

}
