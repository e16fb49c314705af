package com.ellerix.cloudcenter.api.ops;

import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.user.domain.entity.ops.OpsUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the ops platform: a park's operations contact is the phone set under
 * ops.park-contacts.{parkId}; a park without one answers "not found".
 */
@Service
public class OpsServiceImpl implements OpsService {

    private static final Logger log = LoggerFactory.getLogger(OpsServiceImpl.class);

    @Autowired
    private Environment environment;

    @Override
    public ObjectResponse<OpsUser> getPermissionUserByParkId(Long parkId) {
        String phone = environment.getProperty("ops.park-contacts." + parkId);
        log.info("[运维平台] 查询车场运维人员 parkId[{}]：{}", parkId, phone);
        if (phone == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        OpsUser opsUser = new OpsUser();
        opsUser.setPhone(phone);
        return ObjectResponse.success(opsUser);
    }
}
