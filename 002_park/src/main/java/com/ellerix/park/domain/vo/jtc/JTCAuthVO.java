package com.ellerix.park.domain.vo.jtc;

import lombok.Data;

import java.io.Serializable;

/**
 * Answer of the JTC getToken call, its token under a data key.
 */
@Data
public class JTCAuthVO implements Serializable {

    private JTCAuth data;

    /**
     * Login state, token and its lifetime in minutes.
     */
    @Data
    public static class JTCAuth implements Serializable {

        /**
         * 0 登录失败
         */
        private Integer state;

        /**
         * Lifetime is expire minutes: 120 gives 7,200,000 ms before a new getToken is needed.
         */
        private String token;

        /**
         * 有效期（分钟）
         */
        private Long expire;
    }
}
