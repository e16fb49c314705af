package com.ellerix.cloudcenter.api.fee;

import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.cloudcenter.domain.charge.detail.Charge24HourDetail;
import com.ellerix.cloudcenter.domain.charge.detail.Charge24HourtimeDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeDayNightDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeNaturalDayDetail;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.OrderInfo;
import java.util.List;

/**
 * Stand-in for the remote interface of a park's charge rules.
 */
public interface ChargeService {
    ObjectResponse<List<RegionChargeconfig>> getRegionConfigs(Long parkId);

    ObjectResponse<ParkChargeconfig> getConfigsBycode(Long parkId, String billCode);

    ObjectResponse<List<ParkChargeconfig>> getConfigs(Long parkId);

    ObjectResponse<ParkChargeconfig> selectDefaultBill(Long parkId);

    ObjectResponse<ChargeNaturalDayDetail> getNaturalday(String billtypecode);

    ObjectResponse<ChargeDayNightDetail> getDaynight(String billtypecode);

    ObjectResponse<Charge24HourDetail> get24Hours(String billtypecode);

    ObjectResponse<Charge24HourtimeDetail> get24Hourstime(String billtypecode);

    ParkChargeconfig getParkChargeConfigByPlateColor2(Long regionId, OrderInfo order);

    ParkChargeconfig getParkChargeConfigById(Integer id);

    ObjectResponse<ParkChargeconfig> getConfigsBycodeWithoutDelFlag(Long parkId, String billCode);
}
