package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the intercom platform's call record.
 */
@Data
public class YuneasyCallInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;


}
