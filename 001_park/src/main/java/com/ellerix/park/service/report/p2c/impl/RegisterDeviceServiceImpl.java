/*
 * Registers a connecting device by serial number and returns its token, cloud time, park code and
 * lane type. A device record of type 1 is resolved to its channel and park. If the cached
 * TokenDeviceVo holds a token and every identifying field still matches, that token is returned at
 * once. Otherwise the token is kept or newly generated, and the park connection list, the device
 * info and the channel-to-serial mapping are written through CacheHandle before propertyModify
 * updates the device record in the background. Devices that are not found, or not of type 1, still
 * get success with the fixed values TEMPTOKEN, P999 and lane type 0.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.p2c.RegisterDeviceRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RegisterDeviceResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.DeviceUpgradeHandle;
import com.ellerix.third.utils.RedisUtils;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备注册接口逻辑实现
 */
@Service("p2cRegisterDeviceServiceImpl")
public class RegisterDeviceServiceImpl extends AbstractService {


    private static final Logger log = LoggerFactory.getLogger(RegisterDeviceServiceImpl.class);

    @Autowired
    private ParkService parkService;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private DeviceUpgradeHandle deviceUpgradeHandle;
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    //初始化标识重置间隔（分钟）
    private static Long INIT_TIME = 30L;

    /**
     * cmd (the request cmd plus _resp) and messageId are set first, so every return path carries
     * them, including the parameter failure. A ResponseBodyException from verifyParams becomes
     * 缺失参数 instead of propagating.
     */
    public P2cBaseResponse<RegisterDeviceResponse> execute(RegisterDeviceRequest registerDeviceRequest) {
        // 响应参数
        P2cBaseResponse<RegisterDeviceResponse> p2CBaseResponse = new P2cBaseResponse<>();
        p2CBaseResponse.setCmd(registerDeviceRequest.getCmd() + "_resp");
        p2CBaseResponse.setMessageId(registerDeviceRequest.getMessageId());

        //参数验证
        try {
            verifyParams(registerDeviceRequest);
        } catch (ResponseBodyException e) {
            p2CBaseResponse.setCode(CodeEnum.缺失参数.getCode());
            p2CBaseResponse.setMsg(CodeEnum.缺失参数.getMsg());
            return p2CBaseResponse;
        }

        String serialNumber = registerDeviceRequest.getDeviceNo();

        // getData is read without a success check; a null device goes to the placeholder response
        // at the end.
        ObjectResponse<ParkDevice> parkDeviceResp = parkDeviceService.getDeviceBySerialNumber(serialNumber);
        ParkDevice parkDevice = parkDeviceResp.getData();

        if (parkDevice != null && parkDevice.getType() == 1) {
            //根据通道id查询设备对应的通道信息
            ObjectResponse<ParkInoutdevice> parkInoutdeviceObjectResponse = parkService.getInoutDeviceById(parkDevice.getChannelId().longValue());
            // A failed channel lookup ends registration with 非法参数; nothing is cached and no token
            // is issued.
            if (!ObjectResponse.isSuccess(parkInoutdeviceObjectResponse)) {
                log.info("[设备注册接口] 根据channelId[{}],未查询到通道信息,serialNumber[{}]", parkDevice.getChannelId(), serialNumber);
                p2CBaseResponse.setCode(CodeEnum.非法参数.getCode());
                p2CBaseResponse.setMsg(CodeEnum.非法参数.getMsg());
                return p2CBaseResponse;
            }
            ParkInoutdevice parkInoutdevice = parkInoutdeviceObjectResponse.getData();
            // 车道类型
            Integer inandoutType = parkInoutdevice.getInandoutType();
            // 停车场id
            long parkId = parkDevice.getParkId();
            // The park is fetched only for its code and id; notError is applied to the response
            // before its data is used.
            ObjectResponse<Park> byParkCode = parkService.findByParkId(parkId);
            ObjectResponse.notError(byParkCode);
            Park park = byParkCode.getData();
            // 停车场code
            String parkCode = park.getParkCode();

            // 未升级或更新时间大于30分钟, 重新放置初始化缓存标识
            if (parkDevice.getEndUpdatetime() == null || (System.currentTimeMillis() - parkDevice.getEndUpdatetime().getTime()) / 1000 / 60 > INIT_TIME) {
                // Set to 1 with a 60 expiry when endUpdatetime is null or older than INIT_TIME
                // (30) minutes. Minutes come from integer division, so 45 minutes ago gives 45 >
                // 30 and sets the flag, while 30 minutes 59 seconds gives 30 and does not.
                redisUtils.set("P2C:DEVICE:INIT:" + serialNumber, 1, 60L);
            }

            //声明Token设备信息
            TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(serialNumber);
            //声明token
            String token = null;
            // Fast path: the cached token is reused only when protocol version and type equal the
            // device record and the optional model and firmware were not sent or match. The cached
            // lane type and park code must also still match the current channel and park. Any
            // mismatch falls through with the token kept, and all caches are rebuilt.
            if (deviceInfo != null && deviceInfo.getToken() != null) {
                token = deviceInfo.getToken();
                log.info("deviceInfo[{}]", deviceInfo);
                // 获取协议
                Integer protocolType = registerDeviceRequest.getSource();

                String protocolVer = registerDeviceRequest.getVersion();

                String productModel = registerDeviceRequest.getProductModel();

                String firmwareVersion = registerDeviceRequest.getFirmwareVersion();
                if (protocolVer.equals(parkDevice.getProtocolVer()) &&
                        protocolType.equals(parkDevice.getProtocolType()) &&
                        (productModel == null || productModel.equals(parkDevice.getProductModel())) &&
                        (firmwareVersion == null || firmwareVersion.equals(parkDevice.getFirmwareVersion())) &&
                        deviceInfo.getInandoutType().equals(inandoutType) &&
                        deviceInfo.getParkCode().equals(parkCode)) {
                    log.info("[设备注册接口] 从缓存中返回parkCode[{}], serialNumber[{}]", parkCode, serialNumber);
                    RegisterDeviceResponse response = new RegisterDeviceResponse();
                    //获取Token
                    response.setToken(token);
                    response.setCloudTime(DateTools.unixTimestamp());
                    response.setParkCode(parkCode);
                    response.setEnexType(inandoutType);
                    p2CBaseResponse.setData(response);
                    p2CBaseResponse.setCode(CodeEnum.成功.getCode());
                    p2CBaseResponse.setMsg(CodeEnum.成功.getMsg());
                    return p2CBaseResponse;
                }
            }

            // A new UUID token is issued only when the cache held none; a device that missed the
            // fast path keeps its existing token.
            if (token == null) {
                //生成新的Token
                token = UUIDTools.getUuid();
            }

            //根据结果生成停车场连接信息
            ParkConnectedDeviceVo parkConnectedDeviceVo = new ParkConnectedDeviceVo();
            parkConnectedDeviceVo.setDeviceNo(serialNumber);
            parkConnectedDeviceVo.setInandoutCode(parkInoutdevice.getInandoutCode());
            parkConnectedDeviceVo.setRegionId(parkInoutdevice.getRegionId());
            parkConnectedDeviceVo.setInandoutType(inandoutType);
            // Master is false only for a dual-camera device with isMaster explicitly 0; a null in
            // either flag counts as master.
            parkConnectedDeviceVo.setId(parkInoutdevice.getId());
            // 如果是双相机设备并且不是主机就将主机标识设置为false
            if (parkDevice.getIsDualcamera() != null && parkDevice.getIsDualcamera() == 1 && parkDevice.getIsMaster() != null && parkDevice.getIsMaster() == 0) {
                parkConnectedDeviceVo.setMaster(false);
            } else {
                parkConnectedDeviceVo.setMaster(true);
            }

            //停车场连接
            cacheHandle.addParkConnectList(parkCode, parkConnectedDeviceVo);

            //设备信息缓存结果
            TokenDeviceVo tdv = new TokenDeviceVo();
            // Built fresh on each full registration, so fields not set here, such as newBluetooth,
            // are not carried over from an older cached entry.
            tdv.setParkId(park.getId());
            tdv.setParkCode(parkCode);
            tdv.setDeviceNo(serialNumber);
            tdv.setMaster(parkConnectedDeviceVo.isMaster());
            tdv.setVersion(registerDeviceRequest.getVersion());
            tdv.setSource(registerDeviceRequest.getSource());
            tdv.setId(parkInoutdevice.getId());
            tdv.setInandoutName(parkInoutdevice.getInandoutName());
            tdv.setInandoutCode(parkInoutdevice.getInandoutCode());
            tdv.setRegionId(parkInoutdevice.getRegionId());
            tdv.setInandoutType(parkInoutdevice.getInandoutType());
            tdv.setToken(token);
            tdv.setOemType(parkDevice.getOemType());
            // Written before the channel mapping and before the background update is scheduled, so
            // it is in place when the response returns.
            cacheHandle.cacheDeviceInfo(serialNumber, tdv);

            //设备通道连接
            cacheHandle.setChannelSn(parkCode, parkInoutdevice.getInandoutCode(), serialNumber, parkConnectedDeviceVo.isMaster());

            //设备属性修改
            propertyModify(registerDeviceRequest, serialNumber, parkDevice);

            //响应结果
            RegisterDeviceResponse response = new RegisterDeviceResponse();
            //获取Token
            response.setToken(token);
            response.setCloudTime(DateTools.unixTimestamp());
            response.setParkCode(park.getParkCode());
            response.setEnexType(inandoutType);
            p2CBaseResponse.setData(response);
            p2CBaseResponse.setCode(CodeEnum.成功.getCode());
            p2CBaseResponse.setMsg(CodeEnum.成功.getMsg());
            return p2CBaseResponse;
        }

        //响应结果
        p2CBaseResponse.setCode(CodeEnum.成功.getCode());
        // Unregistered devices still receive the 成功 code; only the placeholder token and park code
        // distinguish this reply from a real registration.
        p2CBaseResponse.setMsg(CodeEnum.成功.getMsg());
        RegisterDeviceResponse response = new RegisterDeviceResponse();
        //临时Token
        response.setToken("TEMPTOKEN");
        response.setCloudTime(DateTools.unixTimestamp());
        response.setParkCode("P999");
        response.setEnexType(0);
        p2CBaseResponse.setData(response);
        return p2CBaseResponse;
    }

