package com.ellerix.db.utils;

import com.github.pagehelper.ISelect;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

/**
 * Stand-in for the platform's PageHelper shortcut: runs one query as a counted page.
 */
public final class PageHelperUtils {

    private PageHelperUtils() {
    }

    /**
     * A null page number means the first page; a null page size returns every row.
     */
    public static <E> Page<E> page(Integer pageNum, Integer pageSize, ISelect select) {
        return PageHelper.<E>startPage(pageNum == null ? 1 : pageNum, pageSize == null ? 0 : pageSize, true, null, true)
                .doSelectPage(select);
    }
}
