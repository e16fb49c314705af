package com.ellerix.cloudcenter.api.ops;

import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.user.domain.entity.ops.OpsUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the ops platform: knows no staff, so every park answers "not found".
 */
@Service
public class OpsServiceImpl implements OpsService {

    private static final Logger log = LoggerFactory.getLogger(OpsServiceImpl.class);

    @Override
    public ObjectResponse<OpsUser> getPermissionUserByParkId(Long parkId) {
        log.info("[运维平台] 查询车场运维人员 parkId[{}]：无", parkId);
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
    }
}
