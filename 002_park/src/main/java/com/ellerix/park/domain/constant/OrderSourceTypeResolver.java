/*
 * Maps a vehicle's plate type, internal flag and rental type to the source category stored on exit
 * records. resolve checks the internal flag first and then the plate type, and hands monthly-card
 * plates to fromRentalType for a finer category.
 */
package com.ellerix.park.domain.constant;

import com.ellerix.common.constants.PlateTypeEnum;

/**
 * 出场订单来源分类：根据车辆信息计算 {@link OrderSourceTypeConstants} 展示口径。
 */
public final class OrderSourceTypeResolver {

    private OrderSourceTypeResolver() {
    }

    /**
     * @param plateType      车牌类型，可能为 null
     * @param internalVehicle 内部车
     * @param rentalType     月卡车下用于区分大业主/长租/错峰
     */
    public static int resolve(Integer plateType, boolean internalVehicle, Integer rentalType) {
        // The internal flag outranks every plate type, so an internal monthly-card car still
        // yields 10.
        if (internalVehicle) {
            return OrderSourceTypeConstants.内部车;
        }
        // A missing plate type is treated as a temporary vehicle, giving 1.
        if (plateType == null) {
            return OrderSourceTypeConstants.临时车;
        }
        if (PlateTypeEnum.月卡车.getType().equals(plateType)) {
            return fromRentalType(rentalType);
        }
        if (PlateTypeEnum.特殊车辆.getType().equals(plateType)) {
            return OrderSourceTypeConstants.特殊车辆;
        }
        if (PlateTypeEnum.VIP车辆.getType().equals(plateType)) {
            return OrderSourceTypeConstants.VIP车辆;
        }
        if (PlateTypeEnum.访客车辆.getType().equals(plateType)) {
            return OrderSourceTypeConstants.访客车;
        }
        if (PlateTypeEnum.储值卡车.getType().equals(plateType)) {
            return OrderSourceTypeConstants.储值卡车;
        }
        if (PlateTypeEnum.临时车.getType().equals(plateType)) {
            return OrderSourceTypeConstants.临时车;
        }
        // A plate type matched by none of the checks above is returned unchanged, so plateType 99
        // yields 99, which is outside the defined constants.
        return plateType;
    }

    /** 与 {@link RentalTypeConstants} 一致：月卡种类维度细分 */
    public static int fromRentalType(Integer rentalType) {
        if (RentalTypeConstants.长租.equals(rentalType)) {
            return OrderSourceTypeConstants.长租车;
        }
        if (RentalTypeConstants.大业主.equals(rentalType)) {
            return OrderSourceTypeConstants.大业主月卡;
        }
        if (RentalTypeConstants.分时段.equals(rentalType)) {
            return OrderSourceTypeConstants.错峰车;
        }
        // A null or unmatched rental type, including 月卡 (1), falls back to plain monthly card,
        // giving 2.
        return OrderSourceTypeConstants.月卡车;
    }
}
