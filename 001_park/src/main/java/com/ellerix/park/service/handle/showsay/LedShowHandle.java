/*
 * Builds LED display texts. The idle methods fetch a channel's idle template and fill it.
 * generate4LineContent fills the entry or exit template through ShowSayBaseHandle and pads or cuts
 * it to exactly four slash-separated rows. The static complement4Rows helpers build three text
 * rows plus a zero-padded free-space row.
 */
package com.ellerix.park.service.handle.showsay;

import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
    private ShowSayBaseHandle showSayBaseHandle;

    /** 四行屏的行数 */
    private static final int ROWS = 4;

    public String enterFreeHandle(Long parkId, Long channelId, Map<String, Object> paraMap) {
        return freeHandle(parkId, channelId, LedShow.DisplayTypeEnum.入口空闲显示.type, paraMap);
    }

    public String exitFreeHandle(Long parkId, Long channelId, Map<String, Object> paraMap) {
        return freeHandle(parkId, channelId, LedShow.DisplayTypeEnum.出口空闲显示.type, paraMap);
    }

    private String freeHandle(Long parkId, Long channelId, int displayType, Map<String, Object> paraMap) {
        // Idle templates are always read from the LED service; there is no LCD branch here.
        ObjectResponse<LedShowDto> showResponse = ledService.getLedShowByType(channelId, displayType);
        // A missing template returns null instead of a default, unlike generate4LineContent.
        if (!ObjectResponse.isSuccess(showResponse) || showResponse.getData() == null
                || showResponse.getData().getContent() == null) {
            return null;
        }
        String content = showResponse.getData().getContent();
        // paraMap must be non-null. Its keys are replaced first, so a key of "1" or "3" in it wins
        // over the date and free-space values.
        for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
            content = content.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        if (content.contains("{1}")) {
            // LocalDate prints an ISO date with no time, unlike {1} in ShowSayBaseHandle, which
            // adds hours and minutes.
            content = content.replace("{1}", LocalDate.now().toString());
        }
        if (content.contains("{3}")) {
            // No map is passed, so the free-space value is not cached; a null result shows as "0".
            Integer freeSpace = showSayBaseHandle.getFreeSpace(parkId, channelId, null);
            content = content.replace("{3}", freeSpace == null ? "0" : String.valueOf(freeSpace));
        }
        return content;
    }

    /**
     * 通道对应显示类型的模板生成四行屏内容，不足四行补空行
     */
    public String generate4LineContent(Long parkId, Long channelId, String plateNum, Integer type,
                                       FlowCondition.ResultCode resultCode, Map<String, Object> para, int displayType) {
        ObjectResponse<LedShowDto> showResponse = ledService.getLedShowByType(channelId, displayType);
        String content = ObjectResponse.isSuccess(showResponse) && showResponse.getData() != null
                ? showResponse.getData().getContent() : null;
        if (content == null || content.isEmpty()) {
            // An empty template falls back by display type: only the exit display gets the
            // farewell rows, and every other type gets the welcome rows.
            content = displayType == LedShow.DisplayTypeEnum.出场显示.type ? "{4}/{5}/一路平安" : "{4}/{5}/欢迎光临";
        }
        content = showSayBaseHandle.replaceVariables(content, parkId, channelId, plateNum, type, para);
        // The -1 limit keeps empty rows. For example "A/B" becomes [A, B, "", ""] and then
        // "A/B//"; more than four rows are cut to the first four.
        List<String> rows = new ArrayList<>(Arrays.asList(content.split("/", -1)));
        while (rows.size() < ROWS) {
            rows.add("");
        }
        return String.join("/", rows.subList(0, ROWS));
    }

    /**
     * 补全为四行：前三行为显示内容（不足补空行），第四行为空车位，左补0至4位
     */
    public static String complement4Rows(String show, String freeSpace) {
        // A null show counts as one empty row.
        List<String> rows = new ArrayList<>(Arrays.asList((show == null ? "" : show).split("/", -1)));
        while (rows.size() < ROWS - 1) {
            rows.add("");
        }
        // The copy detaches the first three rows from the subList view before the fourth row is
        // added.
        rows = new ArrayList<>(rows.subList(0, ROWS - 1));
        // For example complement4Rows("欢迎光临", "25") gives "欢迎光临///0025".
        rows.add(padFreeSpace(freeSpace));
        return String.join("/", rows);
    }

    /**
     * 空闲屏：欢迎光临及空车位
     */
    public static String complement4Rows(String freeSpace) {
        return complement4Rows("欢迎光临", freeSpace);
    }

    private static String padFreeSpace(String freeSpace) {
        StringBuilder space = new StringBuilder(freeSpace == null ? "" : freeSpace);
        // Values shorter than four characters are left-padded with zeros, so null becomes "0000";
        // longer values stay as they are.
        while (space.length() < ROWS) {
            space.insert(0, '0');
        }
        return space.toString();
    }
}
