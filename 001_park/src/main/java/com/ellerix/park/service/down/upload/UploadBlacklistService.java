package com.ellerix.park.service.down.upload;

import org.springframework.stereotype.Service;

/**
 * 黑名单批量下发数据文件上传
 */
@Service("uploadBlacklist")
public class UploadBlacklistService<T> extends CsvDataUploadService<T> {
}
