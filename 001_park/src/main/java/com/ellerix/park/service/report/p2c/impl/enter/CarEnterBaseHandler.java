/*
 * Shared steps for vehicle entry events, which concrete entry handlers inherit through
 * FlowCondition. They cover the following: saving the raw entry record, answering a soft-trigger
 * capture, logging a suspected sham plate, creating the entry order, composing show/say text and
 * QR links into the CarEnexResponse, pushing hints to a robot or no-plate terminal bound to the
 * channel, and padding LED text with the free-space count. CacheHandle keeps the last entrance per
 * park and channel. normalEnter clears it after a successful order, and dealShamePlate reads it to
 * link the previous vehicle. dealShamePlate writes the resolved plate type onto the request, where
 * the order and show/say steps later read it.
 */
package com.ellerix.park.service.report.p2c.impl.enter;

import com.alibaba.fastjson.TypeReference;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.enumeration.ShowTypeEnum;
import com.ellerix.cloudcenter.domain.enumeration.TriggerTypeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.itc.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.request.p2r.RobotHintRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.domain.entity.OrderTags;
import com.ellerix.order.service.ShamPlateService;
import com.ellerix.park.domain.dto.TagsDto;
import com.ellerix.park.domain.entity.ShamPlate;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.mongo.document.EnterRecord;
import com.ellerix.park.service.down.itc.impl.ItcHintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.ChannelRulesServiceImpl;
import com.ellerix.park.service.down.p2c.impl.FreeSpaceServiceImpl;
import com.ellerix.park.service.down.p2c.impl.SoftTriggerServiceImpl;
import com.ellerix.park.service.down.p2r.impl.HintServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.ItcCacheHandle;
import com.ellerix.park.service.handle.showsay.CommonSayHandle;
import com.ellerix.park.service.handle.showsay.CommonShowHandle;
import com.ellerix.park.service.handle.showsay.LedShowHandle;
import com.ellerix.park.service.handle.showsay.ShowSayBaseHandle;
import com.ellerix.park.service.handle.showsay.ShowSayConstants;
import com.ellerix.park.service.order.impl.enter.CarOrderEnterServiceImpl;
import com.ellerix.park.service.record.EnterRecordService;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * @Description  入场处理基类
 */
@Component
public class CarEnterBaseHandler extends FlowCondition {

    private static final Logger log = LoggerFactory.getLogger(CarEnterBaseHandler.class);

    @Autowired
    protected CacheHandle cacheHandle;

    @Autowired
    protected OrderService orderService;

    @Autowired
    protected CommonShowHandle commonShowHandle;

    @Autowired
    protected CommonSayHandle commonSayHandle;

    @Autowired
    protected HintServiceImpl robotHintService;

    @Autowired
    protected CarOrderEnterServiceImpl carOrderEnterService;

    @Autowired
    protected ChannelRulesServiceImpl channelRulesService;

    @Autowired
    protected RedisUtils redisUtils;

    @Autowired
    protected FreeSpaceServiceImpl freeSpaceService;

    @Autowired
    protected ParkService parkService;

    /**
     * Base address of the web front end. It is prefixed to the no-plate entry page path to build
     * QR code URLs in downOtherDeviceHint and setCustomShowSay.
     */
    @Value("${web.url}")
    private String webUrl;

    @Resource
    private EnterRecordService enterRecordService;

    @Autowired
    private LedShowHandle ledShowHandle;

    @Autowired
    protected ItcCacheHandle itcCacheHandle;

    @Autowired
    protected ShowSayBaseHandle showSayBaseHandle;

    @Autowired
    protected ItcHintServiceImpl itcHintService;

    @Autowired
    private SoftTriggerServiceImpl softTriggerService;

    @Autowired
    private ShamPlateService shamPlateService;

    /**
     * Copies same-named properties of the request onto an EnterRecord, then maps the fields whose
     * names differ: channel code to channelId, channel name to enterNo, large image to image.
     * Saving goes through saveRecordAsync.
     */
    public void addEnterRecord(CarEnterRequest enterRequest) {
        EnterRecord record = new EnterRecord();
        BeanUtils.copyProperties(enterRequest, record);
        record.setChannelId(enterRequest.getInandoutCode());
        record.setEnterNo(enterRequest.getInandoutName());
        record.setImage(enterRequest.getMaxImage());
        enterRecordService.saveRecordAsync(record);
    }


