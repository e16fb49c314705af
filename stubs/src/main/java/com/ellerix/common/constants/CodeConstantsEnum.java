package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared result codes.
 */
public enum CodeConstantsEnum {
    SUCCESS("200", "成功"),
    ERROR("500", "系统异常"),
    ERROR_400("400", "参数错误"),
    ERROR_402("402", "业务处理失败"),
    ERROR_404("404", "数据不存在"),
    ERROR_405("405", "请求重复");

    private final String code;
    private final String desc;

    CodeConstantsEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
