package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.SaveFileRecordRequest;
import com.ellerix.cloudcenter.domain.response.SaveFileRecordResponse;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that records uploaded device files.
 */
public interface IFileManageService {
    ObjectResponse<SaveFileRecordResponse> saveFileRecord(SaveFileRecordRequest saveFileRecordRequest);
}
