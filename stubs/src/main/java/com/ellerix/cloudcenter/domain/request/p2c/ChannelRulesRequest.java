package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's lane permission rules sent to a camera: the park's gate settings and one rule per lane. */
@Data
public class ChannelRulesRequest implements Serializable {
    private Integer switchType;
    private Integer isExpireMc;
    private Integer expireMcDays;
    private List<ChannelRule> channelRules;

    @Data
    public static class ChannelRule implements Serializable {
        private String inandoutCode;
        private String inandoutName;
        private Integer inandoutType;
        private Integer isAllowTempcarrun;
        private Integer isAllowNocardrun;
        private Integer isAllowYellowcarrun;
        private Integer isOpenVaguetype;
        private Integer vaguetype;
    }
}
