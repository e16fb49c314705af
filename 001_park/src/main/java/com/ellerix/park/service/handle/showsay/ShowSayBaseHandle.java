/*
 * Holds shared helpers for lane show and say texts: scene mapping, plate type choice, free-space
 * and monthly remaining-day lookups, and replaceVariables. The para map also serves as a
 * per-request cache. getFreeSpace and getMonthCarRemainDays store their results in it, so later
 * replacements on the same map skip the service and DAO calls. setAndGetPlateType writes
 * carTypeName into the same map.
 */
package com.ellerix.park.service.handle.showsay;

import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 屏显语音公共处理：场景、车辆类型、空车位、月卡剩余天数，以及文案变量替换
 * <p>
 * 文案中的动态变量{n}按LedSound.VariateEnum编号：1当前时间 2今日限号 3剩余车位 4车牌号 5车辆类型
 * 6月卡剩余天数 7停车时长 8需支付金额 9一路平安 10欢迎光临 11请等待人工确认；其它{key}取自参数
 */
@Component
public class ShowSayBaseHandle {

    /** 入场放行 */
    public static final int SCENE_ENTER_ALLOW = 1;
    /** 入场禁止 */
    public static final int SCENE_ENTER_DENY = 2;
    /** 出场放行 */
    public static final int SCENE_EXIT_ALLOW = 4;
    /** 出场禁止 */
    public static final int SCENE_EXIT_DENY = 5;

    @Autowired
    private ParkService parkService;
    @Autowired
    private MonthInfoDao monthInfoDao;

    /**
     * 按流程结果取显示场景，enexType 1入场 2出场
     */
    public Integer getSceneByResultCode(FlowCondition.ResultCode resultCode, int enexType) {
        // resultCode must be non-null, because a switch on null throws NullPointerException.
        switch (resultCode) {
            case 无牌车允许进出:
                // Unplated cars get scene values from the itc HintRequest enum rather than the
                // constants above; on exit they share the pay scene.
                return enexType == 1 ? com.ellerix.cloudcenter.domain.request.itc.HintRequest.Scene.NO_PLATE_ENTER.getVal()
                        : com.ellerix.cloudcenter.domain.request.itc.HintRequest.Scene.NEED_PAY_EXIT.getVal();
            case 需缴费:
            case 固定费用:
            case 欠费补缴:
                // A pay-related result on entry is treated as a denied entry.
                return enexType == 1 ? SCENE_ENTER_DENY : com.ellerix.cloudcenter.domain.request.itc.HintRequest.Scene.NEED_PAY_EXIT.getVal();
            case 有牌车不允许临时车进入:
            case 储值卡车禁止进入:
            case 黑名单车:
            case 车位已满禁止入场:
            case 黄牌车禁止入场:
            case 入场限制:
            case 虚假车牌:
            case 无入场记录:
                return enexType == 1 ? SCENE_ENTER_DENY : SCENE_EXIT_DENY;
            default:
                // For example 月卡车 with enexType 2 returns SCENE_EXIT_ALLOW, 4.
                return enexType == 1 ? SCENE_ENTER_ALLOW : SCENE_EXIT_ALLOW;
        }
    }

    /**
     * 按流程结果确定车辆类型，类型名写入参数carTypeName
     */
    public Integer setAndGetPlateType(FlowCondition.ResultCode resultCode, Long parkId, Long channelId, String plateNum,
                                      Integer type, Map<String, Object> para) {
        // For results not listed the caller's type is kept, and only a null type becomes
        // temporary.
        Integer plateType = type;
        switch (resultCode) {
            case 月卡车:
                plateType = PlateTypeEnum.月卡车.getType();
                break;
            case VIP车辆:
            case 内部车辆:
                // Internal cars are reported with the VIP type.
                plateType = PlateTypeEnum.VIP车辆.getType();
                break;
            case 访客车:
                plateType = PlateTypeEnum.访客车辆.getType();
                break;
            case 储值卡车允许进入:
            case 储值卡车禁止进入:
                plateType = PlateTypeEnum.储值卡车.getType();
                break;
            default:
                if (plateType == null) {
                    plateType = PlateTypeEnum.临时车.getType();
                }
        }
        // Without a map only the return value carries the type.
        if (para != null) {
            para.put("carTypeName", typeName(plateType, para));
        }
        return plateType;
    }

    /**
     * 车场空车位，参数中已有freeSpace时直接使用
     */
    public Integer getFreeSpace(Long parkId, Long channelId, Map<String, Object> para) {
        // The cached value is used only when it is an Integer; any other number type is ignored
        // and fetched again.
        if (para != null && para.get("freeSpace") instanceof Integer) {
            return (Integer) para.get("freeSpace");
        }
        ObjectResponse<ParkFreespace> spaceResp = parkService.getParkSpace(parkId);
        Integer freeSpace = ObjectResponse.isSuccess(spaceResp) && spaceResp.getData() != null ? spaceResp.getData().getFreeSpace() : null;
        // A null result is not cached, so the next call queries again.
        if (freeSpace != null && para != null) {
            para.put("freeSpace", freeSpace);
        }
        return freeSpace;
    }

