package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's LCD screen settings sent to a camera: screen texts per scene and voice texts. */
@Data
public class LcdConfigRequest implements Serializable {
    private List<LcdShow> lcdShow;
    private List<LcdSound> lcdSound;

    @Data
    public static class LcdShow implements Serializable {
        private Integer displayType;
        private String content;
        private String color;
    }

    @Data
    public static class LcdSound implements Serializable {
        private Integer soundType;
        private String content;
    }
}
