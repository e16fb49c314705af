package com.ellerix.basics.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the basics service's down-send result message, carried as JSON in a response's msg. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SendMessage implements Serializable {

    /** 数据采集方式 */
    private String type;
    private List<Describe> describes;

    /** One reason of a send result. */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Describe implements Serializable {
        private String failType;
        private String fixedDisplay;
    }
}
