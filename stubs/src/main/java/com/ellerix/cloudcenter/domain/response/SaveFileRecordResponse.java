package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's reply to a saved file record.
 */
@Data
public class SaveFileRecordResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer fileId;
}
