package com.ellerix.basics.constants;

/** Stand-in for the basics service's plate types of a region charge plan binding (region_chargeconfig.license_plate_type). */
public final class RegionChargePlateTypeConsts {

    /** 节假日 */
    public static final Integer HOLIDAY = 8;
    /** 节假日新能源 */
    public static final Integer HOLS_GREEN_PLATE = 9;

    private RegionChargePlateTypeConsts() {
    }
}
