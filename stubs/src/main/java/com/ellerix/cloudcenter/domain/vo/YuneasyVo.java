package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the intercom platform's reply wrapper.
 */
@Data
public class YuneasyVo<T> implements Serializable {

    private static final long serialVersionUID = 1L;


}
