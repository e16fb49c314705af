package com.ellerix.park.service.handle;

import com.ellerix.park.dao.FirmwareUpgradeDao;
import com.ellerix.park.domain.entity.FirmwareUpgrade;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 设备固件升级任务处理
 */
@Component
public class DeviceUpgradeHandle {

    private static final Logger log = LoggerFactory.getLogger(DeviceUpgradeHandle.class);

    @Autowired
    private FirmwareUpgradeDao firmwareUpgradeDao;

    /**
     * 设备上报固件版本：结束该设备升级中的任务，版本与目标版本一致为升级成功，否则为升级失败
     */
    public void versionModify(String sn, String firmwareVersion) {
        FirmwareUpgrade runningTask = firmwareUpgradeDao.selectTaskBySnAndStatus(sn, FirmwareUpgrade.StatusEnum.升级中.status);
        if (runningTask == null) {
            return;
        }
        FirmwareUpgrade update = new FirmwareUpgrade();
        update.setId(runningTask.getId());
        update.setUpdateTime(new Date());
        if (firmwareVersion.equals(runningTask.getTargetVer())) {
            update.setStatus(FirmwareUpgrade.StatusEnum.升级成功.status);
        } else {
            update.setStatus(FirmwareUpgrade.StatusEnum.升级失败.status);
            update.setReason("上报版本" + firmwareVersion + "与目标版本不一致");
        }
        firmwareUpgradeDao.updateById(update);
        log.info("[固件升级] sn[{}], 任务[{}], 上报版本[{}], 目标版本[{}], 状态[{}]", sn, runningTask.getTaskId(),
                firmwareVersion, runningTask.getTargetVer(), update.getStatus());
    }
}
