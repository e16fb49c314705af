/*
 * Checks an Excel sheet's header row against the @ExcelProperty annotations of a target class,
 * then collects every parsed row. When the header arrives, the expected column-index-to-header map
 * is built from the class and its superclasses. The read is rejected with a RuntimeException if
 * the column counts differ or any mapped column's text differs. Rows pass through invoke into
 * dataList, which callers read through getDataList once reading ends.
 */
package com.ellerix.park.Listener;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelHeadValidatorListener<T> extends AnalysisEventListener<T> {
    private static final Logger log = LoggerFactory.getLogger(ExcelHeadValidatorListener.class);

    private List<T> dataList = new ArrayList<>();
    private final Class<T> clazz;

    public ExcelHeadValidatorListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        log.info("Excel文件中的表头：{}", headMap);

        Map<Integer, String> expectedHeadMap = getExpectedHeadMap(clazz);
        // Only the sizes are compared here, so an annotated field without an explicit index
        // shrinks the expected map and fails this check.
        if (expectedHeadMap.size() != headMap.size()) {
            String errorMsg = String.format("导入模板不正确：表头数量不匹配。期望 %d 个，实际 %d 个。", expectedHeadMap.size(), headMap.size());
            log.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }

        for (Map.Entry<Integer, String> entry : headMap.entrySet()) {
            Integer columnIndex = entry.getKey();
            String actualHeader = entry.getValue();
            String expectedHeader = expectedHeadMap.get(columnIndex);
            // Columns with no expected entry are skipped. The comparison is exact, so expected
            // {0:"车牌号"} against actual {0:"车牌"} fails and reports column 1.
            if (expectedHeader != null && !expectedHeader.equals(actualHeader)) {
                String errorMsg = String.format("导入模板不正确：第 %d 列表头不匹配。期望：%s，实际：%s。", columnIndex + 1, expectedHeader, actualHeader);
                log.error(errorMsg);
                throw new RuntimeException(errorMsg);
            }
        }
        log.info("表头校验成功，可以开始解析数据。");
    }

    private Map<Integer, String> getExpectedHeadMap(Class<?> targetClass) {
        Map<Integer, String> headMap = new HashMap<>();
        for (Field field : targetClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(ExcelProperty.class)) {
                ExcelProperty excelProperty = field.getAnnotation(ExcelProperty.class);
                // EasyExcel's default index is -1, so only fields with an explicit index count.
                // Only the first header string is used, so value() needs at least one entry.
                if (excelProperty.index() >= 0) {
                    headMap.put(excelProperty.index(), excelProperty.value()[0]);
                }
            }
        }
        Class<?> parentClass = targetClass.getSuperclass();
        if (parentClass != null && parentClass != Object.class) {
            // Parent entries are merged last, so at a shared index the superclass header
            // overwrites the subclass one.
            headMap.putAll(getExpectedHeadMap(parentClass));
        }
        return headMap;
    }

    @Override
    public void invoke(T data, AnalysisContext context) {
        dataList.add(data);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // 数据解析完成后可以在这里进行批量数据校验或处理
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }
}
