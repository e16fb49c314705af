/*
 * Base for services that check request objects: verifyParams runs Validator.validate and throws a
 * ResponseBodyException with code "400" and a fixed message when validation fails.
 */
package com.ellerix.park.service;

import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.validator.Validator;

public abstract class AbstractService {

    private static final String PARAM_VERFY_FAIL = "检验参数未通过";
    public static final String CMD_SUFFIX = "_resp";

    protected void verifyParams(Object o) {
        if (!Validator.validate(o)) {
            throw new ResponseBodyException("400", PARAM_VERFY_FAIL);
        }
    }

}
