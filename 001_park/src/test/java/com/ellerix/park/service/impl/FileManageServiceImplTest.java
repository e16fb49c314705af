/*
 * Saves a file record through the file-manage service in the running application context and reads
 * the row back through the DAO, checking that each request field was stored under the returned id.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ellerix.cloudcenter.api.IFileManageService;
import com.ellerix.cloudcenter.domain.request.SaveFileRecordRequest;
import com.ellerix.cloudcenter.domain.response.SaveFileRecordResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.FileDao;
import com.ellerix.park.domain.entity.File;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class FileManageServiceImplTest {

    @Autowired
    private IFileManageService fileManageService;

    @Autowired
    private FileDao fileDao;

    @Test
    void saveFileRecordStoresRowAndReturnsItsId() {
        SaveFileRecordRequest request = new SaveFileRecordRequest();
        // The nanoTime suffix keeps the file name distinct across runs, so the row read back
        // belongs to this run and not to an earlier insert.
        request.setFileName("fw-" + System.nanoTime() + ".bin");
        // The path is built from the name, so the path assertion also shows the stored path is
        // kept as sent.
        request.setFilePath("/firmware/" + request.getFileName());
        request.setFileSize(2048L);
        request.setOperAccount("tester19");

        ObjectResponse<SaveFileRecordResponse> response = fileManageService.saveFileRecord(request);

        // The code is compared as the string "200". The id comes from the response data and is the
        // key for the DAO lookup below, so a null id fails before the lookup.
        assertEquals("200", response.getCode());
        Integer fileId = response.getData().getFileId();
        assertNotNull(fileId);
        File file = fileDao.selectById(fileId);
        assertEquals(request.getFileName(), file.getFileName());
        assertEquals(request.getFilePath(), file.getFilePath());
        assertEquals(2048L, file.getFileSize());
        assertEquals("tester19", file.getOperAccount());
    }
}
