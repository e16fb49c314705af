package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's entry trace of a channel's current car.
 */
@Data
public class EnterCarInfoResponse extends EnexCarInfoBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;


}
