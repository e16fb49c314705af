/*
 * Declares the MyBatis mapper for InvoiceTrade rows, which are read by trade numbers or order id
 * and removed by primary key or order id.
 */
package com.ellerix.park.dao.invoice;

import com.ellerix.park.domain.entity.invoice.InvoiceTrade;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 发票信息--停车交易时间信息
 * <p>
 */
@Repository
public interface InvoiceTradeDao {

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
    int insert(InvoiceTrade record);

    List<InvoiceTrade> selectByTradeNos(String[] tradeNos);

    List<InvoiceTrade> selectAll();

    /**
     * Returns a list, so one order id may map to several trade rows.
     */
    List<InvoiceTrade> selectByOrderId(String orderId);

    int updateByPrimaryKey(InvoiceTrade invoiceTrade);

    int deleteByOrderId(String orderId);

}
