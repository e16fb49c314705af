package com.ellerix.cloudcenter.domain.request.mor;

import com.ellerix.common.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's turn-back event reported by a camera. */
@Data
public class BackEventRequest implements Serializable {
    private String eventId;
    private Integer eventSource;
    private String plateNum;
    private Long recTime;
    @NotNull
    private Long backStartTime;
    @NotNull
    private Long backEndTime;
    private String videoId;

    public static final Integer EVENT_SOURCE_FULL_HXZX = 2;
}
