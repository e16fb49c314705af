package com.ellerix.cloudcenter.api.ops;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.user.domain.entity.ops.OpsUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the ops platform: every park's ops user is the monitoring contact of the settings
 * (datacenter.monitor.notify.phone); the SMS to that user is only logged by the caller.
 */
@Service
public class OpsServiceImpl implements OpsService {

    private static final Logger log = LoggerFactory.getLogger(OpsServiceImpl.class);

    @Value("${datacenter.monitor.notify.phone}")
    private String phone;

    @Override
    public ObjectResponse<OpsUser> getPermissionUserByParkId(Long parkId) {
        OpsUser opsUser = new OpsUser();
        opsUser.setPhone(phone);
        log.info("[运维人员] parkId[{}], phone[{}]", parkId, phone);
        return ObjectResponse.success(opsUser);
    }
}
