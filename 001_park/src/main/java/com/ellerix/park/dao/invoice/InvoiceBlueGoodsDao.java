/*
 * Declares the MyBatis mapper that writes and reads InvoiceBlueGoods rows, keyed either by primary
 * key or by order id; each write method returns the affected row count.
 */
package com.ellerix.park.dao.invoice;

import com.ellerix.park.domain.entity.invoice.InvoiceBlueGoods;

import org.springframework.stereotype.Repository;

@Repository
public interface InvoiceBlueGoodsDao {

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
    int insert(InvoiceBlueGoods record);

    InvoiceBlueGoods selectByOrderId(String orderId);

    int updateByPrimaryKey(InvoiceBlueGoods invoiceBlueGoods);

    int deleteByOrderId(String orderId);

}
