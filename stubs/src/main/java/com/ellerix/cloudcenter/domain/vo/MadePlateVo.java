package com.ellerix.cloudcenter.domain.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's manually made plate view.
 */
@Data
public class MadePlateVo implements Serializable {

}
