package com.ellerix.common.domain.response;

import java.io.Serializable;
import java.util.Collection;

import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.exception.ResponseBodyException;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the platform's shared result of a remote call: a code ("200" is success), a message and data.
 */
@Data
@NoArgsConstructor
public class ObjectResponse<T> implements Serializable {
    private String code;
    private String msg;
    private T data;
    private String traceId;

    public ObjectResponse(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ObjectResponse(String code, String msg, T data) {
        this(code, msg);
        this.data = data;
    }

    public static <T> ObjectResponse<T> instance(String code, String msg) {
        return new ObjectResponse<>(code, msg);
    }

    public static <T> ObjectResponse<T> instance(String code, String msg, T data) {
        return new ObjectResponse<>(code, msg, data);
    }

    public static <T> ObjectResponse<T> instance(ObjectResponse<?> response) {
        return new ObjectResponse<>(response.getCode(), response.getMsg());
    }

    public static <T> ObjectResponse<T> success() {
        return success(null);
    }

    public static <T> ObjectResponse<T> success(T data) {
        return new ObjectResponse<>(CodeConstantsEnum.SUCCESS.getCode(), CodeConstantsEnum.SUCCESS.getDesc(), data);
    }

    public static <T> ObjectResponse<T> failed() {
        return failed(CodeConstantsEnum.ERROR);
    }

    public static <T> ObjectResponse<T> failed(CodeConstantsEnum codeEnum) {
        return failed(codeEnum.getCode(), codeEnum.getDesc());
    }

    public static <T> ObjectResponse<T> failed(String code) {
        return failed(code, null);
    }

    public static <T> ObjectResponse<T> failed(String code, String msg) {
        return new ObjectResponse<>(code, msg);
    }

    public static <T> ObjectResponse<T> returnNotFoundIfNull(T data) {
        return data == null ? failed(CodeConstantsEnum.ERROR_404) : success(data);
    }

    public static <T extends Collection<?>> ObjectResponse<T> returnNotFoundIfEmpty(T data) {
        return data == null || data.isEmpty() ? failed(CodeConstantsEnum.ERROR_404) : success(data);
    }

    public static boolean isSuccess(ObjectResponse<?> response) {
        return response != null && CodeConstantsEnum.SUCCESS.getCode().equals(response.getCode());
    }

    public static void notError(ObjectResponse<?> response) {
        notError(response, response == null ? null : response.getMsg());
    }

    public static void notError(ObjectResponse<?> response, String msg) {
        if (!isSuccess(response)) {
            String code = response == null ? CodeConstantsEnum.ERROR.getCode() : response.getCode();
            throw new ResponseBodyException(code, msg);
        }
    }
}
