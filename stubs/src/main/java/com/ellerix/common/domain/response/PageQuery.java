package com.ellerix.common.domain.response;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the platform's shared page request: the page, its size and the query object.
 */
@Data
public class PageQuery<T> implements Serializable {
    private long current = 1;
    private long size = 10;
    private T param;
}
