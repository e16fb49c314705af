/*
 * Turns a month-card operation record into white-list commands that add, update or delete plates,
 * and sends them to a parking lot's devices. send loads the record, its product and card info, and
 * rejects cases that need no sending. It may defer with code 407 and a retry time in unix seconds;
 * otherwise buildRequest makes the commands and the private send and sendDownAlways methods choose
 * the target devices. batchSend runs send per task and writes each outcome back to the task
 * record: 407 becomes a delay with a next fire time, and 406 becomes a pass. Parks listed in
 * alwaysDownParks skip the start-time delay and the in-park vehicle check.
 */
package com.ellerix.park.service.down.full.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.pagehelper.util.StringUtil;
import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.domain.SendMessage;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.cloudcenter.api.month.MonthCarService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.third.SendInfoService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.full.WhiteListOperatorRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.fee.dao.monthcar.MonthProductDao;
import com.ellerix.fee.dao.monthcar.MonthRecordDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.full.FullCloudSendMsgServiceImpl;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.FullCloudDownHandle;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * @description: 白名单增删改方式下发
 *
 */
@Service
@RefreshScope
public class FullCloudWhiteListOperatorServiceImpl implements ResponseService<String>, DownService<WhiteListOperatorRequest, Long> {

  private static final Logger log = LoggerFactory.getLogger(FullCloudWhiteListOperatorServiceImpl.class);
  @Autowired
  private FullCloudDownHandle downHandle;
  @Autowired
  private MonthRecordDao monthRecordDao;
  @Autowired
  private MonthProductDao monthProductDao;
  @Autowired
  @Lazy
  private MonthCarService monthCarService;
  @Autowired
  private FullCloudSendMsgServiceImpl sendMsgService;
  @Autowired
  @Lazy
  private OrderService orderService;
  @Autowired
  private ParkDeviceService parkDeviceService;
  @Autowired
  private ParkService parkService;
  @Resource
  private SendInfoService sendInfoService;

  /**
   * Comma-separated park codes from configuration; the bean is refresh-scoped, so a configuration
   * refresh can change this list at runtime.
   */
  @Value("${monthcard.down.alwaysDownParks}")
  private String alwaysDownParks;

  //错时月卡
  private static final int CARD_TYPE_2 = 2;

  //提前下发时间（秒）
  private static final int BEFORE_TIME = 60 * 60;


  //场内办卡延迟下发时间（秒）
  private final static int OPEN_IN_PARK_DELAY_TIME = 60 * 60;

