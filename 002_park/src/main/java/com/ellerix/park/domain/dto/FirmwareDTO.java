/*
 * Carries a firmware file's id, its storage path and its size in bytes.
 */
package com.ellerix.park.domain.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 固件及其文件，大小以字节计
 */
@Data
public class FirmwareDTO implements Serializable {

    private Integer fileId;

    private String filePath;

    private Long fileSize;
}
