package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's LED and voice settings sent to a camera. */
@Data
public class LedsoundConfigRequest implements Serializable {
    private List<LedConfig> ledConfig;
    private List<SoundConfig> soundConfig;

    @Data
    public static class SoundConfig implements Serializable {
        private Integer soundScene;
        private String content;
    }

    @Data
    public static class LedConfig implements Serializable {
        private Integer showScene;
        private String content;
    }

    public enum SceneEnum {
        入口空闲显示(1),
        出口空闲显示(2);

        public final int scene;

        SceneEnum(int scene) {
            this.scene = scene;
        }
    }
}