  /**
   * 月卡下发,需判断是否为错时月卡
   **/
  @Override
  public ObjectResponse<Long> send(SendRequest sendRequest, String parkCode) {
    // The service id is the primary key of the month-card operation record that drives this send.
    Long serviceId = sendRequest.getServiceId();
    // Message of type "3"; on deferral it is serialized to JSON and returned as the response
    // message, which batchSend stores as the task remark.
    SendMessage message = SendMessage.builder().type("3").build();
    MonthRecord monthRecord = monthRecordDao.selectById(serviceId);
   //月卡操作记录
    if (monthRecord == null) {
      // Returned rather than thrown, with code 410, which batchSend neither delays nor passes, so
      // the task record is left unchanged.
      return ObjectResponse.failed("410", TextConstant.getDefaultMessage("3", "月卡操作记录不存在"));
    }
    Integer plotCount = monthRecord.getPlotCount();
    String plateNum = monthRecord.getPlateNum();
    // Counts comma-separated plates; e.g. "A,B,C" with plotCount 2 gives 3 > 2, so the record is
    // rejected with 406.
    int plateNums = plateNum.split(",").length;
    if (plateNums > plotCount) {
      // Thrown, not returned: batchSend catches a 406 ResponseBodyException and marks the task as
      // passed.
      throw new ResponseBodyException("406", TextConstant.getDefaultMessage("3", "多车位多车，当前数据无需进行下发"));
    }
    MonthProduct monthProduct = monthProductDao.selectById(monthRecord.getProductId());
     //月卡类型
    int cardType = monthProduct.getCardType();
    if (cardType == CARD_TYPE_2) {
        //错时月卡不下发
      throw new ResponseBodyException("406", TextConstant.getDefaultMessage("3", "错时月卡，当前数据无需进行下发"));
    }
    MonthInfo monthInfo = monthCarService.selectMonthInfotById(monthRecord.getMonthId().intValue());
    if (monthInfo == null) {
      throw new ResponseBodyException("406", TextConstant.getDefaultMessage("3", "未找到月卡信息"));
    }
    /**
     * 如果月卡被删除,下发删除命令
     */
    if (Integer.valueOf(1).equals(monthInfo.getDeleteStatus())) {
      WhiteListOperatorRequest whiteListOperatorRequest = new WhiteListOperatorRequest();
      whiteListOperatorRequest.setOperator_type("delete");
      // One plate is sent as a plain string and several as a list, matching the shape buildRequest
      // uses for deletes.
      if (monthRecord.getPlateNum().contains(",")) {
        whiteListOperatorRequest.setPlate(Arrays.asList(monthRecord.getPlateNum().split(",")));
      } else {
        whiteListOperatorRequest.setPlate(monthRecord.getPlateNum());
      }
      return sendMsgService.send2Park(sendRequest, parkCode, new WhiteListOperatorRequest[]{whiteListOperatorRequest});
    }
    // The configured list is matched exactly against parkCode; entries keep any surrounding spaces
    // from the configuration.
    List<String> parkCodeList = Arrays.asList(alwaysDownParks.split(","));
    boolean alwaysDown = parkCodeList.contains(parkCode);
    if (alwaysDown) {
      //未到月卡暂停开始，延迟下发
      Long fireTime = pauseValidate(monthRecord);
      if (fireTime != null) {
        message.setDescribes(Collections.singletonList(SendMessage.Describe.builder()
            .failType("10002").build()));
        // Code 407 means deferred: the data is the unix second at which to retry, which batchSend
        // stores as the next fire time.
        return ObjectResponse.instance("407", JsonUtils.toJson(message), fireTime);
      }
      try {
        List<WhiteListOperatorRequest> whiteListOperatorRequest = buildRequest(monthRecord, monthInfo);
        String regionIds = monthRecord.getRegionId();
        // alwaysDown true makes the private send go straight to sendDownAlways without the in-park
        // vehicle check.
        return send(sendRequest, parkCode, whiteListOperatorRequest, regionIds, true, monthProduct.getDiffWorkday(), monthRecord);
      } catch (ResponseBodyException re) {
        // Rejections from buildRequest become a failed response with the same code, so a 406 here
        // is still marked as passed by batchSend.
        return ObjectResponse.failed(re.getErrCode(), re.getMessage());
      }
    }
    //未到月卡有效期，在生效前一小时下发
    long startTime = monthRecord.getStartTime().getTime() / 1000;
    if (startTime - BEFORE_TIME > DateTools.unixTimestamp()) {
      log.info("<端云-月卡下发> 未到月卡有效期延迟下发, 参数:{}", monthRecord);
      long fireTime = startTime - BEFORE_TIME;
      message.setDescribes(Collections.singletonList(SendMessage.Describe.builder()
          .failType("10001").build()));
      return ObjectResponse.instance("407", JsonUtils.toJson(message), fireTime);
    }
    //未到月卡暂停开始，延迟下发
    Long fireTime = pauseValidate(monthRecord);
    if (fireTime != null) {
      message.setDescribes(Collections.singletonList(SendMessage.Describe.builder()
          .failType("10002").build()));
      return ObjectResponse.instance("407", JsonUtils.toJson(message), fireTime);
    }
    try {
      List<WhiteListOperatorRequest> whiteListOperatorRequests = buildRequest(monthRecord, monthInfo);
      String regionIds = monthRecord.getRegionId();
      return send(sendRequest, parkCode, whiteListOperatorRequests, regionIds, monthProduct.getDiffWorkday(), monthRecord);
    } catch (ResponseBodyException re) {
      return ObjectResponse.failed(re.getErrCode(), re.getMessage());
    }
  }

  /**
   * 月卡暂停校验,距暂停开始时间超过一小时则延迟下发，返回下发时间
   */
  private Long pauseValidate(MonthRecord monthRecord) {
    // Only operation type 7 with a pause start is checked; e.g. pause start 50000 and now 40000
    // returns 46400, while now 47000 returns null and the send goes ahead.
    if (monthRecord.getCardOpertype() == 7
        && monthRecord.getCardstopStart() != null) {
      long pauseStartTime = monthRecord.getCardstopStart().getTime() / 1000;
      if (pauseStartTime - 60 * 60 > DateTools.unixTimestamp()) {
        log.info("<端云-月卡下发> 未到月卡暂停开始时间延迟下发，参数:{}", monthRecord);
        return pauseStartTime - 60 * 60;
      }
    }
    return null;
  }

