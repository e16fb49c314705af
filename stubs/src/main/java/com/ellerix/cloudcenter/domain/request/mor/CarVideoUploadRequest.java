package com.ellerix.cloudcenter.domain.request.mor;

import com.ellerix.common.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's notice that a camera uploaded a requested car video. */
@Data
public class CarVideoUploadRequest implements Serializable {
    @NotNull
    private String applyMessageId;
    @NotNull
    private String videoPath;
}
