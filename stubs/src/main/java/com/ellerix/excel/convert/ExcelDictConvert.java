package com.ellerix.excel.convert;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;
import com.ellerix.excel.anno.ExcelDictFormat;

/**
 * Stand-in for the platform's EasyExcel converter that writes and reads the labels of {@link ExcelDictFormat}.
 */
public class ExcelDictConvert implements Converter<Object> {

    @Override
    public Class<Object> supportJavaTypeKey() {
        return Object.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return null;
    }

    @Override
    public Object convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        String label = cellData.getStringValue();
        String value = lookup(contentProperty, label, false);
        Class<?> type = contentProperty.getField().getType();
        if (value == null) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(value);
        }
        return value;
    }

    @Override
    public WriteCellData<?> convertToExcelData(Object object, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        if (object == null) {
            return new WriteCellData<>("");
        }
        String label = lookup(contentProperty, String.valueOf(object), true);
        return new WriteCellData<>(label == null ? String.valueOf(object) : label);
    }

    private static String lookup(ExcelContentProperty contentProperty, String key, boolean byValue) {
        ExcelDictFormat format = contentProperty.getField().getAnnotation(ExcelDictFormat.class);
        if (format == null || key == null) {
            return key;
        }
        for (String pair : format.readConverterExp().split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && (byValue ? kv[0] : kv[1]).trim().equals(key.trim())) {
                return (byValue ? kv[1] : kv[0]).trim();
            }
        }
        return null;
    }
}
