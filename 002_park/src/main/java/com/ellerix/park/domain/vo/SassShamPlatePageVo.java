/*
 * Holds one row of the paged list of suspected fake-plate alarms, and is also the EasyExcel export
 * row. Fields marked ExcelProperty become columns titled by their annotation value, and
 * ExcelIgnore fields stay out of the sheet. The vehicle type column is written through
 * ExcelDictConvert with the mapping 1 to temporary, 2 to monthly-pass and 3 to special vehicle.
 * Lombok generates accessors, a builder and both constructors.
 */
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
import java.util.Date;

/**
 * 可疑虚假车辆
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SassShamPlatePageVo implements Serializable {

    /**
     * Left out of the export, so the sheet carries no row key.
     */
    @ExcelIgnore
    private Long id;

    /**
     * Not exported; the park name column stands for the park in the sheet.
     */
    @ExcelIgnore
    private Long parkId;

    /**
     * 车场名称
     */
    @ExcelProperty(value = "车场名称")
    private String parkName;

    /**
     * 入场流水号
     */
    @ExcelIgnore
    private String orderNum;

    /**
     * 车牌号
     */
    @ExcelProperty(value = "虚假车牌")
    private String plateNum;

    /**
     * 车辆类型(1-临时车、2-月卡车、3-特殊车辆)
     */
    @ExcelProperty(value = "车辆类型", converter = ExcelDictConvert.class)
    @ExcelDictFormat(readConverterExp = "1=临时车,2=月卡车,3=特殊车辆")
    private Integer type;

    /**
     * 报警时间
     */
    @ExcelProperty(value = "报警时间")
    private Date alarmTime;

    /**
     * 报警通道名称
     */
    @ExcelProperty(value = "报警通道名称")
    private String channelName;

    /**
     * 关联车牌号
     */
    @ExcelProperty(value = "关联车牌号")
    private String relPlateNum;

    /**
     * 状态
     */
    @ExcelIgnore
    private Integer serviceStatus;

    /**
     * 是否含有子记录
     */
    @ExcelIgnore
    private Integer hasSon;

}
