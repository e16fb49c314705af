package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import java.io.Serializable;

/** Stand-in for the cloud centre's soft trigger (capture) command sent to a camera, one subclass per business case. */
@Data
@SuperBuilder
@NoArgsConstructor
public class SoftTriggerRequest implements Serializable {
    private String biz;
    private Integer type;

    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class GetCarInfo extends SoftTriggerRequest {
        private String channelCode;
    }

    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class AllowEnter extends SoftTriggerRequest {
        private String plateNum;
        private String remark;
        private Object requestVO;
    }

    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class AllowExit extends SoftTriggerRequest {
        private Object requestVO;
    }

    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class CallVoiceReport extends SoftTriggerRequest {
        private String plateNum;
        private String orderNum;
        private String code;
        private String msg;
    }

    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class ExceptionExit extends SoftTriggerRequest {
        private String plateNum;
        private String orderNum;
        private String operAccount;
        private Integer exitTerminal;
        private Integer reasonType;
    }

    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class SwitchSnap extends SoftTriggerRequest {
        private Integer id;
    }

    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class ExSnap extends SoftTriggerRequest {
        private String orderNum;
    }

    public enum ExtraInfoEnum {
        GET_CAR_INFO("getCarInfo"),
        ALLOW_ENTER("allowEnter"),
        ALLOW_EXIT("allowExit"),
        EXCEPTION_EXIT("exceptionExit"),
        CALL_VOICE_REPORT("callVoiceReport"),
        SWITCH_SNAP("switchSnap"),
        EX_SNAP("exSnap");

        public final String val;

        ExtraInfoEnum(String val) {
            this.val = val;
        }
    }
}
