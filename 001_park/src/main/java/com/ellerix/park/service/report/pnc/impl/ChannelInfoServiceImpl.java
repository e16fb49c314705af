/*
 * Builds the channel configuration report for one park. It loads the park's in/out channels
 * through the park service and copies each channel's settings into a channel entry. For each
 * channel it then asks the device service for that channel's devices and copies every device into
 * the entry. The result is a success response holding one entry per channel. If the channel lookup
 * does not succeed, a failed response is returned and no device lookup is made.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.pnc.ChannelInfoRequest;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.report.pnc.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通道配置信息上报
 */
@Service
public class ChannelInfoServiceImpl extends AbstractService implements ReportService {

    @Autowired
    private ParkDeviceService parkDeviceService;

    @Autowired
    private ParkService parkService;

    /**
     * 通道配置信息上报
     */
    @Override
    public ObjectResponse report(DataCenterBaseRequest requestBody, Long parkId){

        // This is one call for the channel list, and the loop below adds one device call per
        // channel, so a park with 4 channels costs 5 calls.
        ObjectResponse<List<ParkInoutdevice>> objectResponse=parkService.getInoutByParkId(parkId);
        if(ObjectResponse.isSuccess(objectResponse)) {
            List<ParkInoutdevice> parkInoutdevices = objectResponse.getData();

            //返回对象
            ChannelInfoRequest channelInfoRequest = new ChannelInfoRequest();
            // The count is the size of the returned list, so a park with 3 channels gives a
            // channel number of 3, matching the 3 entries added below.
            channelInfoRequest.setChannelNum(parkInoutdevices.size());

            //通道相关数据
            List<ChannelInfoRequest.ChannelData> channelDataList = new ArrayList<>();

            //设备相关数据
            List<ChannelInfoRequest.DeviceData> deviceDataList = null;

            // Entries keep the order of the channel list. Each channel is reported even when its
            // device lookup fails.
            for(ParkInoutdevice inoutdevice : parkInoutdevices){

                //通道相关数据对象
                ChannelInfoRequest.ChannelData channelData = new ChannelInfoRequest.ChannelData();
                channelData.setChannelCode(inoutdevice.getInandoutCode());
                channelData.setChannelName(inoutdevice.getInandoutName());
                channelData.setGateType(inoutdevice.getInandoutType());
                channelData.setNoCardRun(inoutdevice.getIsAllowNocardrun());
                channelData.setQrcodeType(inoutdevice.getIsOpenQrcodetype());
                channelData.setTempCarRun(inoutdevice.getIsAllowTempcarrun());
                channelData.setVagueType(inoutdevice.getVaguetype());
                channelData.setYellowCarRun(inoutdevice.getIsAllowYellowcarrun());
                //根据通道查找设备信息
                ObjectResponse<List<ParkDevice>> listObjectResponse = parkDeviceService.getDeviceByParkChannel(parkId,inoutdevice.getId());
                if(ObjectResponse.isSuccess(listObjectResponse)){
                    List<ParkDevice> parkDevices = listObjectResponse.getData();
                    // The device count is the size of the returned list, so it always equals the
                    // number of device entries built below.
                    channelData.setDeviceNum(parkDevices.size());

                    // A fresh list is made for each channel, so channels never share device data
                    // even though the variable is declared outside the loop.
                    deviceDataList = new ArrayList<>();
                    for(ParkDevice device : parkDevices){
                        ChannelInfoRequest.DeviceData deviceData = new ChannelInfoRequest.DeviceData();
                        deviceData.setDeviceCode(device.getDeviceNo());
                        deviceData.setDeviceType(device.getType());
                        deviceData.setSerialNumber(device.getSerialNumber());
                        deviceData.setCallMethods(device.getCallMethods());
                        deviceData.setDualCamera(device.getIsDualcamera());
                        deviceData.setIp(device.getIp());
                        deviceData.setPort(device.getPort());
                        deviceData.setMasterCamera(device.getIsMaster());
                        deviceData.setVideoUrl(device.getVideoUrl());
                        deviceDataList.add(deviceData);

                    }
                    channelData.setDeviceData(deviceDataList);

                }else{
                    // When the device lookup fails, the count is set to 0 and this channel's
                    // device list is left unset.
                    channelData.setDeviceNum(0);
                }
                channelDataList.add(channelData);
            }
            channelInfoRequest.setChannelData(channelDataList);




            return ObjectResponse.success(channelInfoRequest);
        }
        // The failed response carries the text 404, whatever the cause of the channel lookup
        // failure.
        return ObjectResponse.failed("404");
    }
}
