/*
 * Maps ice_file rows with a generated Integer key. It shares its simple name with java.io.File, so
 * code that uses both must fully qualify one of them.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 上传文件记录，大小以字节计
 */
@Data
@TableName("ice_file")
public class File implements Serializable {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String fileName;

    private String filePath;

    /**
     * A Long, so sizes above Integer.MAX_VALUE bytes (about 2 GB) still fit.
     */
    private Long fileSize;

    private String operAccount;
}
