/*
 * Handles entry through a master channel of a park with interior and exterior areas;
 * CarOrderEnterServiceImpl sends a request here when the channel's isMaster is 1. The flow matches
 * the normal entry: check for a duplicate plate, insert the order and car-info rows, adjust free
 * space, then run async work after commit. The difference is that everything is tied to the
 * channel's region: the order stores that region, saveTrack records it, and free space is adjusted
 * per region rather than for the whole park.
 */
package com.ellerix.park.service.order.impl.enter;

import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.service.freespace.UpdateRegionFreeSpaceServiceImpl;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;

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

@Service
public class MasterChannelCarOrderEnterServiceImpl extends CommonEnterImpl {
	private static final Logger log = LoggerFactory.getLogger(MasterChannelCarOrderEnterServiceImpl.class);

	@Resource
	private OrderCarInfoDao orderCarInfoDao;

	@Autowired
	private UpdateRegionFreeSpaceServiceImpl updateRegionFreeSpaceService;

	@Autowired
	private OrderServiceImpl orderService;

	@Autowired
	private ThreadPoolExecutor asyncExecutor;
	@Autowired
	private ParkRegionDao parkRegionDao;

	@Transactional
	public ObjectResponse<CarEnterResult> enter(CarEnterRequest enterRequest, ReportParamHolder paramHolder) {
		Long parkId = enterRequest.getParkId();

		validateCarInfo(enterRequest, enterRequest.getPlateNum(), enterRequest.getParkId());

		int influenceLines = 0;
		try {
			// A ResponseBodyException with code 405 returns success with the request's current
			// order number and writes nothing; any other code is swallowed and the entry goes on
			// with influenceLines at 0.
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

		orderHandle(enterRequest, paramHolder);

		// Set only after the rows are inserted, so the caller's visitor registration runs for
		// orders created here.
		enterRequest.setAddedOrder(true);

		// The track is saved after the order rows, using the channel's region.
		saveTrack(enterRequest, paramHolder.getParkChannel().getRegionId());
		ParkConfig parkConfig = paramHolder.getParkConfig();
		//根据车位计算方式修正区域剩余车位数
		if (influenceLines == 0) {
			// Month-card status comes from isMonthCard instead of comparing the plate type
			// directly. calcSpaceMethod 1 decrements the channel's region by one, 2 resyncs that
			// region, and any other value only pushes the park free-space message.
			if (!isMonthCard(enterRequest, paramHolder)
					|| NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1) {
				if (parkConfig.getCalcSpaceMethod(1) == 1) {
					this.updateRegionFreeSpaceService.addFreeSpace(parkId, paramHolder.getParkChannel().getRegionId(),
							-1);
				} else if (parkConfig.getCalcSpaceMethod(1) == 2) {
					this.updateRegionFreeSpaceService.syncFreeSpace(parkId, paramHolder.getParkChannel().getRegionId());
				}
				this.mqPushService.pushParkFreeSpace(parkId);
			}
		}
		// Deferring to afterCommit keeps the async handler from reading uncommitted order rows.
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
		ParkInoutdevice parkChannel = paramHolder.getParkChannel();

		OrderInfo orderInfo = new OrderInfo();
		BeanUtils.copyProperties(enterRequest, orderInfo);
		String orderNum = enterRequest.getOrderNum();
		orderInfo.setOrderNum(orderNum);
		// The order is marked as having no sub-order and bound to the entry channel's region.
		orderInfo.setHasSon(0);
		orderInfo.setRegionId(parkChannel.getRegionId());
		if (enterRequest.getNoneEnterFlag()) {
			orderInfo.setNoneEnterFlag(1);
		} else {
			orderInfo.setEnterChannelId(enterRequest.getInandoutCode());
		}
		orderInfo.setServiceStatus(1);

		try {
			// A duplicate key regenerates the number once and updates the request too; a second
			// failure propagates.
			orderService.addOrderInfo(orderInfo);
		} catch (DuplicateKeyException e) {
			// 插入失败则重新生成订单号再次尝试插入
			orderNum = CodeTools.GenerateOrderNum();
			enterRequest.setOrderNum(orderNum);
			orderInfo.setOrderNum(orderNum);
			orderService.addOrderInfo(orderInfo);
		}

		log.info("[端云-主通道车辆入场服务] 插入订单信息表完成，orderNum：{}", orderNum);
		OrderCarInfo orderCarInfo = orderCarInfoDao.selectByOrderNum(orderNum);

		// Car info is inserted only when no row exists for the final order number.
		if (orderCarInfo == null) {
			orderCarInfo = new OrderCarInfo();
			BeanUtils.copyProperties(enterRequest, orderCarInfo);
			orderCarInfo.setOrderNum(orderNum);
			// A noneEnterFlag of 0 or null copies the entry channel, images, operator and
			// reliability; otherwise the copied enterWay is cleared.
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
			// delTags receives the channel's region id here, unlike the normal path, which passes
			// null.
			delTags(enterRequest, orderNum, parkChannel.getRegionId(), orderCarInfo);
			orderCarInfoDao.insert(orderCarInfo);
			log.info("[端云-主通道车辆入场服务] 插入订单进出场表完成，orderNum：{}", orderNum);
		}

		// 补单信息填充
		if (enterRequest.isReplenishOrder()) {
			// Replenish requests store the inserted order in the holder for later steps.
			paramHolder.setReplenishOrder(orderInfo);
		}
	}

}
