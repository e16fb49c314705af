/*
 * Settlement row for one park and month that also serves as an Excel sheet model. Fields marked
 * ExcelProperty become columns under their header text, and ExcelIgnore fields stay out of the
 * sheet.
 */
package com.ellerix.park.domain.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.ellerix.excel.anno.ExcelDictFormat;
import com.ellerix.excel.convert.ExcelDictConvert;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class ParkRecoverySettleVo {
    @ExcelIgnore
    private Integer id;

    @ExcelProperty(value = "车场名称")
    private String parkName;

    @ExcelProperty(value = "所属机构")
    private String institutionName;

    @ExcelIgnore
    private Long parkId;

    @ExcelIgnore
    private Integer institutionId;

    @ExcelProperty(value = "结算月份")
    private String settleMonth;

    @ExcelProperty(value = "追缴金额")
    private BigDecimal recoveryMoney;

    /**
     * Nothing in this class computes the commission from recoveryMoney, so it holds whatever value
     * the caller sets.
     */
    @ExcelProperty(value = "佣金（10%）")
    private BigDecimal commission;

    @ExcelIgnore
    private String orderNum;

    /**
     * ExcelDictConvert uses this dictionary to pair code 1 with the WeChat label and code 2 with
     * the Alipay label.
     */
    @ExcelProperty(value = "支付方式", converter = ExcelDictConvert.class)
    @ExcelDictFormat(readConverterExp = "1=微信,2=支付宝")
    private Integer payMethod;

    @ExcelProperty(value = "渠道订单号")
    private String channelOrderNo;

    /**
     * The same dictionary conversion shows 0 as unpaid and 1 as paid.
     */
    @ExcelProperty(value = "佣金支付", converter = ExcelDictConvert.class)
    @ExcelDictFormat(readConverterExp = "0=未支付,1=已支付")
    private Integer payStatus;

    @ExcelIgnore
    private Integer status;
}
