package com.ellerix.park.service.park.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.vo.InOutYuneasyInfoVo;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 车场设备
 */
@Service
public class ParkDeviceServiceImpl extends BaseServiceImpl<ParkDeviceDao, ParkDevice> implements ParkDeviceService {
    private static final Logger log = LoggerFactory.getLogger(ParkDeviceServiceImpl.class);

    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;

    private LambdaQueryWrapper<ParkDevice> validDevices() {
        return Wrappers.<ParkDevice>lambdaQuery().eq(ParkDevice::getDelFlag, 0);
    }

    @Override
    public ObjectResponse<ParkDevice> getDeviceBySerialNumber(String serialNumber) {
        return ObjectResponse.returnNotFoundIfNull(serialNumber == null ? null
                : baseMapper.selectLimitOne(validDevices().eq(ParkDevice::getSerialNumber, serialNumber)));
    }

    @Override
    public ObjectResponse<List<ParkDevice>> getDeviceByChannel(Long parkId, String channelCode, Integer deviceType) {
        ParkInoutdevice channel = parkInoutdeviceDao.selectLimitOne(Wrappers.<ParkInoutdevice>lambdaQuery()
                .eq(ParkInoutdevice::getParkId, parkId)
                .eq(ParkInoutdevice::getInandoutCode, channelCode));
        if (channel == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return getDevicesByParkChannel(parkId, new Long[]{channel.getId()}, deviceType);
    }

    @Override
    public ObjectResponse<List<ParkDevice>> getDeviceByParkChannel(Long parkId, Long channelId) {
        return getDevicesByParkChannel(parkId, new Long[]{channelId}, null);
    }

    @Override
    public ObjectResponse<List<ParkDevice>> getDevicesByParkChannel(Long parkId, Long[] channelIds, Integer deviceType) {
        if (channelIds == null || channelIds.length == 0) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.returnNotFoundIfEmpty(listDevices(parkId, Arrays.asList(channelIds), deviceType));
    }

    @Override
    public ObjectResponse<List<ParkDevice>> getDeviceListByParkRegionId(Long parkId, Integer regionId, Integer deviceType) {
        List<Long> channelIds = parkInoutdeviceDao.selectList(Wrappers.<ParkInoutdevice>lambdaQuery()
                        .select(ParkInoutdevice::getId)
                        .eq(ParkInoutdevice::getParkId, parkId)
                        .eq(ParkInoutdevice::getRegionId, regionId))
                .stream().map(ParkInoutdevice::getId).collect(Collectors.toList());
        return ObjectResponse.success(channelIds.isEmpty() ? new ArrayList<>() : listDevices(parkId, channelIds, deviceType));
    }

    private List<ParkDevice> listDevices(Long parkId, List<Long> channelIds, Integer deviceType) {
        return baseMapper.selectList(validDevices()
                .eq(ParkDevice::getParkId, parkId)
                .in(ParkDevice::getChannelId, channelIds)
                .eq(deviceType != null, ParkDevice::getType, deviceType)
                .orderByAsc(ParkDevice::getId));
    }

    /**
     * 通道识别相机的序列号及其云翼对讲号
     */
    @Override
    public ObjectResponse<InOutYuneasyInfoVo> getInOutYuneasyInfoVo(Long parkId, String channelCode) {
        ObjectResponse<List<ParkDevice>> cameras = getDeviceByChannel(parkId, channelCode, 1);
        if (!ObjectResponse.isSuccess(cameras)) {
            return ObjectResponse.instance(cameras);
        }
        ParkDevice camera = cameras.getData().get(0);
        InOutYuneasyInfoVo inOutYuneasyInfoVo = new InOutYuneasyInfoVo();
        inOutYuneasyInfoVo.setSerialNumber(camera.getSerialNumber());
        inOutYuneasyInfoVo.setYuneasyNumber(camera.getYuneasyNumber());
        return ObjectResponse.success(inOutYuneasyInfoVo);
    }

    /**
     * 修改设备状态，time为状态变化时间（秒），为空时不改最后更新时间
     */
    @Override
    public ObjectResponse<Void> modifyStatus(Long parkId, String deviceNo, Integer status, String remark, Long time) {
        int rows = baseMapper.update(null, Wrappers.<ParkDevice>lambdaUpdate()
                .set(ParkDevice::getStatus, status)
                .set(time != null, ParkDevice::getEndUpdatetime, time == null ? null : new Date(time * 1000))
                .eq(ParkDevice::getParkId, parkId)
                .eq(ParkDevice::getDeviceNo, deviceNo));
        log.info("[设备状态] parkId[{}], deviceNo[{}], status[{}], remark[{}], rows[{}]", parkId, deviceNo, status, remark, rows);
        return rows > 0 ? ObjectResponse.success() : ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
    }

    @Override
    public ObjectResponse deviceStatusUpdate(String serialNumber, Long eventTime, Integer status, Integer deviceType) {
        int rows = baseMapper.update(null, Wrappers.<ParkDevice>lambdaUpdate()
                .set(ParkDevice::getStatus, status)
                .set(eventTime != null, ParkDevice::getEndUpdatetime, eventTime == null ? null : new Date(eventTime * 1000))
                .eq(ParkDevice::getSerialNumber, serialNumber)
                .eq(deviceType != null, ParkDevice::getType, deviceType));
        return rows > 0 ? ObjectResponse.success() : ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
    }

    @Override
    public ObjectResponse<Void> updateDevice(ParkDevice parkDevice) {
        return baseMapper.updateById(parkDevice) > 0 ? ObjectResponse.success() : ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
    }

    /**
     * 按序列号批量修改同类设备状态，最后更新时间取心跳时间（秒）
     */
    public void batchModifyStatus(List<String> serialNumbers, Map<String, Long> heartbeatTimes, Integer deviceType, Integer status) {
        for (String serialNumber : serialNumbers) {
            deviceStatusUpdate(serialNumber, heartbeatTimes.get(serialNumber), status, deviceType);
        }
    }

    /**
     * 批量修改设备状态，最后更新时间取心跳时间（秒）
     */
    public void batchModifyStatus2(List<ParkDevice> devices, Map<String, Long> heartbeatTimes, Integer status) {
        for (ParkDevice device : devices) {
            Long time = heartbeatTimes.get(device.getSerialNumber());
            baseMapper.update(null, Wrappers.<ParkDevice>lambdaUpdate()
                    .set(ParkDevice::getStatus, status)
                    .set(time != null, ParkDevice::getEndUpdatetime, time == null ? null : new Date(time * 1000))
                    .eq(ParkDevice::getId, device.getId()));
        }
    }
}