    /**
     * 月卡剩余天数，非月卡车返回null
     */
    public Integer getMonthCarRemainDays(Long parkId, Long channelId, String plateNum, Map<String, Object> para) {
        if (para != null && para.get("remainDays") instanceof Integer) {
            return (Integer) para.get("remainDays");
        }
        MonthInfo monthInfo = monthInfoDao.selectMonthByPlateNumAndParkId(parkId, plateNum);
        if (monthInfo == null || monthInfo.getEndTime() == null) {
            return null;
        }
        long millis = monthInfo.getEndTime().getTime() - System.currentTimeMillis();
        // A partial day counts as a whole day: 36 hours left gives toDays 1, plus 1, so 2; one
        // minute left gives 1; an end time already passed gives 0.
        int remainDays = millis <= 0 ? 0 : (int) TimeUnit.MILLISECONDS.toDays(millis) + 1;
        if (para != null) {
            para.put("remainDays", remainDays);
        }
        return remainDays;
    }

    /**
     * 替换文案中的变量
     */
    public String replaceVariables(String content, Long parkId, Long channelId, String plateNum, Integer type,
                                   Map<String, Object> para) {
        if (content == null) {
            return null;
        }
        // Parameter keys are replaced first, so a key such as "4" would override the plate. Null
        // and Map values are skipped, which leaves their placeholders for the built-in codes
        // below.
        if (para != null) {
            for (Map.Entry<String, Object> entry : para.entrySet()) {
                if (entry.getValue() != null && !(entry.getValue() instanceof Map)) {
                    content = content.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
                }
            }
        }
        if (content.contains("{1}")) {
            // The time is formatted to the minute.
            content = content.replace("{1}", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        }
        // {2} is always removed and gets no value.
        content = content.replace("{2}", "");
        if (content.contains("{3}")) {
            Integer freeSpace = getFreeSpace(parkId, channelId, para);
            content = content.replace("{3}", freeSpace == null ? "0" : String.valueOf(freeSpace));
        }
        content = content.replace("{4}", plateNum == null ? "" : plateNum);
        if (content.contains("{5}")) {
            // The type shown is the type argument as passed, not one chosen by setAndGetPlateType
            // unless the caller passes that result in.
            content = content.replace("{5}", typeName(type, para));
        }
        if (content.contains("{6}")) {
            Integer remainDays = getMonthCarRemainDays(parkId, channelId, plateNum, para);
            content = content.replace("{6}", remainDays == null ? "" : String.valueOf(remainDays));
        }
        if (content.contains("{7}")) {
            Object parkTime = para == null ? null : para.get("parkTime");
            // parkTime must parse as a long number of seconds, otherwise NumberFormatException is
            // thrown; for example 3700 gives "1小时1分".
            content = content.replace("{7}", parkTime == null ? "" : parkTimeText(Long.parseLong(String.valueOf(parkTime))));
        }
        if (content.contains("{8}")) {
            Object fee = para == null ? null : para.get("fee");
            // A missing fee shows as "0".
            content = content.replace("{8}", fee == null ? "0" : String.valueOf(fee));
        }
        // The fixed-wording codes are replaced last.
        return content.replace("{9}", "一路平安").replace("{10}", "欢迎光临").replace("{11}", "请等待人工确认");
    }

    /**
     * 停车时长（秒）转为“x小时y分”
     */
    public static String parkTimeText(long seconds) {
        // Leftover seconds are dropped. For example 90061 s gives 1501 minutes, so 1 day, 61 %
        // 1440 / 60 = 1 hour and 1501 % 60 = 1 minute, which reads "1天1小时1分"; under a minute gives
        // "0分".
        long minutes = seconds / 60;
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("天");
        }
        // Once there are days, hours are printed even when zero, as in "1天0小时5分".
        if (days > 0 || hours > 0) {
            text.append(hours).append("小时");
        }
        return text.append(minutes % 60).append("分").toString();
    }

    private String typeName(Integer type, Map<String, Object> para) {
        // A VIP car with a carDesc value shows that description instead of the type name.
        if (para != null && para.get("carDesc") != null && PlateTypeEnum.VIP车辆.getType().equals(type)) {
            return String.valueOf(para.get("carDesc"));
        }
        if (type != null) {
            for (PlateTypeEnum value : PlateTypeEnum.values()) {
                if (value.getType().equals(type)) {
                    // The enum constant's name is used as the display text.
                    return value.name();
                }
            }
        }
        // A null or unmatched type shows as a temporary car.
        return PlateTypeEnum.临时车.name();
    }
}
