package com.ellerix.park.service.down.upload;

import org.springframework.stereotype.Service;

/**
 * VIP批量下发数据文件上传
 */
@Service("uploadVips")
public class UploadVipsService<T> extends CsvDataUploadService<T> {
}
