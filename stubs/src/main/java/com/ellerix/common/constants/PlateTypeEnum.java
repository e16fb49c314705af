package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared plate type enum; values as OrderSourceTypeConstants lists them.
 */
public enum PlateTypeEnum {
    临时车(1),
    月卡车(2),
    特殊车辆(3),
    VIP车辆(4),
    访客车辆(5),
    储值卡车(6);

    private final Integer type;

    PlateTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
