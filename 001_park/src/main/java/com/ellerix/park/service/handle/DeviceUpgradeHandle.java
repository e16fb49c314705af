/*
 * Reads and closes firmware upgrade tasks stored through FirmwareUpgradeDao. progress copies a
 * task's serial, status and reason into a response by task id, and versionModify ends the device's
 * running task once it reports its version.
 */
package com.ellerix.park.service.handle;

import com.ellerix.cloudcenter.domain.response.UpgradeProgressResponse;
import com.ellerix.park.dao.FirmwareUpgradeDao;
import com.ellerix.park.domain.entity.FirmwareUpgrade;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 设备固件升级任务的进度与结果
 */
@Slf4j
@Component
public class DeviceUpgradeHandle {

    @Autowired
    private FirmwareUpgradeDao firmwareUpgradeDao;

    /**
     * 升级任务进度，任务不存在时返回null
     */
    public UpgradeProgressResponse progress(String taskId) {
        FirmwareUpgrade firmwareUpgrade = firmwareUpgradeDao.selectByTaskId(taskId);
        if (firmwareUpgrade == null) {
            return null;
        }
        UpgradeProgressResponse response = new UpgradeProgressResponse();
        response.setTaskId(taskId);
        response.setSn(firmwareUpgrade.getSn());
        response.setTaskStatus(firmwareUpgrade.getStatus());
        response.setReason(firmwareUpgrade.getReason());
        return response;
    }

    /**
     * 设备上报固件版本：结束其升级中的任务，版本与目标一致为成功，否则为失败
     */
    public void versionModify(String sn, String firmwareVersion) {
        // Only a task in the 升级中 state is closed; a report with none running is ignored, so
        // repeated reports do not rewrite a finished task.
        FirmwareUpgrade runningTask = firmwareUpgradeDao.selectTaskBySnAndStatus(sn, FirmwareUpgrade.StatusEnum.升级中.status);
        if (runningTask == null) {
            return;
        }
        // Exact string match against targetVer: target 2.1.0 with reported 2.1.0 succeeds, while
        // 2.0.9 fails and keeps the reported version as the reason.
        if (firmwareVersion.equals(runningTask.getTargetVer())) {
            runningTask.setStatus(FirmwareUpgrade.StatusEnum.升级成功.status);
        } else {
            runningTask.setStatus(FirmwareUpgrade.StatusEnum.升级失败.status);
            runningTask.setReason("升级后版本为" + firmwareVersion);
        }
        runningTask.setUpdateTime(new Date());
        firmwareUpgradeDao.updateById(runningTask);
        log.info("<固件升级> sn[{}]任务[{}]上报版本[{}]，状态[{}]", sn, runningTask.getTaskId(), firmwareVersion, runningTask.getStatus());
    }
}
