package com.ellerix.cloudcenter.domain.response;

import com.ellerix.park.domain.dto.FirmwareUpgradeListDTO;
import java.io.Serializable;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the cloud centre's device upgrade log row: the fields of the log query's row.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UpgradeLogListResponse extends FirmwareUpgradeListDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
