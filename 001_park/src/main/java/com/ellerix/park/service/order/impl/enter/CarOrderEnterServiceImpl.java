/*
 * Records a vehicle's entry as a parking order and returns the order number. The one-argument
 * enter builds a ReportParamHolder from the request and calls the two-argument enter, which fills
 * in a missing order number and then chooses a handler. Parks without separate interior and
 * exterior areas, or requests with no channel code, are handled here by normalHandle. Otherwise
 * the channel's master flag sends the request to the master-channel or sub-channel service. Every
 * result passes through completeVisitorQrRegistration, which creates a visitor record only after
 * an order has been added.
 */
package com.ellerix.park.service.order.impl.enter;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.api.park.ParkVisitService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkVisit;
import com.ellerix.park.service.freespace.UpdateParkFreeSpaceServiceImpl;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;

import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service("carOrderEnterService")
public class CarOrderEnterServiceImpl extends CommonEnterImpl implements CarOrderEnterService {
	private static final Logger log = LoggerFactory.getLogger(CarOrderEnterServiceImpl.class);

	@Resource
	private OrderCarInfoDao orderCarInfoDao;

	@Autowired
	private UpdateParkFreeSpaceServiceImpl updateParkFreeSpaceService;

	@Autowired
	private OrderServiceImpl orderService;

	@Autowired
	private ThreadPoolExecutor asyncExecutor;
	@Autowired
	private MasterChannelCarOrderEnterServiceImpl masterChannelCarOrderEnterService;
	@Autowired
	private SubChannelCarOrderEnterServiceImpl subChannelCarOrderEnterService;

	@Autowired
	private ParkVisitService parkVisitService;

	@Override
	@Transactional
	public ObjectResponse<CarEnterResult> enter(CarEnterRequest enterRequest) {
		// The holder is built from the request's park, channel and plate; the overload below reads
		// park info, channel and config back out of it.
		ReportParamHolder paramHolder = new ReportParamHolder(enterRequest.getParkId(), enterRequest.getParkCode(),
				enterRequest.getInandoutCode(), null, null, enterRequest.getPlateNum(), 1, null);
		return enter(enterRequest, paramHolder);
	}

	@Transactional
	public ObjectResponse<CarEnterResult> enter(CarEnterRequest enterRequest, ReportParamHolder paramHolder) {
		// With a null holder, the one-argument overload creates a holder and calls back here, so
		// this branch runs at most once per request.
		if (paramHolder == null) {
			return this.enter(enterRequest);
		}
		// An already-added order gets no new rows; its existing number is returned and only the
		// visitor step can run.
		if (enterRequest.isAddedOrder()) {
			CarEnterResult result = new CarEnterResult();
			result.setOrderNum(enterRequest.getOrderNum());
			return completeVisitorQrRegistration(enterRequest, ObjectResponse.success(result));
		}
		// The number is written back into the request so the order rows, the early 405 return and
		// the final result all carry the same value.
		String orderNum = StringUtils.isBlank(enterRequest.getOrderNum()) ? CodeTools.GenerateOrderNum()
				: enterRequest.getOrderNum();
		enterRequest.setOrderNum(orderNum);
		Park park = paramHolder.getParkInfo();
		// Example: isInterior = 1 with a null channel code still counts as a normal park; only a
		// non-zero isInterior plus a channel code reaches the channel split.
		boolean normalPark = park.getIsInterior() == null || park.getIsInterior() == 0 || enterRequest.getInandoutCode() == null;
		if (normalPark) {
			// 一通道入口(非内外场)
			return completeVisitorQrRegistration(enterRequest, normalHandle(enterRequest, paramHolder));
		}
		// Only an isMaster of exactly 1 goes to the master service; null or any other value falls
		// through to the sub-channel service. The equals call also avoids unboxing a null.
		ParkInoutdevice parkChannel = paramHolder.getParkChannel();
		// 内外场入口
		if (Integer.valueOf(1).equals(parkChannel.getIsMaster())) {
			// 主通道入场(内场入口)
			return completeVisitorQrRegistration(enterRequest, this.masterChannelCarOrderEnterService.enter(enterRequest, paramHolder));
		}
		// 子通道入场
		return completeVisitorQrRegistration(enterRequest, this.subChannelCarOrderEnterService.enter(enterRequest, paramHolder));
	}

