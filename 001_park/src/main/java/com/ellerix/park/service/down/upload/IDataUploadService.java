package com.ellerix.park.service.down.upload;

import java.util.List;

/**
 * 批量下发数据文件上传
 */
public interface IDataUploadService<T> {

    /**
     * 按表头顺序把数据写成CSV并上传到filePath
     */
    void upload(List<T> dataList, String[] headers, String filePath);
}
