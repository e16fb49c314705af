package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's result codes of device (P2C/P2R) replies.
 */
@Getter
public enum CodeEnum {
    成功(200, "成功"),
    缺失参数(400, "缺失参数"),
    非法参数(401, "非法参数"),
    认证失败(402, "认证失败"),
    请求重复(403, "请求重复"),
    未关联通道信息(404, "未关联通道信息"),
    相机未连接(406, "相机未连接"),
    服务器异常(500, "服务器异常");

    private final Integer code;
    private final String msg;

    CodeEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
