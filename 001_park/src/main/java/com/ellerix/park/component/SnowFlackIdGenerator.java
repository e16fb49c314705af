package com.ellerix.park.component;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;
import org.springframework.stereotype.Component;

/**
 * Snowflake ids for orders the service makes itself (imported live cars).
 */
@Component
public class SnowFlackIdGenerator {

    /**
     * Ids are time-ordered longs, and nextIdAsString gives the same sequence as decimal text.
     */
    private final Snowflake snowflake = IdUtil.getSnowflake();

    public long nextId() {
        return snowflake.nextId();
    }

    public String nextIdAsString() {
        return snowflake.nextIdStr();
    }
}
