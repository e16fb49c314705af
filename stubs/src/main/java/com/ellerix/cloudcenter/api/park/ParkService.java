package com.ellerix.cloudcenter.api.park;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.response.ParkDto;
import com.ellerix.cloudcenter.domain.vo.ParkChargeRuleVO;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the cloud centre's remote interface of parks, their configs and lanes.
 */
public interface ParkService {
    ObjectResponse<Park> findByParkCode(String parkCode);

    ObjectResponse<Park> findByParkId(Long parkId);

    ObjectResponse<List<Park>> parkListByType(Integer type);

    ObjectResponse<List<ParkDto>> getParkList(Integer userId);

    List<Long> getParkListByUserId(Integer userId);

    ObjectResponse<ParkConfig> getParkConfig(Long parkId);

    ObjectResponse<ParkConfig> getParkConfig(String parkCode);

    ObjectResponse<Map<Long, ParkConfig>> getParkConfigs(Set<Long> parkIds);

    ObjectResponse<String> selectGroupPayType(String parkCode);

    ObjectResponse<ParkFreespace> getParkSpace(Long parkId);

    ObjectResponse<Integer> getFreeTime(Long parkId);

    ParkChargeRuleVO getFreeTimeLocal(Long parkId, Long regionId);

    ObjectResponse<List<ParkInoutdevice>> getAllChannel(Long parkId);

    ObjectResponse<List<ParkInoutdevice>> getInoutByParkId(Long parkId);

    ObjectResponse<List<ParkInoutdevice>> getChannelByType(Long parkId, Integer type);

    ObjectResponse<List<ParkInoutdevice>> getChannelsByIds(Long[] channelIds);

    ParkInoutdevice getChannelByCodeAndParkId(Long parkId, String channelCode);

    ObjectResponse<ParkInoutdevice> getInOutDeviceByCode(Long parkId, String channelCode);

    ObjectResponse<ParkInoutdevice> getInoutDeviceByCode(String channelCode);

    ObjectResponse<ParkInoutdevice> getInoutDeviceById(Long channelId);

    ObjectResponse<Integer> saveOpeningRecord(OpeningDtoRequest openingDtoRequest);
}
