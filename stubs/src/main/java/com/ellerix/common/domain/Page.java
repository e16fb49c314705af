package com.ellerix.common.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the platform's shared page of rows returned to callers.
 */
@Data
@NoArgsConstructor
public class Page<T> implements Serializable {
    private long total;
    private int totalPage;
    private List<T> rows;

    public Page(long total, int totalPage, List<T> rows) {
        this.total = total;
        this.totalPage = totalPage;
        this.rows = rows;
    }

    public static <T> Page<T> instance(int totalPage, long total, List<T> rows) {
        return new Page<>(total, totalPage, rows);
    }
}
