package com.ellerix.cloudcenter.api.ops;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.user.domain.entity.ops.OpsUser;

/**
 * Stand-in for the ops platform's remote interface of the staff in charge of parks.
 */
public interface OpsService {
    ObjectResponse<OpsUser> getPermissionUserByParkId(Long parkId);
}
