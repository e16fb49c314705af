/*
 * Chooses the voice text for a lane event. The flow result is mapped to a sound type, with
 * separate mappings for entry and exit. The channel's sound template of that type is requested
 * from the LCD or LED service, a built-in text is used when the template is missing or blank, and
 * variables are then filled by ShowSayBaseHandle. The shorter overloads pass a null screen source,
 * which selects LED.
 */
package com.ellerix.park.service.handle.showsay;

import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.domain.entity.led.LedSound;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 进出场语音文案：按结果取通道对应语音类型的模板，无模板时用默认文案
 */
@Component
public class CommonSayHandle {

    /**
     * Only this value of ledLcdSource selects the LCD service; null or any other value uses LED.
     */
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
        LedSound.SoundTypeEnum soundType = enterSoundType(resultCode);
        return say(parkId, channelId, plateNum, type, para, ledLcdSource, soundType);
    }

    public String exit(Long parkId, Long channelId, String plateNum, Integer type, FlowCondition.ResultCode resultCode,
                       Map<String, Object> para) {
        return exit(parkId, channelId, plateNum, type, resultCode, para, null);
    }

    public String exit(Long parkId, Long channelId, String plateNum, Integer type, FlowCondition.ResultCode resultCode,
                       Map<String, Object> para, Integer ledLcdSource) {
        LedSound.SoundTypeEnum soundType = exitSoundType(resultCode);
        return say(parkId, channelId, plateNum, type, para, ledLcdSource, soundType);
    }

    private String say(Long parkId, Long channelId, String plateNum, Integer type, Map<String, Object> para,
                       Integer ledLcdSource, LedSound.SoundTypeEnum soundType) {
        // The null check comes before the comparison so that unboxing a null source cannot throw.
        ObjectResponse<LedSoundDto> soundResp = ledLcdSource != null && ledLcdSource == LCD_SOURCE
                ? lcdService.getSoundConfigByType(channelId, soundType.type)
                : ledService.getLedSoundDtoByType(channelId, soundType.type);
        // A failed call, missing data and blank content are all treated as having no template.
        String content = ObjectResponse.isSuccess(soundResp) && soundResp.getData() != null ? soundResp.getData().getContent() : null;
        if (StringUtils.isBlank(content)) {
            content = defaultContent(soundType);
        }
        // Placeholders in templates and defaults are filled here; for example the default
        // "请缴费{8}元" with fee 12 in para becomes "请缴费12元".
        return showSayBaseHandle.replaceVariables(content, parkId, channelId, plateNum, type, para);
    }

    private LedSound.SoundTypeEnum enterSoundType(FlowCondition.ResultCode resultCode) {
        // resultCode must be non-null, because a switch on null throws NullPointerException.
        switch (resultCode) {
            // Monthly, VIP and internal cars share one entry sound type.
            case 月卡车:
            case VIP车辆:
            case 内部车辆:
                return LedSound.SoundTypeEnum.入场月卡车_内部车辆;
            case 无牌车允许进出:
                return LedSound.SoundTypeEnum.入场无牌车;
            case 车位已满禁止入场:
                return LedSound.SoundTypeEnum.车位已满;
            case 有牌车不允许临时车进入:
            case 储值卡车禁止进入:
            case 黄牌车禁止入场:
            case 入场限制:
                return LedSound.SoundTypeEnum.临时车禁止通行;
            case 黑名单车:
                return LedSound.SoundTypeEnum.黑名单车辆进出场;
            case 欠费补缴:
                return LedSound.SoundTypeEnum.入口欠费补缴;
            case 虚假车牌:
                return LedSound.SoundTypeEnum.入口虚假车牌;
            // Any result not listed, such as an allowed temporary car, uses the temporary-car
            // entry sound.
            default:
                return LedSound.SoundTypeEnum.入场临时车;
        }
    }

    private LedSound.SoundTypeEnum exitSoundType(FlowCondition.ResultCode resultCode) {
        switch (resultCode) {
            // Pay-required and fixed-fee results both use the charged-exit sound.
            case 需缴费:
            case 固定费用:
                return LedSound.SoundTypeEnum.出场收费车辆;
            case 缴费后屏显播报:
                return LedSound.SoundTypeEnum.出场支付成功;
            case 月卡车:
                return LedSound.SoundTypeEnum.出场月卡车;
            case 无牌车允许进出:
                return LedSound.SoundTypeEnum.出场无牌车;
            case 无入场记录:
                return LedSound.SoundTypeEnum.出场无入场记录;
            case 黑名单车:
                return LedSound.SoundTypeEnum.黑名单车辆进出场;
            case 欠费补缴:
                return LedSound.SoundTypeEnum.出口欠费补缴;
            case 虚假车牌:
                return LedSound.SoundTypeEnum.出口虚假车牌;
            // Any result not listed, such as a free exit, uses the free or special exit sound.
            default:
                return LedSound.SoundTypeEnum.出场免费车辆_临时特殊;
        }
    }

    private String defaultContent(LedSound.SoundTypeEnum soundType) {
        // The switch is on sound type, not on result, so entry and exit variants of arrears and
        // fake plate share one text.
        switch (soundType) {
            case 入场临时车:
            case 入场月卡车_内部车辆:
                return "{4}欢迎光临";
            case 入场无牌车:
                return "请扫码入场";
            case 车位已满:
                return "车位已满";
            case 临时车禁止通行:
                return "临时车禁止通行";
            case 黑名单车辆进出场:
                return "限行车辆禁止通行";
            case 入口欠费补缴:
            case 出口欠费补缴:
                return "请补缴欠费{8}元";
            case 入口虚假车牌:
            case 出口虚假车牌:
                return "请等待人工确认";
            case 出场收费车辆:
                return "请缴费{8}元";
            case 出场无牌车:
                return "请扫码缴费";
            case 出场无入场记录:
                return "无入场记录请等待人工确认";
            // The types not listed fall here, such as monthly-car exit and paid exit, and so get
            // the farewell text.
            default:
                return "一路平安";
        }
    }
}
