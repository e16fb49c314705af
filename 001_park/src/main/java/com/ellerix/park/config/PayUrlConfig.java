/*
 * Holds separate H5 and mini-program pay-address templates for exits and entries, bound from the
 * payurl prefix. Each getter picks one template and substitutes the park and channel codes. If a
 * nested section is missing from the configuration, its getters throw NullPointerException.
 */
package com.ellerix.park.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 支付地址配置，地址中的 $1、$2 分别替换为车场编号和通道编号
 */
@Data
@Component
@ConfigurationProperties(prefix = "payurl")
public class PayUrlConfig {
    private ExitPayUrl exitPayUrl;
    private EnterPayUrl enterPayUrl;

    public String getExitH5Url(String parkCode, String channelCode) {
        // String.replace is literal and replaces every occurrence. "/pay/$1/$2" with "P01" and
        // "C3" gives "/pay/P01/C3". Because $1 is replaced first, a park code that contains "$2"
        // is replaced as well.
        return exitPayUrl.getH5().replace("$1", parkCode).replace("$2", channelCode);
    }

    /**
     * Does the same substitution on a template the caller supplies.
     */
    public String getUrl(String url, String parkCode, String channelCode) {
        return url.replace("$1", parkCode).replace("$2", channelCode);
    }

    public String getEnterH5Url(String parkCode, String channelCode) {
        return enterPayUrl.getH5().replace("$1", parkCode).replace("$2", channelCode);
    }

    public String getExitMiniProgramUrl(String parkCode, String channelCode) {
        return exitPayUrl.getMiniprogram().replace("$1", parkCode).replace("$2", channelCode);
    }

    public String getEnterMiniProgramUrl(String parkCode, String channelCode) {
        return enterPayUrl.getMiniprogram().replace("$1", parkCode).replace("$2", channelCode);
    }

    /**
     * Template pair for exits; the getters read its h5 and miniprogram values.
     */
    @Data
    public static class ExitPayUrl {
        private String h5;
        private String miniprogram;
    }

    @Data
    public static class EnterPayUrl {
        private String h5;
        private String miniprogram;
    }
}
