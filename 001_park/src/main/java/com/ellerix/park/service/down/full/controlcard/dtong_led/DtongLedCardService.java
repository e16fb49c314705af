/*
 * Inherits all frame building from DtongLcdCardService unchanged and overrides only
 * isMultiplePackSleep, answering false.
 */
package com.ellerix.park.service.down.full.controlcard.dtong_led;

import com.ellerix.park.service.down.full.controlcard.dtong_lcd.DtongLcdCardService;

/**
 * 德通信息LED屏控制卡：指令帧与德通LCD屏相同（DtongLedCmd与DtongLcdCmd所用指令码一致），只是多包不逐包休眠下发。
 */
public class DtongLedCardService extends DtongLcdCardService {

    @Override
    public Boolean isMultiplePackSleep() {
        return false;
    }
}
