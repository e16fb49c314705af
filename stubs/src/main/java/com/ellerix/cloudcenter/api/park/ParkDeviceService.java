package com.ellerix.cloudcenter.api.park;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.cloudcenter.domain.vo.InOutYuneasyInfoVo;
import com.ellerix.common.domain.response.ObjectResponse;
import java.util.List;

/**
 * Stand-in for the cloud centre's remote interface of lane devices.
 */
public interface ParkDeviceService {
    ObjectResponse<ParkDevice> getDeviceBySerialNumber(String serialNumber);

    ObjectResponse<List<ParkDevice>> getDeviceByChannel(Long parkId, String channelCode, Integer deviceType);

    ObjectResponse<List<ParkDevice>> getDeviceByParkChannel(Long parkId, Long channelId);

    ObjectResponse<List<ParkDevice>> getDevicesByParkChannel(Long parkId, Long[] channelIds, Integer deviceType);

    ObjectResponse<List<ParkDevice>> getDeviceListByParkRegionId(Long parkId, Integer regionId, Integer deviceType);

    ObjectResponse<InOutYuneasyInfoVo> getInOutYuneasyInfoVo(Long parkId, String channelCode);

    ObjectResponse<Void> modifyStatus(Long parkId, String deviceNo, Integer status, String remark, Long time);

    ObjectResponse deviceStatusUpdate(String serialNumber, Long eventTime, Integer status, Integer deviceType);

    ObjectResponse<Void> updateDevice(ParkDevice parkDevice);
}
