/*
 * Answers a device's property report with park settings and then syncs the reported properties in
 * the background. execute checks the protocol version and builds the reply map from the device's
 * cached token info and the park's ParkConfig. Its last step hands the request to propertyModify,
 * which runs on asyncExecutor, so the reply never waits for the updates. The background task
 * refreshes the cached TokenDeviceVo and forwards the report to a callback when a Redis flag is
 * set for the device. It also copies changed fields onto the ParkDevice record and, when the
 * product model matches an entry in model.config, aligns the channel's LED card and TTS types and
 * evicts the channel cache keys.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerix.basics.config.GrayProperties;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.p2c.PropertyInfoRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.SpringUtils;
import com.ellerix.park.component.AsyncNotifyClient;
import com.ellerix.park.domain.dto.LedConfigDTO;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.DeviceUpgradeHandle;
import com.ellerix.park.service.park.ParkRecoveryService;
import com.ellerix.park.service.report.CallService;
import com.ellerix.redis.handle.RedisHandle;
import com.ellerix.third.utils.JsonUtils;
import com.ellerix.third.utils.RedisUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;

/**
 * RefreshScope lets modelConfig be re-bound when the Spring Cloud configuration is refreshed,
 * without restarting the service.
 */
@Service("p2cPropertyInfoServiceImpl")
@RefreshScope
public class PropertyInfoServiceImpl extends AbstractService implements CallService<PropertyInfoRequest, Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(PropertyInfoServiceImpl.class);

    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private DeviceUpgradeHandle deviceUpgradeHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private ParkService parkService;
    @Autowired
    private ThreadPoolExecutor asyncExecutor;
    @Autowired
    private AsyncNotifyClient asyncNotifyClient;

    /**
     * JSON array of LedConfigDTO entries; a blank value turns off the LED/TTS alignment in
     * propertyModify, and the text is parsed again on every report rather than once.
     */
    @Value("${model.config}")
    private String modelConfig;

    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Resource
    private RedisHandle redisHandle;
    @Autowired
    private GrayProperties grayProperties;
    @Autowired
    private ParkRecoveryService parkRecoveryService;

    @Override
    public P2cBaseResponse<Map<String, Object>> execute(TokenDeviceVo deviceInfo, P2cBaseRequest<PropertyInfoRequest> baseRequest) {
        PropertyInfoRequest request = baseRequest.getBizContent();
        verifyParams(request);

        // Trimmed only for this lookup; propertyModify compares the untrimmed request version with
        // the cached one.
        String reportVersion = request.getVersion().trim();
        if (P2cVersionEnum.getIndex(reportVersion) == 0) {
            return P2cBaseResponse.instance(baseRequest, CodeEnum.非法参数.getCode(), "版本号不存在");
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("enexType", deviceInfo.getInandoutType());
        dataMap.put("parkCode", deviceInfo.getParkCode());
        // 协议类型
        dataMap.put("protocolType", deviceInfo.getSource());
        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(deviceInfo.getParkId());
        ObjectResponse.notError(parkConfigObjectResponse);
        // The retention threshold below converts CarenexTimelong from minutes to seconds and uses
        // 60 when the product is under 30. For example, 0 minutes gives 0 < 30, so 60; 1 minute
        // gives 60, and 5 minutes gives 300 from the second branch.
        ParkConfig parkConfig = parkConfigObjectResponse.getData();
        // 车辆滞场告警
        dataMap.put("retentionAlarm", 1);
        // 车辆滞场时间阈值（单位：秒）
        dataMap.put("retentionTimeThreshold", NumberUtils.toPrimitive(parkConfig.getCarenexTimelong()) * 60 < 30 ? 60 : parkConfig.getCarenexTimelong() * 60);
        // 滞留车辆告警方式，默认为1
        dataMap.put("retentionAlarmMethod", NumberUtils.toPrimitive(parkConfig.getRetentionAlarmMethod(), 1));
        // 滞留车辆告警间隔时间（单位：秒）默认为600
        dataMap.put("retentionIntervalTime", NumberUtils.toPrimitive(parkConfig.getRetentionIntervalTime(), 10 * 60));
        // Sham-plate keys depend on the cached device version, which still holds the previous
        // report's value until the background task updates it. At 版本18 or above, a park with at
        // least one open ParkRecovery takes the values from ParkConfig. Otherwise the device's own
        // reported values are echoed back, but only when it sent enableShamPlate; with neither,
        // both keys are left out.
        if (P2cVersionEnum.getIndex(deviceInfo.getVersion()) >= P2cVersionEnum.版本18.getIndex()) {
            List<ParkRecovery> recoverys = parkRecoveryService.getOpenParkRecoveryByParkIds(Collections.singletonList(deviceInfo.getParkId()));
            if (CollectionUtils.isNotEmpty(recoverys)) {
                // 是否允许冒认
                dataMap.put("enableShamPlate", parkConfig.getEnableShamPlate());
                // 车位冒认规则
                dataMap.put("shamPlateMethod", parkConfig.getShamPlateMethod());
            } else if (request.getEnableShamPlate() != null) {
                // 是否允许冒认
                dataMap.put("enableShamPlate", request.getEnableShamPlate());
                // 车位冒认规则
                dataMap.put("shamPlateMethod", request.getShamPlateMethod());
            }
        }
        // 设备属性修改
        propertyModify(deviceInfo, request, baseRequest.getMessageId());
        // Returned while the background task may still be running; a failure inside the task does
        // not change this reply.
        return P2cBaseResponse.success(baseRequest, dataMap);
    }


    /**
     * Runs entirely on asyncExecutor, wrapped by ThreadUtils.wrapTrace, so exceptions raised here
     * never reach execute. It mutates the same deviceInfo object execute read from, which is why
     * execute schedules it only after dataMap is complete.
     */
    private void propertyModify(TokenDeviceVo deviceInfo, PropertyInfoRequest request, String messageId) {
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            String serialNumber = deviceInfo.getDeviceNo();
            Integer protocolType = deviceInfo.getSource();
            // The cache is rewritten only when the version differs or a non-null newBluetooth
            // differs. A null newBluetooth is never a change by itself, yet it still overwrites
            // the cached value whenever the version changed.
            if (!request.getVersion().equals(deviceInfo.getVersion()) ||
                    (request.getNewBluetooth() != null && !request.getNewBluetooth().equals(deviceInfo.getNewBluetooth()))) {
                deviceInfo.setVersion(request.getVersion());
                deviceInfo.setNewBluetooth(request.getNewBluetooth());
                cacheHandle.updateDeviceInfo(deviceInfo.getDeviceNo(), deviceInfo);
            }

            // A flag value is split on '/' and its first two parts go to callBack together with
            // the active profile. The raw request is also stored under the matching info key, so
            // both are written only while the flag exists.
            String param = redisUtils.get("p2c:property:get:flag:" + deviceInfo.getDeviceNo(), String.class);
            if (param != null) {
                String[] params = param.split("/");
                redisUtils.set("p2c:property:get:info:" + deviceInfo.getDeviceNo(), request);
                asyncNotifyClient.callBack(params[0], params[1], SpringUtils.getActiveProfile(), request);
            }

            ObjectResponse<ParkDevice> deviceBySerialNumber = parkDeviceService.getDeviceBySerialNumber(serialNumber);
            ParkDevice parkDevice = deviceBySerialNumber.getData();
            String protocolVer = request.getVersion();
            String productModel = request.getProductModel();
            String firmwareVersion = request.getFirmwareVersion();
            Integer connectionMode = request.getConnectionMode();
            Integer wirelessCarrier = request.getWirelessCarrier();
            String network = request.getNetwork();
            Integer newBluetooth = request.getNewBluetooth();

            // versionModify runs for every non-null firmware version, whether or not it differs
            // from the stored one.
            if (firmwareVersion != null) {
                deviceUpgradeHandle.versionModify(serialNumber, firmwareVersion);
            }
            // protocolVer and protocolType always take part in the check; the other six fields
            // count only when reported non-null, so an unreported field never triggers a write
            // alone. Once any difference is found, all eight setters run, so a field reported as
            // null replaces the stored value with null.
            if (!protocolVer.equals(parkDevice.getProtocolVer()) ||
                    !protocolType.equals(parkDevice.getProtocolType()) ||
                    (productModel != null && !productModel.equals(parkDevice.getProductModel())) ||
                    (firmwareVersion != null && !firmwareVersion.equals(parkDevice.getFirmwareVersion())) ||
                    (connectionMode != null && !connectionMode.equals(parkDevice.getCallMethods())) ||
                    (wirelessCarrier != null && !wirelessCarrier.equals(parkDevice.getWirelessCarrier())) ||
                    (network != null && !network.equals(parkDevice.getNetwork())) ||
                    (newBluetooth != null && !newBluetooth.equals(parkDevice.getNewBluetooth()))) {
                parkDevice.setProtocolVer(protocolVer);
                parkDevice.setProtocolType(protocolType);
                parkDevice.setProductModel(productModel);
                parkDevice.setFirmwareVersion(firmwareVersion);
                parkDevice.setCallMethods(connectionMode);
                parkDevice.setWirelessCarrier(wirelessCarrier);
                parkDevice.setNetwork(network);
                parkDevice.setNewBluetooth(newBluetooth);
                parkDeviceService.updateDevice(parkDevice);
                log.info("[设备属性上报接口] 更新版本号和协议类型完成, sn[{}], protocolType[{}], protocolVer[{}], productModel[{}], firmwareVersion[{}]",
                        serialNumber, protocolType, protocolVer, productModel, firmwareVersion);
            }
            // The first config entry whose non-blank model equals the reported productModel is
            // used; a null productModel matches no entry.
            if (StringUtils.isNotBlank(modelConfig)) {
                List<LedConfigDTO> ledConfigDTOS = JsonUtils.fromJson(modelConfig, new TypeReference<List<LedConfigDTO>>() {
                });
                if (CollectionUtils.isNotEmpty(ledConfigDTOS)) {
                    Optional<LedConfigDTO> ledConfigOptional =
                            ledConfigDTOS.stream().filter(a -> StringUtils.isNotBlank(a.getModel()) && a.getModel().equals(productModel)).findFirst();
                    if (ledConfigOptional.isPresent()) {
                        LedConfigDTO ledConfigDTO = ledConfigOptional.get();
                        // The channel comes from the device record's channelId; an unsuccessful
                        // lookup ends the task without logging or any write.
                        ObjectResponse<ParkInoutdevice> channelDevice =
                                parkService.getInoutDeviceById(parkDevice.getChannelId().longValue());
                        if (ObjectResponse.isSuccess(channelDevice)) {
                            ParkInoutdevice parkInoutdevice = channelDevice.getData();
                            // A mismatch in either the LED card type or the TTS type triggers the
                            // write. The update entity is built with only the id and these two
                            // fields set.
                            if (!parkInoutdevice.getLedcardType().equals(ledConfigDTO.getValue())
                                    || !parkInoutdevice.getTtsType().equals(ledConfigDTO.getTtsType())) {
                                // 控制卡类型和tts有其中一不一致
                                log.info("[设备属性上报接口]控制卡类型和tts有其中一不一致");
                                ParkInoutdevice update = new ParkInoutdevice();
                                update.setId(parkInoutdevice.getId());
                                update.setLedcardType(ledConfigDTO.getValue());
                                update.setTtsType(ledConfigDTO.getTtsType());
                                parkInoutdeviceDao.updateById(update);

                                // Both channel cache entries, keyed by channel id and by
                                // inandoutCode, are deleted after the database write. When gray
                                // caching is enabled both keys carry the gray: prefix, so the
                                // deletions hit the gray copies instead.
                                String deleteKey = "park:channel:id:" + parkDevice.getChannelId();
                                String deleteCode = "park:channel:code:" + parkInoutdevice.getInandoutCode();
                                if (grayProperties.isCacheEnable()) {
                                    deleteKey = "gray:" + deleteKey;
                                    deleteCode = "gray:" + deleteCode;
                                }
                                redisHandle.delete(deleteKey);
                                redisHandle.delete(deleteCode);
                            }
                        }
                    }
                }
            }
        }));
    }

}
