/*
 * Holds two fixed lists of flow result codes that callers test a result against to decide whether
 * entry or exit display text gets a QR code; Arrays.asList makes both lists fixed-size.
 */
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

    /** 出场时屏显需附带扫码缴费二维码的结果 */
    public static final List<FlowCondition.ResultCode> QR_RESULT_LIST = Arrays.asList(
            FlowCondition.ResultCode.需缴费,
            FlowCondition.ResultCode.固定费用,
            FlowCondition.ResultCode.无牌车允许进出);

    /**
     * The private constructor blocks instantiation, so only the static lists are used.
     */
    private ShowSayConstants() {
    }
}
