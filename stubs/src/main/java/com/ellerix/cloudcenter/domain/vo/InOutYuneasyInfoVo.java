package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's channel camera with its intercom number.
 */
@Data
public class InOutYuneasyInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serialNumber;
    private String yuneasyNumber;
}