  /**
   * Default overload with alwaysDown false, so update_or_add commands go through the in-park
   * check.
   */
  private ObjectResponse<Long> send(SendRequest sendRequest, String parkCode,
                                    List<WhiteListOperatorRequest> monthCardRequests, String regionIds, Integer diffWorkday, MonthRecord monthRecord) {
    return send(sendRequest, parkCode, monthCardRequests, regionIds, false, diffWorkday, monthRecord);
  }

  private ObjectResponse<Long> send(SendRequest sendRequest, String parkCode,
                                    List<WhiteListOperatorRequest> monthCardRequests, String regionIds, boolean alwaysDown, Integer diffWorkday, MonthRecord monthRecord) {
    SendMessage sendMessage = SendMessage.builder().type("3").build();
    // buildRequest puts the main command last, with an optional delete first, so the list holds
    // one or two items and index 1 picks the main one.
    WhiteListOperatorRequest monthCardRequest = monthCardRequests.size() == 1 ? monthCardRequests.get(0) : monthCardRequests.get(1);
    // Only an update_or_add main command on a non-always-down park is held back for vehicles
    // already inside.
    if (alwaysDown || !"update_or_add".equals(monthCardRequest.getOperator_type())) {
      return sendDownAlways(sendRequest, parkCode, monthCardRequests, regionIds, diffWorkday);
    }
    List<WhiteListOperatorRequest.DldbRec> dldbRecList = monthCardRequest.getDldb_rec();
    for (WhiteListOperatorRequest.DldbRec dldbRec : dldbRecList) {
      // Plate is read as Object and cast because the request accepts either a string or a list;
      // buildRequest always sets a single string per record here.
      String plateNum = (String) dldbRec.getPlate();
      // A successful response is taken to mean the plate has an in-park order at this park.
      ObjectResponse<OrderInfo> infoObjectResponse = orderService.findInPark(plateNum, parkCode);
        /**
         * 车辆在场且入场早于月卡生效时间时，待离场后再下发
         */
      if (ObjectResponse.isSuccess(infoObjectResponse)
          && DateTools.getParse(dldbRec.getEnable_time()).getTime() / 1000 > infoObjectResponse.getData().getEnterTime()) {
        OrderInfo orderInfo = infoObjectResponse.getData();
        // An order with service status 4 whose exit time is more than 86400 s ago does not hold
        // the send back; the loop moves on to the next plate.
        if (4 == orderInfo.getServiceStatus()
            && orderInfo.getExitTime() != null && DateTools.unixTimestamp() - orderInfo.getExitTime() > 60 * 60 * 24) {
          continue;
        }
        sendMessage.setDescribes(Collections.singletonList(SendMessage.Describe.builder()
            .failType("10000").fixedDisplay("场内办卡-待离场后下发").build()));
        // The first plate that holds the send back ends the loop; the retry is one hour from now,
        // and later plates are checked again on that retry.
        return ObjectResponse.instance("407", JsonUtils.toJson(sendMessage), DateTools.unixTimestamp() + OPEN_IN_PARK_DELAY_TIME);
      }
    }
    return sendDownAlways(sendRequest, parkCode, monthCardRequests, regionIds, diffWorkday);
  }

