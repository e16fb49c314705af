package com.ellerix.park.service.queryfee;

/**
 * 停车时段与月卡有效期的关系
 */
public enum MonthTypeEnum {
    /** 停车时间都在月卡有效期内 */
    FULL_MONTH,
    /** 场内办理月卡, 月卡在停车期间生效 */
    IN_PARK_START,
    /** 停车期间月卡过期后又续费, 中间有临时车时段 */
    TEMP_MIDDLE,
    /** 月卡在停车期间生效又过期 */
    MONTH_MIDDLE,
    /** 停车期间月卡过期 */
    TIMEOUT_IN_PARK,
    /** 月卡已过期 */
    TIMEOUT
}
