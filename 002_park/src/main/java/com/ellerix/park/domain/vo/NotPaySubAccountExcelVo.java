/*
 * Describes one row of an EasyExcel sheet for back-paid parking orders and their profit split.
 * Fields marked with ExcelProperty become columns titled by their Chinese header text. Fields
 * marked with ExcelIgnore stay on the object but get no column. Coded fields name a dictionary
 * converter and a code-to-label mapping.
 */
package com.ellerix.park.domain.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.DateTimeFormat;
import com.ellerix.excel.anno.ExcelDictFormat;
import com.ellerix.excel.convert.ExcelDictConvert;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NotPaySubAccountExcelVo implements Serializable {

    /**
     * The internal id and order number are kept for lookups but are left out of the sheet.
     */
    @ExcelIgnore
    private Integer id;
    @ExcelProperty(value = "车场名称")
    private String parkName;
    @ExcelIgnore
    private String orderNum;
    @ExcelProperty(value = "车牌号")
    private String plateNum;
    /**
     * The mapping string pairs each stored code with its display label, so code 2 pairs with the
     * second entry.
     */
    @ExcelProperty(value = "车辆类型", converter = ExcelDictConvert.class)
    @ExcelDictFormat(readConverterExp = "1=临时车,2=月卡车,3=特殊车辆")
    private Integer type;

    @ExcelProperty(value = "入场时间")
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private String carEnterTime;
    @ExcelProperty(value = "离场时间")
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private String carExitTime;
    @ExcelProperty(value = "停车时长")
    private String parkTime;
    /**
     * Money and ratio columns use BigDecimal, so decimal amounts keep their exact scale.
     */
    @ExcelProperty(value = "补缴金额")
    private BigDecimal paidPrice;

    @ExcelProperty(value = "支付方式", converter = ExcelDictConvert.class)
    @ExcelDictFormat(readConverterExp = "1=现金,2=微信,3=支付宝,4=银联")
    private Integer payWay;
    @ExcelProperty(value = "支付时间")
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private String orderPayTime;
    /**
     * Unlike the entry, exit and payment time columns, this column declares no date pattern.
     */
    @ExcelProperty(value = "分账时间")
    private String divisionTime;
    @ExcelProperty(value = "入账方分账比例")
    private BigDecimal divisionProfit;
    /**
     * Holds the platform's share of the split under this column header.
     */
    @ExcelProperty(value = "示例科技")
    private BigDecimal platformAmount;
    @ExcelProperty(value = "商户交易流水号")
    private String thirdTradeNo;
}
