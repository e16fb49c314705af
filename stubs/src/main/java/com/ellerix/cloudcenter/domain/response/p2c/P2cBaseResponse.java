package com.ellerix.cloudcenter.domain.response.p2c;

import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.common.domain.request.P2cBaseRequest;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's reply to a camera (P2C) message; its cmd is the request cmd with
 * "_resp".
 */
@Data
public class P2cBaseResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String CMD_SUFFIX = "_resp";

    private String messageId;

    private String cmd;

    private Integer code;

    private String msg;

    private T data;

    private String resultPath;

    public static <T> P2cBaseResponse<T> instance(CodeEnum codeEnum) {
        P2cBaseResponse<T> response = new P2cBaseResponse<>();
        response.setCode(codeEnum.getCode());
        response.setMsg(codeEnum.getMsg());
        return response;
    }

    public static <T> P2cBaseResponse<T> instance(P2cBaseRequest<?> request, Integer code) {
        return instance(request, code, null);
    }

    public static <T> P2cBaseResponse<T> instance(P2cBaseRequest<?> request, Integer code, String msg) {
        P2cBaseResponse<T> response = new P2cBaseResponse<>();
        if (request != null) {
            response.setMessageId(request.getMessageId());
            response.setCmd(request.getCmd() + CMD_SUFFIX);
        }
        response.setCode(code);
        response.setMsg(msg);
        return response;
    }

    public static <T> P2cBaseResponse<T> success(P2cBaseRequest<?> request) {
        return success(request, null);
    }

    /**
     * The reply's data type is the caller's: a dispatcher answering for any command gets back the
     * type it returns.
     */
    @SuppressWarnings("unchecked")
    public static <T> P2cBaseResponse<T> success(P2cBaseRequest<?> request, Object data) {
        P2cBaseResponse<T> response = instance(request, CodeEnum.成功.getCode(), CodeEnum.成功.getMsg());
        response.setData((T) data);
        return response;
    }
}