  private ObjectResponse<Long> sendDownAlways(SendRequest sendRequest, String parkCode, List<WhiteListOperatorRequest> monthCardRequests,
                                              String regionIds, Integer diffWorkday) {
    // The park record decides whether sending is limited to the devices of certain regions.
    Park park = parkService.findByParkId(sendRequest.getParkId()).getData();
    Integer isInterior = park.getIsInterior();
    // Region sending applies only when the park's isInterior is 1 and regionIds is neither empty
    // nor "0"; e.g. "3,5" gathers the devices of regions 3 and 5 fetched with flag 1.
    if (Integer.valueOf(1).equals(isInterior) && StringUtil.isNotEmpty(regionIds)
        && !"0".equals(regionIds)) {
      String[] regionIdArr = regionIds.split(",");
      List<String> sns = new ArrayList<>();
      for (String regionId : regionIdArr) {
        List<ParkDevice> parkDeviceList = parkDeviceService.getDeviceListByParkRegionId(sendRequest.getParkId(),
            Integer.valueOf(regionId), 1).getData();
        for (ParkDevice parkDevice : parkDeviceList) {
          String serialNumber = parkDevice.getSerialNumber();
          sns.add(serialNumber);
        }
      }
      // Serial numbers are joined with ";" and all commands go to just those devices; this result
      // is returned as is.
      return sendMsgService.send2Devices(String.join(";", sns), sendRequest, parkCode, monthCardRequests.toArray());
    }
    ObjectResponse<Void> objectResponse;
    //diffWorkday为1时排除主出口下发
    if (Integer.valueOf(1).equals(diffWorkday)) {
      objectResponse = sendMsgService.send2ExcludeMasterExit(sendRequest, parkCode, monthCardRequests.toArray());
    } else {
      //其余情况下发到整个车场
      objectResponse = sendMsgService.send2Park(sendRequest, parkCode, monthCardRequests.toArray());
    }
    // Only the code and message are kept; the data is null because no retry time applies.
    return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
  }

  /**
   * 月卡批量下发,需判断是否为错时月卡
   *
   * @param sendRequestList
   * @param parkId
   * @param parkCode
   * @return
   */
  @Override
  public ObjectResponse<Long> batchSend(List<SendRequest> sendRequestList, Long parkId, String parkCode) {
    // Each request is handled on its own: exceptions are logged and the loop continues, and the
    // method always returns success.
    for (SendRequest sendRequest : sendRequestList) {
      try {
        ObjectResponse<Long> objectResponse = send(sendRequest, parkCode);
        // A deferred task gets delay status, the JSON message as its remark, and the retry time
        // narrowed to int.
        if ("407".equals(objectResponse.getCode())) {
          SendInfo sendInfo = new SendInfo();
          sendInfo.setId(sendRequest.getTaskId());
          sendInfo.setStatus(SendInfo.StatusEnum._DELAY.getCode());
          sendInfo.setRemark(objectResponse.getMsg());
          sendInfo.setNextFireTime(objectResponse.getData().intValue());
          sendInfoService.update(sendInfo);
        } else if ("406".equals(objectResponse.getCode())) {
          SendInfo sendInfo = new SendInfo();
          sendInfo.setId(sendRequest.getTaskId());
          sendInfo.setStatus(SendInfo.StatusEnum._PASS.getCode());
          sendInfo.setRemark(objectResponse.getMsg());
          sendInfoService.update(sendInfo);
        }
      } catch (ResponseBodyException e) {
        log.warn("业务异常={}", e.getMessage());
        if ("406".equals(e.getErrCode())) {
          SendInfo sendInfo = new SendInfo();
          sendInfo.setId(sendRequest.getTaskId());
          sendInfo.setStatus(SendInfo.StatusEnum._PASS.getCode());
          sendInfo.setRemark(e.getMessage());
          sendInfoService.update(sendInfo);
        }
      } catch (Exception e) {
        log.error("e=", e);
      }
    }
    return ObjectResponse.success();
  }

