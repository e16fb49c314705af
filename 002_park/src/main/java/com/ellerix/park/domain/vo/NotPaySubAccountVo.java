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

/**
 * 未分账表数据返回对象
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotPaySubAccountVo implements Serializable {

    /**
     * 主键
     */
    @ExcelIgnore
    private Integer id;
    /**
     * 车场名称
     */
    @ExcelProperty("车场名称")
    private String parkName;
    /**
     * 订单编号
     */
    @ExcelIgnore
    private String orderNum;
    /**
     * 车牌号
     */
    @ExcelProperty("车牌号")
    private String plateNum;
    /**
     * 车辆类型
     */
    @ExcelProperty(value = "车辆类型", converter = ExcelDictConvert.class)
    @ExcelDictFormat(readConverterExp = "1=临时车,2=月卡车,3=特殊车辆")
    private Integer type;
    /**
     * 入场时间
     */
    @ExcelProperty("入场时间")
    @DateTimeFormat(value = "yyyy-MM-dd HH:mm:ss")
    private Long enterTime;
    /**
     * 离场时间
     */
    @ExcelProperty("离场时间")
    @DateTimeFormat(value = "yyyy-MM-dd HH:mm:ss")
    private Long exitTime;
    /**
     * 停车时长
     */
    @ExcelProperty("停车时长")
    private String parkTime;
    /**
     * 补缴金额
     */
    @ExcelProperty("补缴金额")
    private BigDecimal paidPrice;
    /**
     * 支付方式
     */
    @ExcelProperty(value = "支付方式", converter = ExcelDictConvert.class)
    @ExcelDictFormat(readConverterExp = "1=现金,2=微信,3=支付宝,4=银联")
    private Integer payWay;
    /**
     * 支付时间
     */
    @ExcelProperty("支付时间")
    @DateTimeFormat(value = "yyyy-MM-dd HH:mm:ss")
    private Long payTime;
    /**
     * 分账时间
     */
    @ExcelProperty("分账时间")
    private String divisionTime;

    /**
     * 入账方分账比例
     */
    @ExcelProperty("入账方分账比例")
    private BigDecimal divisionProfit;

    /**
     * 平台金额
     */
    @ExcelProperty("示例平台")
    private BigDecimal platformAmount;
    /**
     * 商户交易流水号
     */
    @ExcelProperty("商户交易流水号")
    private String thirdTradeNo;
}