	/**
	 * 平台生单成功后补单访客记录
	 */
	private ObjectResponse<CarEnterResult> completeVisitorQrRegistration(CarEnterRequest enterRequest,
	                                                                      ObjectResponse<CarEnterResult> result) {
		// Proceeds only when the QR-registration flag is set, an order was added, and the response
		// succeeded with a non-blank order number; the 405 duplicate path never sets addedOrder,
		// so it gets no visitor record here.
		if (!enterRequest.isVisitorQrRegistration() || !enterRequest.isAddedOrder()
				|| !ObjectResponse.isSuccess(result) || result.getData() == null
				|| StringUtils.isBlank(result.getData().getOrderNum())) {
			return result;
		}
		try {
			ParkVisit parkVisit = new ParkVisit();
			parkVisit.setVisitNum(enterRequest.getVisitorVisitNum());
			// toIntExact throws if the park id or entry time exceeds int range; that exception is
			// caught below and only logged.
			parkVisit.setParkId(Math.toIntExact(enterRequest.getParkId()));
			parkVisit.setPlateNums(enterRequest.getPlateNum());
			parkVisit.setVisitPhone(enterRequest.getVisitorPhone());
			parkVisit.setOrderNum(result.getData().getOrderNum());
			parkVisit.setEnterTime(Math.toIntExact(enterRequest.getEnterTime()));
			// Entry time is in seconds, so 60 becomes 60000 ms; the visit's start and end are both
			// set to that entry moment.
			Date enterDate = new Date(enterRequest.getEnterTime() * 1000L);
			parkVisit.setStartTime(enterDate);
			parkVisit.setEndTime(enterDate);
			parkVisit.setReason("扫码登记");

			ObjectResponse<ParkVisit> createResult =parkVisitService.createQrVisitByOrder(parkVisit);
			// A failed or throwing visitor call is only logged; the order response is returned
			// unchanged either way.
			if (!ObjectResponse.isSuccess(createResult)) {
				log.error("[访客车扫码入场-平台订单后创建访客记录失败]|parkId[{}]|orderNum[{}]|visitNum[{}]|code[{}]|message[{}]",
						enterRequest.getParkId(), result.getData().getOrderNum(),
						enterRequest.getVisitorVisitNum(), createResult.getCode(), createResult.getMsg());
			}
		} catch (Exception e) {
			log.error("[访客车扫码入场-平台订单后创建访客记录异常]|parkId[{}]|orderNum[{}]|visitNum[{}]",
					enterRequest.getParkId(), result.getData().getOrderNum(), enterRequest.getVisitorVisitNum(), e);
		}
		return result;
	}