    /**
     * Runs on asyncExecutor and mutates the ParkDevice instance passed in from execute, which no
     * longer reads it after scheduling. versionModify runs for any non-null firmware version,
     * changed or not.
     */
    private void propertyModify(RegisterDeviceRequest registerDeviceRequest, String serialNumber, ParkDevice parkDevice) {
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            Integer protocolType = registerDeviceRequest.getSource();

            String protocolVer = registerDeviceRequest.getVersion();

            String productModel = registerDeviceRequest.getProductModel();

            String firmwareVersion = registerDeviceRequest.getFirmwareVersion();

            if (firmwareVersion != null) {
                deviceUpgradeHandle.versionModify(serialNumber, firmwareVersion);
            }
            // protocolVer and protocolType always count; productModel and firmwareVersion count
            // only when reported. When anything differs all four setters run, so an unreported
            // model or firmware is stored as null.
            if (!protocolVer.equals(parkDevice.getProtocolVer()) ||
                    !protocolType.equals(parkDevice.getProtocolType()) ||
                    (productModel != null && !productModel.equals(parkDevice.getProductModel())) ||
                    (firmwareVersion != null && !firmwareVersion.equals(parkDevice.getFirmwareVersion()))) {
                parkDevice.setProtocolVer(protocolVer);
                parkDevice.setProtocolType(protocolType);
                parkDevice.setProductModel(productModel);
                parkDevice.setFirmwareVersion(firmwareVersion);
                parkDeviceService.updateDevice(parkDevice);
                log.info("[设备注册接口] 更新版本号和协议类型完成, sn[{}], protocolType[{}], protocolVer[{}], productModel[{}], firmwareVersion[{}]",
                        serialNumber, protocolType, protocolVer, productModel, firmwareVersion);
            }
        }));
    }

}