    /**
     * 处理软触发响应
     * @param enterRequest
     */
    protected String dealSoftTrigger(CarEnterRequest enterRequest) {
        String triggerNo = enterRequest.getTriggerNo();
        enterRequest.setOrderNum(enterRequest.getOrderNum());
        /* 缓存软触发图片 */
        cacheHandle.setSoftImage(triggerNo, enterRequest.getMaxImage());
        // Looks up the message id recorded for this trigger number. If none is found, nobody is
        // notified and the only effect is the cached image.
        String messageId = redisUtils.get("messageId:triggerNo:" + triggerNo, String.class);
        if (messageId != null) {
            // The message id keys the stored send record of the original SoftTriggerRequest under
            // MQ_RECORD_<id>. That record is passed to notify as retrieved, together with the
            // current request.
            SendInfoRecord<SoftTriggerRequest> sendInfoRecord = redisUtils.get("MQ_RECORD_"+messageId,
                    new TypeReference<SendInfoRecord<SoftTriggerRequest>>() {});
            softTriggerService.notify(triggerNo,enterRequest, sendInfoRecord);
        }
        log.info("[端云-入场事件] 软触发接口返回，triggerNo：{}，响应的orderNum为：{}", triggerNo, enterRequest.getOrderNum());
        // Returns the order number the request already carries; nothing in this method assigns
        // one.
        return enterRequest.getOrderNum();
    }


    /**
     * 处理套牌车
     * @param enterRequest
     */
    protected void dealShamePlate(CarEnterRequest enterRequest,  ReportParamHolder paramHolder) {

        // No-plate reads are skipped entirely, so no sham-plate record is saved and no order is
        // forced.
        if (DataCommonConstants.isNoPlate(enterRequest.getPlateNum())) {
            return;
        }

        Long parkId = enterRequest.getParkId();
        String channelCode = enterRequest.getInandoutCode();
        String parkCode = enterRequest.getParkCode();

        /* 保存套牌信息 */
        ShamPlate shamPlate = new ShamPlate();
        shamPlate.setParkId(parkId);
        shamPlate.setPlateNum(enterRequest.getPlateNum());
        // The order service resolves the plate type for the channel's region. The type is written
        // to the sham-plate record and back onto the request, so normalEnter below sees the
        // resolved type.
        ObjectResponse<PlateTypeDto> objectResponse = orderService.getPlateType(parkId, enterRequest.getPlateNum(), paramHolder.getParkChannel().getRegionId());
        shamPlate.setType(objectResponse.getData().getPlateTypeEnum().getType());
        enterRequest.setType(objectResponse.getData().getPlateTypeEnum().getType());
        shamPlate.setExType(1);
        shamPlate.setCarImage(enterRequest.getMaxImage());
        // Enter time is in epoch seconds and multiplying by 1000L gives milliseconds for Date,
        // e.g. 1700000000 becomes 1700000000000.
        shamPlate.setAlarmTime(new Date(enterRequest.getEnterTime() * 1000L));
        shamPlate.setChannelCode(enterRequest.getInandoutCode());
        shamPlate.setChannelName(enterRequest.getInandoutName());
        shamPlate.setOrderNum(enterRequest.getOrderNum());

        // The last entrance cached for this park and channel is linked as the related vehicle only
        // when its plate differs from the current one. The same plate seen again leaves the
        // related fields empty.
        CarEnterRequest lastEntrance = cacheHandle.getEntrance(parkCode, channelCode);
        if (lastEntrance != null && !enterRequest.getPlateNum().equals(lastEntrance.getPlateNum())) {
            shamPlate.setRelCarImage(lastEntrance.getMaxImage());
            shamPlate.setRelPlateNum(lastEntrance.getPlateNum());
        }

        // 如果是禁止入场，则强制新增订单
        if (NumberUtils.toPrimitive(paramHolder.getParkConfig().getDeniedAddOrder()) == 1) {
            // The forced order carries a single SHAM_PLATE tag, which replaces any tags already
            // set on the request.
            List<TagsDto> tagsDtos = new ArrayList<>();
            TagsDto tagsDto = TagsDto.builder().tagId(OrderTags.TagIdEnum.SHAM_PLATE.getType()).build();
            tagsDtos.add(tagsDto);
            enterRequest.setTags(tagsDtos);
            // On success, normalEnter also removes the cached entrance for this park and channel.
            String orderNum = normalEnter(enterRequest, paramHolder, enterRequest.getParkCode(), channelCode);

            // 如果生成了订单，在请求中表明
            if (StringUtils.isNotBlank(orderNum)) {
                // Marks that an order now exists for this entry. A null or blank result leaves
                // addedOrder as it was.
                enterRequest.setAddedOrder(true);
            }
        }

        // Saved whether or not an order was forced. Its orderNum was copied before normalEnter
        // ran, so it holds the request's earlier order number.
        shamPlateService.addShamPlate(shamPlate);
    }


