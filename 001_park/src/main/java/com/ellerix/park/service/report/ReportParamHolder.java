/*
 * Carries one lane report's fixed identity: park, lane code, device serial, protocol version and
 * plate. Park-side data is loaded on demand and kept in fields, so each piece is fetched at most
 * once while it stays non-null. Services are pulled from the Spring context on every lookup,
 * because the class has no injected fields. The order number, child orders and replenish order are
 * plain slots that callers set with the setters. Getters that return null leave their field null,
 * so the next call queries again.
 */
package com.ellerix.park.service.report;

import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.basics.utils.SpringUtils;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.response.MonthDetailDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkFreespace;

import java.util.Date;
import java.util.List;

/**
 * What one car enter or exit report at a lane works on: the park, its config, the lane and its
 * region, read once from the service's data when first asked for, and what the order steps hand
 * on to each other.
 */
public class ReportParamHolder {

    /**
     * Identity of the report, fixed at construction and read by the getters and lookups below.
     */
    private final Long parkId;
    private final String parkCode;
    private final String channelCode;
    private final String serialNumber;
    private final String version;
    private final String plateNum;
    /**
     * This is the only identity field that can change after construction, through setOrderNum.
     */
    private String orderNum;

    /**
     * These fields stay null until their getter first runs. A lookup that yields null is not
     * remembered, so it runs again on the next call.
     */
    private Park parkInfo;
    private ParkConfig parkConfig;
    private ParkInoutdevice parkChannel;
    private ParkRegion channelRegion;
    private ParkFreespace parkFreeSpace;
    private MonthDetailDto otherRegionMonthDetail;
    private List<OrderSonInfo> orderSonInfos;
    private OrderInfo replenishOrder;

    public ReportParamHolder(Long parkId, String parkCode, String channelCode, String serialNumber, String version,
                             String plateNum, int recordType, String orderNum) {
        this.parkId = parkId;
        this.parkCode = parkCode;
        this.channelCode = channelCode;
        this.serialNumber = serialNumber;
        this.version = version;
        this.plateNum = plateNum;
        this.orderNum = orderNum;
    }

    public Long getParkId() {
        return parkId;
    }

    public String getParkCode() {
        return parkCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * The version string is mapped through P2cVersionEnum on every call and the result is not
     * cached.
     */
    public int getVersionIndex() {
        return P2cVersionEnum.getIndex(version);
    }

    public Park getParkInfo() {
        if (parkInfo == null) {
            // The response data is stored as returned. There is no success check here, unlike the
            // one in getParkFreeSpace.
            parkInfo = parkService().findByParkId(parkId).getData();
        }
        return parkInfo;
    }

    public ParkConfig getParkConfig() {
        if (parkConfig == null) {
            parkConfig = parkService().getParkConfig(parkId).getData();
        }
        return parkConfig;
    }

    public ParkInoutdevice getParkChannel() {
        // With no lane code the lookup is skipped, so reports without a lane always get null.
        if (parkChannel == null && channelCode != null) {
            parkChannel = parkService().getChannelByCodeAndParkId(parkId, channelCode);
        }
        return parkChannel;
    }

    public ParkFreespace getParkFreeSpace() {
        if (parkFreeSpace == null) {
            ObjectResponse<ParkFreespace> space = parkService().getParkSpace(parkId);
            // A failed response is turned into null, which makes the next call try again.
            parkFreeSpace = ObjectResponse.isSuccess(space) ? space.getData() : null;
        }
        return parkFreeSpace;
    }

    /**
     * Type of the lane's region: 1 outer, 2 inner (a park in the park); 0 when the lane has no
     * region.
     */
    public int getRegionType() {
        ParkInoutdevice channel = getParkChannel();
        // getParkChannel runs first so the lane is loaded. The region is fetched only when the
        // lane has a region id, and the region is not looked up again once it is cached.
        if (channelRegion == null && channel != null && channel.getRegionId() != null) {
            channelRegion = SpringUtils.getBean(ParkRegionDao.class).selectById(channel.getRegionId());
        }
        // A missing region, or a region whose type is null, both give 0. A region of type 2 gives
        // 2.
        return channelRegion == null || channelRegion.getRegionType() == null ? 0 : channelRegion.getRegionType();
    }

    /**
     * The plate's month card in the park as seen from the lane's region: valid, expired, or none
     * (a null type).
     */
    public MonthDetailDto getOtherRegionMonthDetail() {
        if (otherRegionMonthDetail == null) {
            // The DTO is created and cached before the query runs. With no month card it stays
            // non-null with its type unset, so the month lookup runs only once.
            otherRegionMonthDetail = new MonthDetailDto();
            MonthInfo monthInfo = SpringUtils.getBean(MonthInfoDao.class).selectMonthByPlateNumAndParkId(parkId, plateNum);
            if (monthInfo != null && monthInfo.getEndTime() != null) {
                // The end time is compared with the time of the first call. `after` is strict, so
                // an end time equal to now counts as expired.
                otherRegionMonthDetail.setMonthType(monthInfo.getEndTime().after(new Date())
                        ? MonthDetailDto.MonthType.月卡车 : MonthDetailDto.MonthType.过期月卡车);
            }
        }
        return otherRegionMonthDetail;
    }

    public List<OrderSonInfo> getOrderSonInfos() {
        return orderSonInfos;
    }

    public void setOrderSonInfos(List<OrderSonInfo> orderSonInfos) {
        this.orderSonInfos = orderSonInfos;
    }

    public void setReplenishOrder(OrderInfo replenishOrder) {
        this.replenishOrder = replenishOrder;
    }

    /**
     * Looked up on each call rather than held in a field.
     */
    private static ParkService parkService() {
        return SpringUtils.getBean(ParkService.class);
    }
}
