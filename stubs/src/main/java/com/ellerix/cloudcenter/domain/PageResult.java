package com.ellerix.cloudcenter.domain;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.github.pagehelper.Page;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the cloud centre's page of query results.
 */
@Data
@NoArgsConstructor
public class PageResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private long total;

    private int pageNum;

    private int pageSize;

    private List<T> list;

    public PageResult(Page<?> page, List<T> list) {
        this.total = page.getTotal();
        this.pageNum = page.getPageNum();
        this.pageSize = page.getPageSize();
        this.list = list;
    }

    public static <T> PageResult<T> fromPages(Page<T> page) {
        return new PageResult<>(page, page.getResult());
    }

    public static <T> PageResult<T> fromPage(IPage<T> page) {
        PageResult<T> result = new PageResult<>();
        result.setTotal(page.getTotal());
        result.setPageNum((int) page.getCurrent());
        result.setPageSize((int) page.getSize());
        result.setList(page.getRecords());
        return result;
    }
}