	/**
	 * 入场通用处理 普通入场记录
	 */
	private ObjectResponse<CarEnterResult> normalHandle(CarEnterRequest enterRequest, ReportParamHolder paramHolder) {

		String plateNum = enterRequest.getPlateNum();
		Long parkId = enterRequest.getParkId();

		validateCarInfo(enterRequest, plateNum, parkId);

		int influenceLines = 0;
		try {
			// The returned count drives the free-space update below. A ResponseBodyException with
			// code 405 returns success with the request's order number and writes nothing; any
			// other code is swallowed, leaving influenceLines at 0, and processing goes on.
			influenceLines = checkSamePlate(enterRequest.getPlateNum(), enterRequest.getParkId(), enterRequest.getEnterTime(),
					enterRequest.getEnterWay(), enterRequest.getProperty(), enterRequest.isReplenishOrder(), enterRequest.getType());
		} catch (ResponseBodyException e) {// 若有有效订单则不生新单，返回订单号
			if (e.getErrCode().equals("405")) {
				log.warn("处理失败: {}:{}. enterRequest[{}]", e.getErrCode(), e.getMessage(), enterRequest, e);
				CarEnterResult result = new CarEnterResult();
				result.setOrderNum(enterRequest.getOrderNum());
				return ObjectResponse.success(result);
			}
		}
		// The order rows must exist before addedOrder is set, because that flag is what lets
		// completeVisitorQrRegistration create the visitor record.
		orderHandle(enterRequest, paramHolder);

		enterRequest.setAddedOrder(true);
		ParkConfig parkConfig = paramHolder.getParkConfig();
		// Space is adjusted only when checkSamePlate reported 0, and a month-card car counts only
		// when isCardcount is 1. calcSpaceMethod 1 decrements by one, 2 resyncs, and any other
		// value changes nothing but still pushes the free-space message.
		if (influenceLines == 0) {
			if (!PlateTypeEnum.月卡车.getType().equals(enterRequest.getType())
					|| NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1) {
				if (parkConfig.getCalcSpaceMethod(1) == 1) {
					this.updateParkFreeSpaceService.addFreeSpace(parkId, null, -1);
				} else if (parkConfig.getCalcSpaceMethod(1) == 2) {
					this.updateParkFreeSpaceService.syncFreeSpace(parkId, null);
				}
				this.mqPushService.pushParkFreeSpace(parkId);
			}
		}

		// 事务提交后异步处理
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			@Override
			public void afterCommit() {
				asyncExecutor.execute(ThreadUtils.wrapTrace(() -> asyncHandle(enterRequest)));
			}
		});

		CarEnterResult result = new CarEnterResult();
		result.setOrderNum(enterRequest.getOrderNum());
		return ObjectResponse.success(result);
	}

	/**
	 * 写入订单及订单车辆信息
	 */
	private void orderHandle(CarEnterRequest enterRequest, ReportParamHolder paramHolder) {
		// 一通道入场
		OrderInfo orderInfo = new OrderInfo();
		BeanUtils.copyProperties(enterRequest, orderInfo);
		String orderNum = enterRequest.getOrderNum();
		orderInfo.setOrderNum(orderNum);
		// An enterWay of 5 also stores the order number as the local order number.
		if (5 == NumberUtils.toPrimitive(enterRequest.getEnterWay())) {
			orderInfo.setLocalOrderNum(orderNum);
		}
		// When the flag is set, noneEnterFlag is 1 and no entry channel is recorded; otherwise the
		// channel code is stored.
		if (enterRequest.getNoneEnterFlag()) {
			orderInfo.setNoneEnterFlag(1);
		} else {
			orderInfo.setEnterChannelId(enterRequest.getInandoutCode());
		}
		orderInfo.setServiceStatus(1);

		// A duplicate key is retried once with a new number, which is also written to the request
		// so the returned result matches. A second failure propagates and rolls back the
		// transaction.
		try {
			orderService.addOrderInfo(orderInfo);
		} catch (DuplicateKeyException e) {
			// 插入失败则重新生成订单号再次尝试插入
			orderNum = CodeTools.GenerateOrderNum();
			enterRequest.setOrderNum(orderNum);
			orderInfo.setOrderNum(orderNum);
			orderService.addOrderInfo(orderInfo);
		}

		log.info("[端云-车辆入场服务] 插入订单信息表完成，orderNum：{}", orderNum);
		// The car-info row is inserted only if none exists yet for this order number.
		OrderCarInfo orderCarInfo = orderCarInfoDao.selectByOrderNum(orderNum);

		if (orderCarInfo == null) {
			orderCarInfo = new OrderCarInfo();
			BeanUtils.copyProperties(enterRequest, orderCarInfo);
			orderCarInfo.setOrderNum(orderNum);
			// A noneEnterFlag of 0 or null copies the channel, images, operator and reliability;
			// otherwise the enterWay copied from the request is cleared.
			if (NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag()) == 0) {
				orderCarInfo.setEnterChannelId(enterRequest.getInandoutCode());
				orderCarInfo.setEnterNo(enterRequest.getInandoutName());
				orderCarInfo.setEnterImage(enterRequest.getMaxImage());
				orderCarInfo.setSmallEnterImage(enterRequest.getSmallImage());
				orderCarInfo.setEnterOperAccount(enterRequest.getOperaUser());
				orderCarInfo.setEnterReliability(enterRequest.getReliability());
			} else {
				orderCarInfo.setEnterWay(null);
			}
			// Normal parks pass a null region to delTags; the master-channel path passes the
			// channel's region.
			delTags(enterRequest, orderNum, null, orderCarInfo);
			orderCarInfoDao.insert(orderCarInfo);
			log.info("[端云-车辆入场服务] 插入订单进出场表完成，orderNum：{}", orderNum);
		}

		// 补单信息填充
		if (enterRequest.isReplenishOrder()) {
			// For replenish requests the holder keeps the inserted order for later steps that read
			// from it.
			paramHolder.setReplenishOrder(orderInfo);
		}
	}


}
