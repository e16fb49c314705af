/*
 * Paging input; a request that omits these keeps 1 and 10.
 */
package com.ellerix.park.domain.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 退款记录分页查询参数
 */
@Data
public class RefundParam implements Serializable {

    /**
     * An explicit null from a deserialiser overrides this default.
     */
    private Integer pageNo = 1;

    private Integer pageSize = 10;
}
