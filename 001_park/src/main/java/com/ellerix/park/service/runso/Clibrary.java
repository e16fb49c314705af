/*
 * Binds a native fee library, loaded by ChargeFeeLibrary under the name "chargefee", to this
 * interface. Its four entry points differ in two ways. The rules come either as JSON strings or
 * from a database reached with server and login arguments. The time variants also take the cs
 * start, end, fee type and switch parameters.
 */
package com.ellerix.park.service.runso;

import com.ellerix.fee.runso.ChargeFeeLibrary;

/**
 * 计费库接口: 入参时间为10位秒级时间戳, 返回金额(元), 小于0表示计费失败
 */
public interface Clibrary {

    /**
     * The library is loaded when the interface is initialised, so a load failure shows up at the
     * first use of INSTANTCE.
     */
    Clibrary INSTANTCE = ChargeFeeLibrary.load("chargefee", Clibrary.class);

    /**
     * Times are int seconds, as the interface comment states, and the charge config and rule are
     * passed as strings.
     */
    float chargeinterface_json(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                               String sChargeConfigCfg, String sChargeRule, int useFreeTime);

    float chargeinterface_time_json(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                                    String sChargeConfigCfg, String sChargeRule, String csStartTime, String csEndTime,
                                    int csFeeType, int csSwitchTime, int useFreeTime);

    /**
     * The db variants take parkId and billId with dbserver, username and password in place of rule
     * strings.
     */
    float chargeinterface_db_freetime(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                                      int parkId, int billId, String dbserver, String username, String password,
                                      int useFreeTime);

    float chargeinterface_time_db_freetime(int startTime, int tmExit, int discountMinutes, int chargeFlag, int carType,
                                           int parkId, int billId, String dbserver, String username, String password,
                                           String csStartTime, String csEndTime, int csFeeType, int csSwitchTime,
                                           int useFreeTime);
}