  private List<WhiteListOperatorRequest> buildRequest(MonthRecord monthRecord, MonthInfo monthInfo) {
    Integer cardOpertype = monthRecord.getCardOpertype();
    // A deleted card is rejected unless the operation type is 9.
    if (Integer.valueOf(1).equals(monthInfo.getDeleteStatus())
        && cardOpertype != 9) {
      throw new ResponseBodyException("406", TextConstant.getDefaultMessage("3", "当前月卡已被删除，此操作无需下发"));
    }
    if (Integer.valueOf(0).equals(monthInfo.getDeleteStatus())) {
      int cardStatus = monthInfo.getCardStatus();
      // For a card that is not deleted, card status 3 to 6 combined with operation 1, 2, 3, 6 or 8
      // is rejected as not needing a send.
      if (Arrays.asList(3, 4, 5, 6).contains(cardStatus)
         && Arrays.asList(1, 2, 3, 6, 8).contains(cardOpertype)) {
          //月卡已失效时，这些操作不再下发
        log.info("月卡操作和当前状态不对应, 操作记录[{}], 月卡信息[{}]", monthRecord, monthInfo);
        throw new ResponseBodyException("406", TextConstant.getDefaultMessage("3", "当前月卡已失效，此操作无需下发"));
      }
    }
    List<WhiteListOperatorRequest> list = new ArrayList<>();
    //操作类型3：删除其他记录中已不再使用的车牌
    if (cardOpertype == 3) {
      List<String> deletePlates = new ArrayList<>();
      List<MonthRecord> monthRecords = monthRecordDao.selectList(new LambdaQueryWrapper<MonthRecord>()
          .eq(MonthRecord::getParkId, monthRecord.getParkId())
          .eq(MonthRecord::getMonthId, monthRecord.getMonthId())
          .ne(MonthRecord::getId, monthRecord.getId())
          .notIn(MonthRecord::getSendStatus, 1)
      );
      List<String> oldPlateNums = monthRecords.stream().map(MonthRecord::getPlateNum).distinct().collect(Collectors.toList());
      if (CollectionUtils.isNotEmpty(oldPlateNums)) {
        // Joining and re-splitting flattens the multi-plate strings; e.g. "A,B" and "C" against
        // the new "B,D" gives deletes for A and C.
        String joinPlates = String.join(",", oldPlateNums);
        String[] oldList = joinPlates.split(",");
        List<String> newList = Arrays.asList(monthRecord.getPlateNum().split(","));
        for (String oldPlateNum : oldList) {
          //新记录仍包含此车牌时不用下发删除
          if (!newList.contains(oldPlateNum)) {
            deletePlates.add(oldPlateNum);
          }
        }
        if (CollectionUtils.isNotEmpty(deletePlates)) {
          WhiteListOperatorRequest whiteListOperatorRequest = new WhiteListOperatorRequest();
          whiteListOperatorRequest.setOperator_type("delete");
          // Same shape rule as elsewhere: a single plate as a string, several as a list.
          if (deletePlates.size() == 1) {
            whiteListOperatorRequest.setPlate(deletePlates.get(0));
          } else {
            whiteListOperatorRequest.setPlate(deletePlates);
          }
          list.add(whiteListOperatorRequest);
        }
      }
    }
    //状态为1、2时新增或更新，其余状态下发删除
    int cardStatus = monthInfo.getCardStatus();
    WhiteListOperatorRequest whiteListOperatorRequest = new WhiteListOperatorRequest();
    if (cardStatus == 1 || cardStatus == 2) {
      List<WhiteListOperatorRequest.DldbRec> dldbRecList = new ArrayList<>();
      whiteListOperatorRequest.setOperator_type("update_or_add");
      for (String plateNum : monthRecord.getPlateNum().split(",")) {
        WhiteListOperatorRequest.DldbRec dldbRec = new WhiteListOperatorRequest.DldbRec();
        dldbRec.setPlate(plateNum);
        // Index and customer id are both the card info id, so every plate of the card shares them.
        dldbRec.setIndex(monthInfo.getId().intValue());
        dldbRec.setCustomer_id(monthInfo.getId().intValue());
        dldbRec.setCreate_time(DateTools.getFormat(monthRecord.getCreateTime()));
        // The validity window comes from the card info, not the record, and is widened to whole
        // days: from 00:00:00 of the start day to 23:59:59 of the end day.
        dldbRec.setEnable_time(DateFormatUtils.format(monthInfo.getStartTime(), "yyyy-MM-dd 00:00:00"));
        dldbRec.setOverdue_time(DateFormatUtils.format(monthInfo.getEndTime(), "yyyy-MM-dd 23:59:59"));
        dldbRec.setEnable(1);
        dldbRec.setTime_seg_enable(0);
        dldbRec.setNeed_alarm(0);
        dldbRecList.add(dldbRec);
      }
      whiteListOperatorRequest.setDldb_rec(dldbRecList);
    } else {
      whiteListOperatorRequest.setOperator_type("delete");
      if (monthRecord.getPlateNum().contains(",")) {
        whiteListOperatorRequest.setPlate(Arrays.asList(monthRecord.getPlateNum().split(",")));
      } else {
        whiteListOperatorRequest.setPlate(monthRecord.getPlateNum());
      }
    }
    // The main command always goes last, which the private send relies on when it picks the
    // command to check.
    list.add(whiteListOperatorRequest);
    return list;
  }

  @Override
  public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
    // Device replies are passed to the shared handler with parkId and the command type of the
    // list-sending enum constant.
    downHandle.dealResponse(p2cBaseResponse, parkId, FullCloudDownCmdEnum.名单下发.getCmdType());
  }

}
