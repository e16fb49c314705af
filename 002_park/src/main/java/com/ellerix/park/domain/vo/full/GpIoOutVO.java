package com.ellerix.park.domain.vo.full;

import lombok.Data;

import java.io.Serializable;

/**
 * Body of the full-cloud gpio_out command that raises or lowers the barrier.
 */
@Data
public class GpIoOutVO implements Serializable {

    /**
     * 0继电器 1IO
     */
    private Integer io;

    /**
     * 2抬起
     */
    private Integer value;

    /**
     * 毫秒
     */
    private Integer delay;
}
