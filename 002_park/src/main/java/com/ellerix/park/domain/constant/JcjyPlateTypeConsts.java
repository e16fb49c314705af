/*
 * Integer codes for the plate-type dictionary: its dictionary type id, the seven plate-type values
 * 1 to 7, and the enabled status value.
 */
package com.ellerix.park.domain.constant;

/**
 * 车辆类型字典 dictionaryTypeId=11（车牌类型）
 */
public final class JcjyPlateTypeConsts {

    private JcjyPlateTypeConsts() {
    }

    public static final int DICTIONARY_TYPE_ID = 11;

    public static final int 普通民用汽车 = 1;
    public static final int 新能源汽车 = 2;
    public static final int 军警车 = 3;
    public static final int 非机动车 = 4;
    public static final int 使领馆车 = 5;
    public static final int 大型汽车 = 6;
    public static final int 无人驾驶车 = 7;

    /**
     * Status code for an enabled dictionary entry; it is a separate field from the plate-type
     * value 普通民用汽车, even though both equal 1.
     */
    public static final int STATUS_ENABLE = 1;
}
