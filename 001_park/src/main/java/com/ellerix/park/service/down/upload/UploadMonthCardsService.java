package com.ellerix.park.service.down.upload;

import org.springframework.stereotype.Service;

/**
 * 月卡批量下发数据文件上传
 */
@Service("uploadMonthCards")
public class UploadMonthCardsService<T> extends CsvDataUploadService<T> {
}
