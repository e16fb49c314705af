package com.ellerix.cloudcenter.domain.request.full;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's white list change sent to a full-cloud camera. */
@Data
public class WhiteListOperatorRequest implements Serializable {
    private String operator_type;
    private Object plate;
    private List<DldbRec> dldb_rec;

    @Data
    public static class DldbRec implements Serializable {
        private String plate;
        private Integer index;
        private Integer customer_id;
        private String create_time;
        private String enable_time;
        private String overdue_time;
        private Integer enable;
        private Integer time_seg_enable;
        private Integer need_alarm;
    }
}
