package com.ellerix.park.service.handle.showsay;

import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.util.Arrays;
import java.util.List;

/**
 * 屏显语音常量
 */
public class ShowSayConstants {

    /** 入场时LCD屏需附带扫码入场二维码的结果 */
    public static final List<FlowCondition.ResultCode> ENTER_QR_RESULT_LIST = Arrays.asList(
            FlowCondition.ResultCode.无牌车允许进出,
            FlowCondition.ResultCode.欠费补缴);

    private ShowSayConstants() {
    }
}
