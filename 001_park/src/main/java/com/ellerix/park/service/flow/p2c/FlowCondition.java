package com.ellerix.park.service.flow.p2c;

import com.ellerix.basics.domain.entity.park.ParkConfig;

import java.util.Map;

import lombok.Data;

/**
 * 车辆进出场流程的判定结果：是否开闸、结果码及其参数
 */
public class FlowCondition {

    /** 开闸 */
    public static final Integer YES = 1;
    /** 不开闸 */
    public static final Integer NO = 0;

    /**
     * 车场设置了收取固定费用时返回该车型的固定费用，否则返回-1
     */
    public float fixedFee(ParkConfig parkConfig, Integer carType) {
        if (!Integer.valueOf(1).equals(parkConfig.getIsfixedfees())) {
            return -1f;
        }
        Integer fixedFeeValue = Integer.valueOf(2).equals(carType) ? parkConfig.getFixedFeeValueBig() : parkConfig.getFixedfeevalue();
        return fixedFeeValue == null ? 0f : fixedFeeValue;
    }

    @Data
    public static class FlowRet {
        private ResultCode resultCode;
        private Map<String, Object> para;
    }

    public enum ResultCode {
        有牌车允许临时车进入(1),
        有牌车不允许临时车进入(2),
        无牌车允许进出(3),
        月卡车(4),
        VIP车辆(5),
        访客车(6),
        黑名单车(7),
        特殊车辆免费(8),
        虚假车牌(9),
        无入场记录(10),
        免费时间内(11),
        无需缴费(12),
        需缴费(13),
        欠费补缴(14),
        固定费用(15),
        缴费后屏显播报(16),
        主从都识别_已开闸(17),
        主从都识别_未开闸(18),
        主相机识别_从相机未识别(19),
        从相机识别_主相机在线(20);

        private final Integer code;

        ResultCode(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }
}