    /**
     * Sends the same show and say to an entry robot bound to the channel, and separately sends a
     * structured hint to a no-plate terminal bound to it. Each device is optional and is skipped
     * when no serial number is cached for the park and channel.
     */
    @Async
    protected void downOtherDeviceHint(CarEnterRequest enterRequest, String show, String say, Map<String, Object> param, ResultCode resultCode) {

        Long parkId = enterRequest.getParkId();
        String parkCode = enterRequest.getParkCode();
        String channelCode = enterRequest.getInandoutCode();
        // 下发机器人语音
        String serialNumber = cacheHandle.getChannelRobot(parkCode, channelCode);
        //如果通道绑定机器人
        if (null != serialNumber) {
            RobotHintRequest robotHintRequest = new RobotHintRequest();
            robotHintRequest.setPlateNum(enterRequest.getPlateNum());
            robotHintRequest.setShow(show);
            robotHintRequest.setSay(say);
            robotHintService.executeDown(parkId,serialNumber, robotHintRequest);
        }

        //下发无牌车提示
        String itcSn = itcCacheHandle.getSerialNumber(parkCode, channelCode);
        //如果通道绑定无牌车设备
        if (null != itcSn) {
            // The channel's database id is needed because the showSayBaseHandle helpers below take
            // park id and channel id, not the channel code.
            ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId,channelCode);
            ParkInoutdevice channel = channelResp.getData();

            // Scene, plate type, free-space count and monthly-car remaining days are each derived
            // from the result code and the param map supplied by the caller.
            HintRequest itcHintRequest = HintRequest.builder()
                    .scene(showSayBaseHandle.getSceneByResultCode(resultCode,1))
                    .plateNum(enterRequest.getPlateNum())
                    .type(showSayBaseHandle.setAndGetPlateType(resultCode,parkId,channel.getId(),
                            enterRequest.getPlateNum(),enterRequest.getType(),param))
                    .freeSpace(showSayBaseHandle.getFreeSpace(parkId,channel.getId(),param))
                    .remainDaysMc(showSayBaseHandle.getMonthCarRemainDays(parkId,channel.getId(),enterRequest.getPlateNum(),param))
                    .build();
            // For VIP plates the type name comes from the carDesc entry in param. A missing entry
            // leaves vipTypeName null.
            if (PlateTypeEnum.VIP车辆.getType().equals(itcHintRequest.getType())) {
                itcHintRequest.setVipTypeName((String)param.get("carDesc"));
            }

            // Only the no-plate-entry and need-pay-exit scenes get a QR link. For park P1 and
            // channel C2 it is webUrl + "/noplate/enter/index?parkCode=P1&channelId=C2".
            if (HintRequest.Scene.NO_PLATE_ENTER.getVal() == itcHintRequest.getScene()
                    || HintRequest.Scene.NEED_PAY_EXIT.getVal() == itcHintRequest.getScene()) {
                itcHintRequest.setQrCodeUrl(webUrl+"/noplate/enter/index?parkCode="+parkCode+"&channelId="+channelCode);
            }

            itcHintService.execute(parkId,itcSn, itcHintRequest);
        }
    }


    /**
     * Pads the response's show text into four LED rows with the current free-space count. It acts
     * only on protocol versions below 3, only for the listed park codes, and never for soft
     * triggers.
     */
    @Async
    protected void spaceDown(CarEnterRequest enterRequest, CarEnexResponse carEnexResponse, ReportParamHolder paramHolder) {
        String parkCode = enterRequest.getParkCode();
        Integer triggerType = enterRequest.getTriggerType();
        // 仅处理3.x以下版本
        if (paramHolder.getVersionIndex() < P2cVersionEnum.版本3.getIndex()) {
            String specialParkCode = "P1576060397,P1562641618";
            String ledSpecialParkCode = "P1574734634";
            if ((specialParkCode.contains(parkCode) || ledSpecialParkCode.contains(parkCode))) {
                if (triggerType.equals(TriggerTypeEnum.软触发.getVal())) {
                    return;
                }
                String show = carEnexResponse.getShow();
                // When openFlag equals YES, the plate number replaces the computed show text
                // before padding.
                if (enterRequest.getOpenFlag().equals(YES)) {
                    show = enterRequest.getPlateNum();
                }
                ParkFreespace parkFreespace = paramHolder.getParkFreeSpace();
                // Without a free-space record the response is left untouched, even if show was
                // replaced above, because setShow is only called inside this branch.
                if (parkFreespace != null) {
                    show = LedShowHandle.complement4Rows(show, parkFreespace.getFreeSpace() + "");
                    carEnexResponse.setShow(show);
                }
            }
        }
    }




    /**
     * Creates the entry order with enterWay set to 1 and returns its order number only when the
     * response code is "200". A null response or any other code yields null. On success it drops
     * the cached entrance for the park and channel, so a later dealShamePlate on that channel no
     * longer links this vehicle as the previous one.
     */
    public String normalEnter(CarEnterRequest enterRequest, ReportParamHolder paramHolder, String parkCode, String channelId) {
        enterRequest.setEnterWay(1);
        ObjectResponse<CarEnterResult> objectResponse = carOrderEnterService.enter(enterRequest, paramHolder);
        if (objectResponse != null && objectResponse.getCode().equals("200")) {
            cacheHandle.removeEntrance(parkCode, channelId);
            CarEnterResult data = objectResponse.getData();
            return data.getOrderNum();
        }
        return null;
    }


    /**
     * 设置自定义显示与语音
     */
   protected void setCustomShowSay(CarEnterRequest enterRequest, ReportParamHolder paramHolder, CarEnexResponse carEnexResponse,
                                   Map<String, Object> para , ResultCode resultCode) {
        Long parkId = enterRequest.getParkId();
        ParkInoutdevice parkChannel = paramHolder.getParkChannel();
        Integer ledLcdSource = parkChannel.getLedLcdSource();
        // The channel's LED/LCD source sets the device type reported in the response and selects
        // the branch below.
        carEnexResponse.setShowDeviceType(ledLcdSource);
        // A null para is replaced by a local map, so the caller never sees the regionId, enexType
        // and channelCode entries added here. A map passed in is modified in place.
        if (para == null) {
            /* 自定义文案信息 */
            para = new HashMap<>();
        }
        ParkInoutdevice channel = paramHolder.getParkChannel();
        para.put("regionId", channel.getRegionId());
        para.put("enexType", 1);
        para.put("channelCode", enterRequest.getInandoutCode());
        // Show and say are built from identical inputs, once by the show handler and once by the
        // say handler.
        String show = commonShowHandle.enter(parkId, channel.getId(), enterRequest.getPlateNum(), enterRequest.getType(), resultCode,
                para, ledLcdSource);

        String say = commonSayHandle.enter(parkId, channel.getId(), enterRequest.getPlateNum(), enterRequest.getType(), resultCode,
                para, ledLcdSource);
        carEnexResponse.setShow(show);
        carEnexResponse.setSay(say);

        // For source 2 the show text is kept as generated. A QR URL is added only when the result
        // code is in ENTER_QR_RESULT_LIST.
        if (NumberUtils.toPrimitive(ledLcdSource) == 2) {
            if (ShowSayConstants.ENTER_QR_RESULT_LIST.contains(resultCode)) {
                /* 拼装二维码地址 */
                String qrCodeUr = webUrl + "/noplate/enter/index?parkCode=" + enterRequest.getParkCode() + "&channelId=" + enterRequest.getInandoutCode();
                carEnexResponse.setQrCodeUrl(qrCodeUr);
            }
        } else {
            /* 判断走动态二维码/文本二维码还是正常文本的规则 */
            carEnexResponse.setShowTypeByShow(show);
            // For the dynamic QR and text-plus-QR show types, the park code and then the channel
            // code are substituted into the show text. Dynamic QR additionally gets four-line
            // entry LED content in extendShow.
            if (carEnexResponse.getShowType() == ShowTypeEnum.动态二维码.getVal() || carEnexResponse.getShowType() == ShowTypeEnum.文本和二维码.getVal()) {
                /* 替换内容中的车场编号与通道编号 */
                show = commonShowHandle.replacePara(show, new String[]{enterRequest.getParkCode(), enterRequest.getInandoutCode()});
                carEnexResponse.setShow(show);
                if (carEnexResponse.getShowType() == ShowTypeEnum.动态二维码.getVal()) {
                    String extendShow = ledShowHandle.generate4LineContent(parkId, channel.getId(), enterRequest.getPlateNum(),
                            enterRequest.getType(), resultCode, para, LedShow.DisplayTypeEnum.入场显示.type);
                    carEnexResponse.setExtendShow(extendShow);
                }
            }
        }

    }



}
