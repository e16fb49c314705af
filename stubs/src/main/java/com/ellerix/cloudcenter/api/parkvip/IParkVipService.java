package com.ellerix.cloudcenter.api.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.ParkTypeNumDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkVipDto;
import com.ellerix.cloudcenter.domain.pay.OpenParkVipDto;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface of park VIP service subscriptions.
 */
public interface IParkVipService {
    ObjectResponse<Boolean> judgeParkVip(String parkCode);

    ObjectResponse<ParkVipDto> getParkVipInfo(String parkCode);

    ObjectResponse<Void> openVip(OpenParkVipDto openParkVipDto);

    ObjectResponse<ParkTypeNumDto> countPark(Integer userId);

    ObjectResponse<Page<ParkVipDto>> getParkVipList(Integer pageNo, Integer pageSize, Integer userId, String parkCode, Integer status);

    ObjectResponse<Page<ParkVipDto>> getParkVipListWithMoney(Integer pageNo, Integer pageSize, Integer userId, String parkCode);
}
