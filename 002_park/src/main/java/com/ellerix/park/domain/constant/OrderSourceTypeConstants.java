package com.ellerix.park.domain.constant;

/**
 * 出场记录/订单上的来源分类（1-6 与 {@link com.ellerix.common.constants.PlateTypeEnum} 数值对齐：
 * 1-临时车、2-月卡车、3-特殊车辆、4-VIP车辆、5-访客车辆、6-储值卡车）；**内部车**以 **10** 标识。
 */
public final class OrderSourceTypeConstants {

    private OrderSourceTypeConstants() {
    }

    /** 与 PlateTypeEnum.临时车 一致 */
    public static final int 临时车 = 1;

    /** 与 PlateTypeEnum.月卡车 一致 */
    public static final int 月卡车 = 2;

    /** 与 PlateTypeEnum.特殊车辆 一致 */
    public static final int 特殊车辆 = 3;

    /** 与 PlateTypeEnum.VIP车辆 一致 */
    public static final int VIP车辆 = 4;

    /** 与 PlateTypeEnum.访客车辆 一致 */
    public static final int 访客车 = 5;

    /** 与 PlateTypeEnum.储值卡车 一致 */
    public static final int 储值卡车 = 6;

    /**
     * <b>大业主月卡</b>：车辆归属 {@link RentalTypeConstants#大业主}。
     */
    public static final int 大业主月卡 = 7;

    /**
     * <b>长租车</b>：车辆归属 {@link RentalTypeConstants#长租}。
     */
    public static final int 长租车 = 8;

    /**
     * <b>错峰车</b>（分时/错峰月卡）：车辆归属 {@link RentalTypeConstants#分时段}。
     */
    public static final int 错峰车 = 9;

    /** 内部车 */
    public static final int 内部车 = 10;
}
