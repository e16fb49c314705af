/*
 * Exercises firmware management: saving a firmware package for a product model, listing it,
 * starting device upgrades and reading upgrade logs. Parks, lanes and cameras come from the
 * DownTestBase helpers park, channel and camera, while dictionary type 8 maps a model name to a
 * numeric id. Device and file rows are inserted directly through the DAOs. The first test walks
 * the whole path: save, list, an upgrade refused for an unknown version, an upgrade started with
 * its command read back through awaitIot, and a repeat refused while the task runs. The other
 * tests cover an unconnected camera and the log query.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerix.basics.api.LocalDictionaryItemService;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.IDeviceManageService;
import com.ellerix.cloudcenter.domain.request.DeviceUpgradeRequest;
import com.ellerix.cloudcenter.domain.request.FirmwareListRequest;
import com.ellerix.cloudcenter.domain.request.SaveFirmwareRequest;
import com.ellerix.cloudcenter.domain.request.UpgradeLogListRequest;
import com.ellerix.cloudcenter.domain.response.FirmwareListResponse;
import com.ellerix.cloudcenter.domain.response.UpgradeLogListResponse;
import com.ellerix.cloudcenter.domain.response.UpgradeProgressResponse;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.FileDao;
import com.ellerix.park.dao.FirmwareUpgradeDao;
import com.ellerix.park.domain.entity.File;
import com.ellerix.park.domain.entity.FirmwareUpgrade;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.DownTestBase;

import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSONObject;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DeviceManageServiceImplTest extends DownTestBase {

    @Autowired
    private IDeviceManageService deviceManageService;
    @Autowired
    private LocalDictionaryItemService dictionaryItemService;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private FileDao fileDao;
    @Autowired
    private FirmwareUpgradeDao firmwareUpgradeDao;

    @Test
    @SuppressWarnings("unchecked")
    void firmwareSavedListedAndUpgradeSentOnce() throws Exception {
        Park park = park("UPG", null);
        ParkInoutdevice channel = channel(park, "U1", 1);
        String sn = camera(park, channel);
        String model = "MODEL-" + park.getParkCode();
        // The model id is taken from the clock so runs differ, and fits an int: 12345678901234 %
        // 1000000000 gives 678901234.
        int modelId = (int) (System.nanoTime() % 1_000_000_000);
        // Ties the model name to the id, so the device's productModel and the firmware's
        // productModelId refer to the same model.
        dictionaryItemService.putItem(8, model, modelId);
        ParkDevice device = new ParkDevice();
        device.setParkId(park.getId());
        device.setChannelId(channel.getId().intValue());
        device.setSerialNumber(sn);
        device.setStatus(1);
        device.setProductModel(model);
        // v1 is the version the upgrade task later records as its source.
        device.setFirmwareVersion("v1");
        device.setDelFlag(0);
        // The device row links the serial number to the park, lane and model that the upgrade
        // looks up.
        parkDeviceDao.insert(device);
        File file = new File();
        file.setFileName("fw-" + modelId + ".bin");
        file.setFilePath("/firmware/fw-" + modelId + ".bin");
        // The size reappears as the string 4096 in the upgrade command.
        file.setFileSize(4096L);
        fileDao.insert(file);

        SaveFirmwareRequest save = new SaveFirmwareRequest();
        save.setProductModelId(modelId);
        save.setFirmwareVersion("v9");
        save.setFileId(file.getId());
        save.setOperAccount("tester19");
        assertEquals("200", deviceManageService.saveFirmware(save).getCode());

        FirmwareListRequest listRequest = new FirmwareListRequest();
        listRequest.setPageNo(1);
        listRequest.setPageSize(10);
        listRequest.setProductModelId(modelId);
        ObjectResponse<Page<FirmwareListResponse>> list = deviceManageService.firmwareList(listRequest);
        // The model id is fresh, so exactly one firmware row matches.
        assertEquals(1L, list.getData().getTotal());
        FirmwareListResponse row = list.getData().getRows().get(0);
        assertEquals("v9", row.getFirmwareVersion());
        // The listed firmware name comes from the file row's name.
        assertEquals(file.getFileName(), row.getFirmwareName());
        assertEquals(List.of("v9"), deviceManageService.findByProductModelId(modelId).getData());

        DeviceUpgradeRequest upgrade = new DeviceUpgradeRequest();
        upgrade.setSn(sn);
        upgrade.setNewFirmwareVer("v8");
        upgrade.setActionTime(DateUtil.formatDateTime(new Date()));
        upgrade.setDeviceType(1);
        upgrade.setOperAccount("tester19");
        // No package was saved for v8, so the service refuses with 402 before sending anything.
        ObjectResponse<?> noPackage = deviceManageService.upgrade(upgrade);
        assertEquals("402", noPackage.getCode());
        assertEquals("不存在该版本的升级包", noPackage.getMsg());

        upgrade.setNewFirmwareVer("v9");
        ObjectResponse<?> started = deviceManageService.upgrade(upgrade);
        assertEquals("200", started.getCode());
        // The response data is a map whose taskId is the key for both the task row and
        // upgradeProgress.
        String taskId = ((Map<String, String>) started.getData()).get("taskId");
        FirmwareUpgrade task = firmwareUpgradeDao.selectByTaskId(taskId);
        assertEquals(FirmwareUpgrade.StatusEnum.升级中.status, task.getStatus());
        assertEquals("v1", task.getSourceVer());
        // The channel name is built from the lane code U1.
        assertEquals("通道U1", task.getChannelName());
        // Waits for the upgrade command written for the serial and returns its JSON, which carries
        // the package's version, path and size.
        JSONObject sent = awaitIot(sn, "upgrade", 1);
        assertEquals("v9", sent.getString("newFirmwareVer"));
        assertEquals(file.getFilePath(), sent.getString("firmwarePath"));
        assertEquals("4096", sent.getString("firmwareSize"));

        // While the task is still in the upgrading status, a repeat request for the same device is
        // refused with 402.
        ObjectResponse<?> again = deviceManageService.upgrade(upgrade);
        assertEquals("402", again.getCode());
        assertEquals("当前设备正在升级，请勿重复操作", again.getMsg());
        UpgradeProgressResponse progress = (UpgradeProgressResponse) deviceManageService.upgradeProgress(taskId).getData();
        assertEquals(FirmwareUpgrade.StatusEnum.升级中.status, progress.getTaskStatus());
        assertEquals(sn, progress.getSn());
    }

    @Test
    void upgradeOfAnUnconnectedCameraFailsAndCanBeTriedAgain() {
        Park park = park("UPF", null);
        ParkInoutdevice channel = channel(park, "U3", 1);
        // This serial is never registered through camera(), so the device is not connected.
        String sn = "SN" + System.nanoTime();
        String model = "MODEL-" + park.getParkCode();
        int modelId = (int) (System.nanoTime() % 1_000_000_000);
        dictionaryItemService.putItem(8, model, modelId);
        ParkDevice device = new ParkDevice();
        device.setParkId(park.getId());
        device.setChannelId(channel.getId().intValue());
        device.setSerialNumber(sn);
        device.setStatus(1);
        device.setProductModel(model);
        device.setDelFlag(0);
        parkDeviceDao.insert(device);
        File file = new File();
        file.setFilePath("/firmware/fw-" + modelId + ".bin");
        file.setFileSize(4096L);
        fileDao.insert(file);
        SaveFirmwareRequest save = new SaveFirmwareRequest();
        save.setProductModelId(modelId);
        save.setFirmwareVersion("v9");
        save.setFileId(file.getId());
        save.setOperAccount("tester19");
        // The save result is not checked; only the upgrade outcome matters here.
        deviceManageService.saveFirmware(save);
        DeviceUpgradeRequest upgrade = new DeviceUpgradeRequest();
        upgrade.setSn(sn);
        upgrade.setNewFirmwareVer("v9");
        upgrade.setActionTime(DateUtil.formatDateTime(new Date()));
        upgrade.setDeviceType(1);
        upgrade.setOperAccount("tester19");

        // Both attempts return 3003, so a failed upgrade leaves no running task that would trigger
        // the 402 repeat refusal.
        assertEquals("3003", deviceManageService.upgrade(upgrade).getCode());
        assertEquals("3003", deviceManageService.upgrade(upgrade).getCode());
    }

    @Test
    void upgradeLogRowsComeBackWithTheirValues() {
        FirmwareUpgrade log = new FirmwareUpgrade();
        // Task id and serial come from the clock so the filter below matches only this row.
        log.setTaskId("T" + System.nanoTime());
        log.setSn("SN" + System.nanoTime());
        log.setChannelName("通道U2");
        log.setSourceVer("v1");
        log.setTargetVer("v9");
        log.setStatus(FirmwareUpgrade.StatusEnum.升级中.status);
        log.setOperAccount("tester19");
        firmwareUpgradeDao.insert(log);
        UpgradeLogListRequest request = new UpgradeLogListRequest();
        request.setPageNo(1);
        request.setPageSize(10);
        request.setSn(log.getSn());

        // Filtering by the unique serial makes this row the first one returned.
        UpgradeLogListResponse row = deviceManageService.upgradeLogList(request).getData().getRows().get(0);

        assertEquals(log.getTaskId(), row.getTaskId());
        assertEquals(log.getSn(), row.getSn());
        assertEquals("通道U2", row.getChannelName());
        assertEquals("v1", row.getSourceVer());
        assertEquals("v9", row.getTargetVer());
        // The stored status is returned as taskStatus.
        assertEquals(log.getStatus(), row.getTaskStatus());
        assertEquals("tester19", row.getOperAccount());
    }
}
