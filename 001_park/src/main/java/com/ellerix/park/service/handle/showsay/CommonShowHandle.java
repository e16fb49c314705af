/*
 * Builds the display text for a lane event. For blocked, paying and other special results a fixed
 * multi-row text is chosen in code. Only when the result has no fixed text is the channel's entry
 * or exit template fetched from the LCD or LED service. If that is blank, a default row set is
 * used, and ShowSayBaseHandle then fills the variables. replacePara separately substitutes
 * positional $n markers.
 */
package com.ellerix.park.service.handle.showsay;

import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.domain.response.LcdDto;
import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 进出场屏显文案：放行按通道的入场/出场显示模板，拦截、缴费等按结果给出固定文案，行间以“/”分隔
 */
@Component
public class CommonShowHandle {

    /** 屏显来源：LCD屏 */
    private static final int LCD_SOURCE = 2;

    @Resource
    private LedService ledService;
    @Resource
    private LcdService lcdService;
    @Autowired
    private ShowSayBaseHandle showSayBaseHandle;

    public String enter(Long parkId, Long channelId, String plateNum, Integer type, FlowCondition.ResultCode resultCode,
                        Map<String, Object> para) {
        // A null source means the LED template service is used.
        return enter(parkId, channelId, plateNum, type, resultCode, para, null);
    }

    public String enter(Long parkId, Long channelId, String plateNum, Integer type, FlowCondition.ResultCode resultCode,
                        Map<String, Object> para, Integer ledLcdSource) {
        // For example 黑名单车 gives "{4}/限行车辆/禁止通行" without any template lookup, while an allowed car
        // gets null here and falls through to the channel's entry template.
        return show(enterFixedContent(resultCode), LedShow.DisplayTypeEnum.入场显示.type, "{4}/{5}/欢迎光临",
                parkId, channelId, plateNum, type, para, ledLcdSource);
    }

    public String exit(Long parkId, Long channelId, String plateNum, Integer type, FlowCondition.ResultCode resultCode,
                       Map<String, Object> para) {
        return exit(parkId, channelId, plateNum, type, resultCode, para, null);
    }

    public String exit(Long parkId, Long channelId, String plateNum, Integer type, FlowCondition.ResultCode resultCode,
                       Map<String, Object> para, Integer ledLcdSource) {
        return show(exitFixedContent(resultCode), LedShow.DisplayTypeEnum.出场显示.type, "{4}/{5}/一路平安",
                parkId, channelId, plateNum, type, para, ledLcdSource);
    }

    /**
     * 结果的固定文案，没有时取通道的显示模板，模板为空时用默认文案
     */
    private String show(String content, int displayType, String defaultContent, Long parkId, Long channelId,
                        String plateNum, Integer type, Map<String, Object> para, Integer ledLcdSource) {
        // Fixed text takes precedence, so a channel template is read only for results that have
        // none and cannot replace a blocking message.
        if (content == null) {
            content = template(channelId, displayType, ledLcdSource);
        }
        // A failed lookup, missing data or blank template all lead to the default rows.
        if (StringUtils.isBlank(content)) {
            content = defaultContent;
        }
        return showSayBaseHandle.replaceVariables(content, parkId, channelId, plateNum, type, para);
    }

    /**
     * 依次替换二维码内容中的$1、$2……（车场编号、通道编号）
     */
    public String replacePara(String show, String[] paras) {
        // paras itself must be non-null, since its length is read below.
        if (show == null) {
            return null;
        }
        for (int i = 0; i < paras.length; i++) {
            // Markers are replaced in order and null entries become empty; for example paras
            // {"P01","C02"} turn "$1-$2" into "P01-C02".
            show = show.replace("$" + (i + 1), paras[i] == null ? "" : paras[i]);
        }
        return show;
    }

    private String template(Long channelId, int displayType, Integer ledLcdSource) {
        // The null check avoids unboxing a null source; only 2 selects the LCD service.
        if (ledLcdSource != null && ledLcdSource == LCD_SOURCE) {
            ObjectResponse<LcdDto> lcdResp = lcdService.getLcdShowByType(channelId, displayType);
            return ObjectResponse.isSuccess(lcdResp) && lcdResp.getData() != null ? lcdResp.getData().getContent() : null;
        }
        ObjectResponse<LedShowDto> ledResp = ledService.getLedShowByType(channelId, displayType);
        return ObjectResponse.isSuccess(ledResp) && ledResp.getData() != null ? ledResp.getData().getContent() : null;
    }

    private String enterFixedContent(FlowCondition.ResultCode resultCode) {
        // resultCode must be non-null, because a switch on null throws NullPointerException.
        switch (resultCode) {
            case 有牌车不允许临时车进入:
            case 储值卡车禁止进入:
                return "{4}/临时车/禁止通行";
            case 黑名单车:
                return "{4}/限行车辆/禁止通行";
            case 车位已满禁止入场:
                return "{4}/车位已满/禁止通行";
            case 黄牌车禁止入场:
                return "{4}/黄牌车/禁止通行";
            case 入场限制:
                return "{4}/入场受限/禁止通行";
            case 无牌车允许进出:
                return "无牌车/请扫码入场";
            case 欠费补缴:
                return "{4}/欠费{8}元/请扫码补缴";
            case 虚假车牌:
                return "{4}/疑似假牌/{11}";
            // null signals that show should use the channel's entry template.
            default:
                return null;
        }
    }

    private String exitFixedContent(FlowCondition.ResultCode resultCode) {
        switch (resultCode) {
            case 需缴费:
            case 固定费用:
            // Arrears on exit reuse the pay text, with {7} for parking time and {8} for the
            // amount.
            case 欠费补缴:
                return "{4}/停车{7}/请缴费{8}元";
            case 无入场记录:
                return "{4}/无入场记录/{11}";
            case 黑名单车:
                return "{4}/限行车辆/禁止通行";
            case 无牌车允许进出:
                return "无牌车/请扫码缴费";
            case 虚假车牌:
                return "{4}/疑似假牌/{11}";
            case 缴费后屏显播报:
                return "{4}/已缴费/一路平安";
            // Released exits return null and so get the channel's exit template.
            default:
                return null;
        }
    }
}
