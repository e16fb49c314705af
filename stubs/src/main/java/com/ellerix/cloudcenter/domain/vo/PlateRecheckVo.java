package com.ellerix.cloudcenter.domain.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's plate recheck view.
 */
@Data
public class PlateRecheckVo implements Serializable {

}
