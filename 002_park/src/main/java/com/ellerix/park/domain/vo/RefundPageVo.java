package com.ellerix.park.domain.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.ellerix.excel.anno.ExcelDictFormat;
import com.ellerix.excel.convert.ExcelDictConvert;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 退款分页记录
 **/
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RefundPageVo implements Serializable {
    /**
     * 主键 ID
     */
    @ExcelIgnore
    private Long id;
    /**
     * 车场编号
     */
    @ExcelIgnore
    private Long parkId;
    /**
     * 车场名称
     */
    @ExcelProperty(value = "车场名称", index = 0)
    private String parkName;
    /**
     * 用户车牌号
     */
    @ExcelProperty(value = "车牌号", index = 1)
    private String plateNum;
    /**
     * 商户编号
     */
    @ExcelIgnore
    private Long merchantId;
    /**
     * 商户名称
     */
    @ExcelProperty(value = "商户名称", index = 2)
    private String merchantName;
    /**
     * 业务类型。0-临停车，1-月卡车，2-商户，3-月卡车
     */
    @ExcelProperty(value = "业务类型", converter = ExcelDictConvert.class, index = 5)
    @ExcelDictFormat(readConverterExp = "0=临停车,1=月卡车,2=商户,3=月卡车")
    private Integer type;

    /**
     * 退款方式。1-现金，2-微信，3-支付宝
     */
    @ExcelProperty(value = "退款方式", converter = ExcelDictConvert.class, index = 6)
    @ExcelDictFormat(readConverterExp = "1=现金,2=微信,3=支付宝")
    private Integer refundWay;
    /**
     * 关联订单号
     */
    @ExcelProperty(value = "关联订单号", index = 10)
    private String orderNum;

    /**
     * 退款金额
     */
    @ExcelProperty(value = "退款金额", index = 3)
    private BigDecimal refundPrice;

    /**
     * 退款状态。2-退款中,3-已退款,4-退款失败
     */
    @ExcelProperty(value = "退款状态", converter = ExcelDictConvert.class, index = 7)
    @ExcelDictFormat(readConverterExp = "2=退款中,3=已退款,4=退款失败")
    private Integer refundStatus;
    /**
     * 退款失败原因
     */
    @ExcelProperty(value = "退款失败原因",index = 9)
    private String refundFailMsg;
    /**
     * 支付通道退款单号
     */
    @ExcelProperty(value = "支付通道退款单号", index = 11)
    private String refundTradeNo;
    /**
     * 第三方支付通道交易流水号
     */
    @ExcelProperty(value = "支付通道交易流水号", index = 12)
    private String payTradeNo;
    /**
     * 操作人
     */
    @ExcelProperty(value = "操作人", index = 13)
    private String operator;
    /**
     * 退款来源。1-云平台，2-App
     */
    @ExcelProperty(value = "退款来源", converter = ExcelDictConvert.class, index = 8)
    @ExcelDictFormat(readConverterExp = "1=云平台,2=App")
    private String refundSource;

    /**
     * 退款时间
     */
    @ExcelProperty(value = "退款时间", index = 4)
    private Date createTime;

    /**
     * 流水明细生成流水时间
     */
    @ExcelIgnore
    private Date detailTime;
}
