package com.ellerix.park.service.handle.showsay;

import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.domain.entity.park.ParkFreespace;

import java.time.LocalDate;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * LED屏显内容：通道的空闲显示模板，{1}为当天日期，{3}为车场空车位，其它{key}取自参数
 */
@Component
public class LedShowHandle {

    @Resource
    private LedService ledService;
    @Autowired
    private ParkService parkService;

    public String enterFreeHandle(Long parkId, Long channelId, Map<String, Object> paraMap) {
        return freeHandle(parkId, channelId, LedShow.DisplayTypeEnum.入口空闲显示.type, paraMap);
    }

    public String exitFreeHandle(Long parkId, Long channelId, Map<String, Object> paraMap) {
        return freeHandle(parkId, channelId, LedShow.DisplayTypeEnum.出口空闲显示.type, paraMap);
    }

    private String freeHandle(Long parkId, Long channelId, int displayType, Map<String, Object> paraMap) {
        ObjectResponse<LedShowDto> showResponse = ledService.getLedShowByType(channelId, displayType);
        if (!ObjectResponse.isSuccess(showResponse) || showResponse.getData() == null
                || showResponse.getData().getContent() == null) {
            return null;
        }
        String content = showResponse.getData().getContent();
        for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
            content = content.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        if (content.contains("{1}")) {
            content = content.replace("{1}", LocalDate.now().toString());
        }
        if (content.contains("{3}")) {
            ObjectResponse<ParkFreespace> spaceResponse = parkService.getParkSpace(parkId);
            ParkFreespace freespace = ObjectResponse.isSuccess(spaceResponse) ? spaceResponse.getData() : null;
            content = content.replace("{3}", freespace == null || freespace.getFreeSpace() == null
                    ? "0" : String.valueOf(freespace.getFreeSpace()));
        }
        return content;
    }
}
