package com.ellerix.cloudcenter.domain.response.p2c;

import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's reply to a robot (P2R) message.
 */
@Data
public class P2rBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;

    private Integer code;

    private String msg;

    private Object data;

    public static P2rBaseResponse instance(P2rBaseRequest request, Integer code) {
        P2rBaseResponse response = new P2rBaseResponse();
        if (request != null) {
            response.setMessageId(request.getMessageId());
        }
        response.setCode(code);
        return response;
    }

    public static P2rBaseResponse success(P2rBaseRequest request) {
        P2rBaseResponse response = instance(request, CodeEnum.成功.getCode());
        response.setMsg(CodeEnum.成功.getMsg());
        return response;
    }
}
