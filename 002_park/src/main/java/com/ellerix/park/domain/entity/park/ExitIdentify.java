package com.ellerix.park.domain.entity.park;

import com.ellerix.common.annotation.NotNull;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * describe: 出场车辆识别信息
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ExitIdentify implements Serializable {

    /**
     * 订单号
     **/
    protected String orderNum;

    /**
     * 停车场id
     **/
    private Long parkId;

    /**
     * 停车场code:parkName
     **/
    private String parkCode;

    /**
     * 车牌号
     **/
    @NotNull
    private String plateNum;
    /**
     * 通道类型 （0：入口，1：出口）
     **/
    @NotNull
    private Integer type;
    /**
     * 应交费用,单为分
     **/
    private String totalAmount;
    /**
     * 实际缴纳费用
     **/
    private String paidAmount;
    /**
     * 折扣金额
     **/
    private String discountAmount;

    /**
     * 抵扣费用
     **/
    private String discountPrice;
    /**
     * 剩余未支付费用
     **/
    private String unpayPrice;

    /**
     * 停车时长
     **/
    private Long parkTime;

    /**
     * 出口编号
     */
    private String channelCode;

    /**
     * 出口名称
     */
    private String channelName;

    /**
     * 二维码路径
     */
    private String qrCodeUrl;

    /**
     * 原因code
     */
    private Integer reasonType;

    /**
     * 计费的时间戳
     */
    private Long timestamp;

    /**
     * 查询出场信息时间戳
     */
    protected Long queryTime;

    /**
     * 入场时间
     */
    protected Long enterTime;


}
