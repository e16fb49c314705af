/*
 * Holds a heartbeat timestamp; its setters return this, allowing chained calls.
 */
package com.ellerix.park.domain.vo.full;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 车牌识别心跳推送
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Accessors(chain = true)
public class KeepAliveVo {

    /**
     * Boxed Long, so it can be null.
     */
    protected Long timestamp;
}
