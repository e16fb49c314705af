package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the cloud centre's barrier open or close command sent to a camera. */
@Data
public class RemoteSwitchRequest implements Serializable {
    private Integer sequenceId;
    private Integer switchType;
    private String plateNum;
    private Long time;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExtraInfo implements Serializable {
        private String biz;
        private Object requestVO;
    }

    public enum ExtraInfoEnum {
        OPEN("open"),
        CLOSE("close");

        public final String val;

        ExtraInfoEnum(String val) {
            this.val = val;
        }
    }
}
