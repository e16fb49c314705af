package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's reply to a batch-send retry.
 */
@Data
public class BatchSendRepeatResponse implements Serializable {

    private static final long serialVersionUID = 1L;


}
