package com.ellerix.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's shared lookup of result code messages.
 */
public final class CodeConstants {

    private static final String UNKNOWN = "未知错误";

    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        for (CodeConstantsEnum codeEnum : CodeConstantsEnum.values()) {
            NAMES.put(codeEnum.getCode(), codeEnum.getDesc());
        }
        NAMES.put("401", "验签失败");
        NAMES.put("406", "重复处理");
        NAMES.put("407", "延迟处理");
        NAMES.put("410", "下发参数校验失败");
        NAMES.put("1000", "操作失败");
        NAMES.put("1001", "余额扣减失败");
        NAMES.put("1002", "余额不足");
        NAMES.put("3001", "业务处理失败");
        NAMES.put("3002", "设备时钟有偏差");
        NAMES.put("3003", "设备未连接");
        NAMES.put("3004", "车辆已离场");
        NAMES.put("3005", "开闸失败");
        NAMES.put("3006", "设备响应超时");
        NAMES.put("3008", "设备处理失败");
        NAMES.put("12002", "异步处理中");
    }

    private CodeConstants() {
    }

    public static String getName(String code) {
        return NAMES.getOrDefault(code, UNKNOWN);
    }
}
