/*
 * Records an uploaded file's metadata as a row through FileDao and returns the new row's id.
 */
package com.ellerix.park.service.impl;

import com.ellerix.cloudcenter.api.IFileManageService;
import com.ellerix.cloudcenter.domain.request.SaveFileRecordRequest;
import com.ellerix.cloudcenter.domain.response.SaveFileRecordResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.FileDao;
import com.ellerix.park.domain.entity.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件管理 service 实现
 *
 */
@Service
public class FileManageServiceImpl implements IFileManageService {

    @Autowired
    private FileDao fileDao;

    /**
     * Copies name, path, size and operator account from the request into a new entity. The id is
     * read from that entity after insert, and the result is always wrapped as success.
     */
    @Override
    public ObjectResponse<SaveFileRecordResponse> saveFileRecord(SaveFileRecordRequest deviceListDTO) {
        File file = new File();
        file.setFileName(deviceListDTO.getFileName());
        file.setFilePath(deviceListDTO.getFilePath());
        file.setFileSize(deviceListDTO.getFileSize());
        file.setOperAccount(deviceListDTO.getOperAccount());
        fileDao.insert(file);
        SaveFileRecordResponse saveFileRecordResponse = new SaveFileRecordResponse();
        saveFileRecordResponse.setFileId(file.getId());
        return ObjectResponse.success(saveFileRecordResponse);
    }
}
