/*
 * Boxed Integer codes 1 to 4 for rental kinds; the resolver compares them with equals, so a null
 * rental type matches none of them.
 */
package com.ellerix.park.domain.constant;

/**
 * 租凭场景类型常量
 *
 */
public final class RentalTypeConstants {
    private RentalTypeConstants() {
    }

    /**
     * 月卡
     */
    public static final Integer 月卡 = 1;

    /**
     * 长租车
     */
    public static final Integer 长租 = 2;

    /**
     * 大业主月卡
     */
    public static final Integer 大业主 = 3;

    /**
     * 错峰车（分时/错峰月卡）
     */
    public static final Integer 分时段 = 4;
}
