package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to record an uploaded file. */
@Data
public class SaveFileRecordRequest implements Serializable {
    private String fileName;
    private String filePath;
    private Long fileSize;
    private String operAccount;
}
