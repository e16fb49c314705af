/*
 * Declares the MyBatis mapper for InvoiceBlue invoice rows, which are keyed by primary key, order
 * id or third-party id, with queries that also return response objects and lists of trade numbers.
 * MyBatis supplies the implementation by binding each method to a mapped statement of the same
 * name, and each write returns the affected row count.
 */
package com.ellerix.park.dao.invoice;

import com.ellerix.cloudcenter.domain.response.InvoiceDetailResponse;
import com.ellerix.cloudcenter.domain.response.InvoiceRecordResponse;
import com.ellerix.park.domain.entity.invoice.InvoiceBlue;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InvoiceBlueDao {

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
    int insert(InvoiceBlue record);

    /**
     * With a single-object return, MyBatis yields null when no row matches and throws if the
     * statement returns more than one row.
     */
    InvoiceBlue selectByOrderId(String orderId);

    int updateByOrderId(InvoiceBlue invoiceBlue);

    /**
     * 根据微信用户id获取
     * 查询的发票时间范围
     * @param mpUserId
     * @param startTime
     * @param endTime
     * @param source
     * @return
     */
    List<InvoiceRecordResponse> selectByMpUserId(@Param("mpUserId") Integer mpUserId,
                                               @Param("startTime") Date startTime,
                                               @Param("endTime") Date endTime,
                                               @Param("source") Integer source);

    InvoiceDetailResponse selectInvoiceDetailByOrderId(String orderId);

    int deleteByOrderId(String orderId);

    InvoiceBlue selectByThirdId(String thirdId);

    List<InvoiceBlue> selectByChannelAndStatus(@Param("channel") Integer channel, @Param("status") Integer status);

    /**
     * 获取已开票的停车交易流水号
     * @param source
     * @param plateNum
     * @param plateNumList
     * @return
     */
    List<String> selectCheckedTradeNoList(@Param("source") Integer source,
                                          @Param("plateNum") String plateNum,
                                          @Param("plateNumList") List<String> plateNumList);


}
