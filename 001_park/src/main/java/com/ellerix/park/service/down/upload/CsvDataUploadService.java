/*
 * Writes rows as CSV and uploads the bytes through OssService. The first line is the headers
 * joined by commas. Each row then takes, for every header in order, the field of that name from
 * the data object, writing an empty cell for null.
 */
package com.ellerix.park.service.down.upload;

import cn.hutool.core.bean.BeanUtil;
import com.ellerix.oss.OssService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据文件：首行为表头，其后每条数据一行，列取数据中与表头同名的字段
 */
@Slf4j
public abstract class CsvDataUploadService<T> implements IDataUploadService<T> {

    @Autowired
    private OssService ossService;

    @Override
    public void upload(List<T> dataList, String[] headers, String filePath) {
        StringBuilder csv = new StringBuilder(String.join(",", headers)).append('\n');
        for (T data : dataList) {
            for (int i = 0; i < headers.length; i++) {
                Object value = BeanUtil.getFieldValue(data, headers[i]);
                // Example: headers {id, plateNum} and a row with id 7 and a null plateNum give the
                // line "7,". Values are written with their string form as is.
                csv.append(i == 0 ? "" : ",").append(value == null ? "" : value);
            }
            csv.append('\n');
        }
        // The whole file is built in memory and sent as UTF-8 in one upload, so an empty list
        // yields just the header line.
        ossService.upload(filePath, csv.toString().getBytes(StandardCharsets.UTF_8));
        log.info("[批量下发文件上传] path[{}], rows[{}]", filePath, dataList.size());
    }
}
