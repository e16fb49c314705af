/*
 * Runs the shared steps of recording a vehicle entry, for entry handlers built on this class to
 * call. It decides the vehicle's type by checking month, VIP, visitor and stored-value records,
 * with optional fuzzy plate correction, and writes the result back into the mutable
 * CarEnterRequest. It closes earlier in-park orders for the same plate as duplicate entries and
 * may add the plate to the blacklist on a separate thread. It also saves tags and the entry track,
 * updates free-space counts, and publishes a websocket message through Redis.
 */
package com.ellerix.park.service.order.impl.enter;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.api.BlacklistService;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.utils.FuzzyPlateTools;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.park.ParkVisitService;
import com.ellerix.cloudcenter.api.store.StoreCardService;
import com.ellerix.cloudcenter.api.third.ThirdInfoService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.constants.ParkVisitMoreType;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.cloudcenter.domain.order.query.OrderPayCondition;
import com.ellerix.cloudcenter.domain.order.update.OrderInfoUpdate;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.MonthAbDto;
import com.ellerix.cloudcenter.domain.response.MonthDetailDto;
import com.ellerix.cloudcenter.domain.websocket.WebsocketPushData;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.vip.VipInfoDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.dao.OrderTrackMapper;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderRemark;
import com.ellerix.order.domain.entity.OrderTags;
import com.ellerix.order.domain.entity.OrderTrack;
import com.ellerix.order.domain.entity.ReenterRecord;
import com.ellerix.order.service.OrderRemarkService;
import com.ellerix.order.service.OrderTagsService;
import com.ellerix.order.service.ReenterRecordService;
import com.ellerix.park.dao.other.ChannelAlarmDao;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import com.ellerix.park.dao.park.ParkVisitDao;
import com.ellerix.park.dao.vehicle.VehiclePlateDao;
import com.ellerix.park.domain.dto.TagsDto;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.more.MoreMonthPark;
import com.ellerix.park.domain.entity.park.ParkVisit;
import com.ellerix.park.domain.entity.vehicle.VehiclePlate;
import com.ellerix.park.domain.vo.RegionFreeSpaceUpdateVo;
import com.ellerix.park.service.flow.p2c.impl.CarEnterFlowProcessImpl;
import com.ellerix.park.service.freespace.UpdateRegionFreeSpaceServiceImpl;
import com.ellerix.park.service.monthcar.impl.MonthCarServiceImpl;
import com.ellerix.park.service.more.MoreMonthParkService;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.redis.lock.RedissonDistributedLock;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.service.third.MqPushService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.redisson.api.RLock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Collaborators are protected fields so subclasses reach the same beans; the methods keep no state
 * of their own and pass results back by mutating the request, the car-info object or the database.
 */
public class CommonEnterImpl implements CarOrderEnterService{
	private static final Logger log = LoggerFactory.getLogger(CommonEnterImpl.class);

	@Autowired
	protected OrderInfoDao orderInfoDao;

	@Resource
	protected OrderCarInfoDao orderCarInfoDao;

	@Autowired
	protected UpdateRegionFreeSpaceServiceImpl updateRegionFreeSpaceService;
	@Autowired
	protected MonthCarServiceImpl monthCarService;
	@Autowired
	protected VehiclePlateDao vehiclePlateDao;
	@Autowired
	protected ParkService parkService;
	@Autowired
	protected VipCarService vipCarService;

	@Autowired
	protected ParkVisitDao parkVisitDao;
	@Autowired
	protected ParkVisitService parkVisitService;
	@Autowired
	protected ChannelAlarmDao channelAlarmDao;
	@Autowired
	protected MonthInfoDao monthInfoDao;
	@Autowired
	protected VipInfoDao vipInfoDao;
	@Autowired
	protected StoreCardService storeCardService;

	@Autowired
	protected OrderServiceImpl orderService;

	@Autowired
	protected StringRedisTemplate redisTemplate;
	@Autowired
	protected OrderTagsService orderTagsService;
	@Autowired
	protected  ThreadPoolExecutor asyncExecutor;
	@Autowired
	protected OrderTrackMapper orderTrackMapper;
	@Autowired
	protected MqPushService mqPushService;
	@Autowired
	protected OrderSonInfoDao orderSonInfoDao;
	/**
	 * A second field of the same type as mqPushService; checkSamePlate pushes order exits through
	 * this one, while updateRegionFreeSpace uses mqPushService.
	 */
	@Autowired
	protected MqPushService pushService;
	@Autowired
	protected ReenterRecordService reenterRecordService;
	@Autowired
	protected BlacklistService blacklistService;
	@Autowired
	private RedissonDistributedLock redissonDistributedLock;
	@Autowired
	private SendinfoDao sendInfoDao;
	@Autowired
	private ParkRegionDao parkRegionDao;

	@Resource
	private ParkFreespaceDao parkFreespaceDao;

	@Resource
	private ThirdInfoService thirdInfoService;

	@Resource
	private MoreMonthParkService moreMonthParkService;

	/**
	 * Injected lazily, so the real bean is looked up on the first call in checkSamePlate rather
	 * than when this class is built.
	 */
	@Lazy
	@Resource
	private OrderPayService orderPayService;
	@Resource
	private CarEnterFlowProcessImpl carEnterFlowProcess;

	@Resource
	private OrderRemarkService orderRemarkService;

	/**可接受客户端时间和服务器的最大差值，单位：秒*/
	protected static final Long OFFSET = 600L;

	/**
	 *
	 * 车牌检查
	 */
	protected void validateCarInfo(CarEnterRequest enterRequest, String plateNum, Long parkId){
		// An unrecognized plate skips all classification and fuzzy matching, so the request keeps
		// the type it arrived with.
		if ("未识别".equals(plateNum)) {
			return;
		}
		String inandoutCode = enterRequest.getInandoutCode();
		ParkInoutdevice parkChannel = null;
		// The channel is only looked up when a channel code is present; without it regionId stays
		// null and the fuzzy step below never runs.
		if(inandoutCode != null) {
			parkChannel = parkService.getInoutDeviceByCode(inandoutCode).getData();
		}

		// Null when there is no channel or the channel has no region; the same value is passed to
		// every region-scoped lookup below.
		Long regionId = parkChannel != null && parkChannel.getRegionId() != null ? parkChannel.getRegionId() : null;
		// 判断是否为调试 && 道闸是否开闸
		if(!enterRequest.isDebug() && enterRequest.getOpenFlag() != null && enterRequest.getOpenFlag() == 1) {
			// Full type classification runs only for non-debug requests whose openFlag is exactly
			// 1; otherwise the reported type is kept.
			validateType(enterRequest, plateNum, parkId, regionId);
		}
		// 临时车且通道开启模糊识别时，依次按月卡、VIP、访客模糊匹配车牌，匹配到则赋予对应身份
		if (PlateTypeEnum.临时车.getType().equals(enterRequest.getType()) && Objects.nonNull(parkChannel)) {
			// Fuzzy correction is off unless the channel flag, after conversion, equals 1.
			int isOpenVaguetype = NumberUtils.toPrimitive(parkChannel.getIsOpenVaguetype());
			if (isOpenVaguetype == 1) {
				boolean recWrongPlate = false;
				int vaguetype  = NumberUtils.toPrimitive(parkChannel.getVaguetype());
				// The same fragment list is passed in turn to the month, VIP and visitor lookups,
				// and the first stage that succeeds stops the later ones through recWrongPlate.
				List<String> partOfPlateList = FuzzyPlateTools.fuzzyCharacter(plateNum, vaguetype);
				String newPlateNum = monthInfoDao.fuzzyValidatePlate(parkId, partOfPlateList);
				// A candidate equal to the reported plate needs no correction and is ignored; a
				// month candidate must also pass judgeMonthCar for the channel's region.
				if (newPlateNum != null && !newPlateNum.equals(plateNum)) {
					Boolean isMonthCard = monthCarService.judgeMonthCar(parkId, newPlateNum, regionId);
					if (isMonthCard) {
						recWrongPlate = true;
						enterRequest.setType(PlateTypeEnum.月卡车.getType());
						log.info("月卡车辆{}", newPlateNum);
					}
				}

				// 模糊月卡匹配不成功 ，继续vip
				if (recWrongPlate == false) {
					// newPlateNum is overwritten here, so when a stage succeeds the plate used
					// below is the one that stage found.
					newPlateNum = vipInfoDao.fuzzyValidatePlate(parkId, partOfPlateList);
					if (newPlateNum != null && !newPlateNum.equals(plateNum)) {
						recWrongPlate = true;
						enterRequest.setType(PlateTypeEnum.VIP车辆.getType());
						log.info("VIP车辆{}", newPlateNum);
					}
				}

				// 模糊vip匹配不成功 ，继续访客
				if (recWrongPlate == false) {
					// A visitor candidate counts only if checkVisitPlate also succeeds for it.
					newPlateNum = parkVisitDao.fuzzyValidatePlate(parkId, partOfPlateList);
					if (newPlateNum != null && !newPlateNum.equals(plateNum)) {
						ObjectResponse<ParkVisit> visitCar = parkVisitService.checkVisitPlate(parkId, newPlateNum);
						if (ObjectResponse.isSuccess(visitCar)) {
							recWrongPlate = true;
							enterRequest.setType(PlateTypeEnum.访客车辆.getType());
							log.info("访客车辆{}", newPlateNum);
						}
					}
				}

				// Example: reported plate X, the month lookup returns Y (not X) and judgeMonthCar
				// is true, so the type becomes month card, the VIP and visitor stages are skipped,
				// and the request's plate is replaced by Y.
				if (recWrongPlate) {
					enterRequest.setPlateNum(newPlateNum);
					log.info("[端云-车辆入场服务] 上报车牌[{}]，模糊匹配车牌[{}]", plateNum, newPlateNum);

				}
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first hit sets the type and returns: month or AB month
	 * card, VIP plate table, VIP service, visitor, stored-value card; with no hit the type falls
	 * back to temporary.
	 */
	protected void validateType(CarEnterRequest enterRequest, String plateNum,
								Long parkId, Long regionId){
		if ("未识别".equals(plateNum)) {
			return;
		}

		// 月卡/AB卡识别
		MonthAbDto monthAbDto = monthCarService.abMonthCar(parkId, plateNum, regionId);
		// A null result skips straight to the VIP checks.
		if (monthAbDto != null) {
			if (monthAbDto.getMonthCar()) {
				enterRequest.setType(PlateTypeEnum.月卡车.getType());
				log.info("月卡车辆, {}", enterRequest.getPlateNum());
				return;
			} else if (monthAbDto.getAbCar()) {
				// An AB card car enters as temporary with tag 1; the remark is built from the
				// space count, the car count and this car's index, e.g. counts 2 and 3 with index
				// 3 give "2位3车第3车". setTags replaces any tags already on the request.
				List<TagsDto> tagsDtos = new ArrayList<>();
				TagsDto tagsDto = TagsDto.builder().tagId(1).regionId(regionId)
						.remark(monthAbDto.getPlotCount() + "位" + monthAbDto.getPlateNumCount() + "车第" + monthAbDto.getIndex() + "车")
						.build();
				tagsDtos.add(tagsDto);
				enterRequest.setTags(tagsDtos);
				enterRequest.setType(PlateTypeEnum.临时车.getType());
				log.info("多位多车月卡车辆, {}", enterRequest.getPlateNum());
				return;
			}
		}

		// 验证 VIP 车辆
		VehiclePlate vehiclePlate = vehiclePlateDao.selectVip(enterRequest.getParkId(), enterRequest.getPlateNum());
		if (vehiclePlate != null) {
			enterRequest.setType(PlateTypeEnum.VIP车辆.getType());
			log.info("济南VIP车辆, {}", enterRequest.getPlateNum());
			return;
		}
		// 判断是否是vip
		ObjectResponse<VipType> validVipCar = vipCarService.getValidVipCar(parkId, plateNum, regionId);
		if (ObjectResponse.isSuccess(validVipCar)) {
			enterRequest.setType(PlateTypeEnum.VIP车辆.getType());
			enterRequest.setCarDesc(validVipCar.getData().getName());
			log.info("VIP车辆, {}", enterRequest.getPlateNum());
			return;
		}
		// 判断是否是访客
		ObjectResponse<ParkVisit> visitCar = parkVisitService.checkVisitPlate(parkId, plateNum);
		if (ObjectResponse.isSuccess(visitCar)) {
			enterRequest.setType(PlateTypeEnum.访客车辆.getType());
			log.info("访客车辆, {}", enterRequest.getPlateNum());
			return;
		}

		// Success here is judged by comparing the response code with the string "200", not through
		// ObjectResponse.isSuccess.
		ObjectResponse<StoreCard> objectResponse = storeCardService.getValidStoreCards(enterRequest.getPlateNum(), parkId);

		if (objectResponse != null && "200".equals(objectResponse.getCode())) {
			enterRequest.setType(PlateTypeEnum.储值卡车.getType());
			log.info("储值卡车, {}", enterRequest.getPlateNum());
			return;
		}

		Integer type = enterRequest.getType();

		// A special vehicle keeps its type; every other unmatched type is overwritten as
		// temporary.
		if (!PlateTypeEnum.特殊车辆.getType().equals(type)) {
			enterRequest.setType(PlateTypeEnum.临时车.getType());
			log.info("临时车辆, {}", enterRequest.getPlateNum());
		}
	}


	/**
	 * Merges the request's tags with the optional tag 7, writes their ids onto carInfo as a
	 * comma-joined string and saves one OrderTags row per tag. This method does not save carInfo
	 * itself.
	 */
	protected void delTags(CarEnterRequest enterRequest,
						   String orderNum, Long regionId, OrderCarInfo carInfo) {


		List<TagsDto> tags = enterRequest.getTags();
		// 车位优选订单标签
		TagsDto dto = isInJTCPackageOrder(enterRequest);
		if (dto != null) {
			// 创建标签列表如果没有
			if (tags == null) {
				tags = new ArrayList<>();
			}
			tags.add(dto);
		}
		// 如果有标签
		if (CollectionUtil.isNotEmpty(tags)) {

			// Example: tags with ids 1 and 7 give "1,7".
			String tagIds = tags.stream()
					.map(TagsDto::getTagId)
					.map(String::valueOf)
					.collect(Collectors.joining(","));
			carInfo.setTags(tagIds);

			// Every row shares the order number, park and region; the remark comes from each tag.
			List<OrderTags> orderTags = tags.stream().map(tagsDto -> OrderTags.builder()
					.orderNum(orderNum)
					.parkId(enterRequest.getParkId())
					.regionId(regionId)
					.tagId(tagsDto.getTagId())
					.remark(tagsDto.getRemark())
					.build()).collect(Collectors.toList());
			orderTagsService.saveBatch(orderTags);
		}

	}

	/**
	 * Finishes an entry: marks any matching visitor reservation as entered, publishes the entry
	 * over websocket with allow fixed at 1, marks the channel's alarm handled, then runs the group
	 * month-card check.
	 */
	protected void asyncHandle(CarEnterRequest enterRequest) {
		Long parkId = enterRequest.getParkId();
		String plateNum = enterRequest.getPlateNum();
		String orderNum = enterRequest.getOrderNum();
		// The current time is formatted as a "yyyy-MM-dd HH:mm:ss" string and passed to the visit
		// query.
		ParkVisit parkVisit = parkVisitDao.selectVisitByParkidPlate(parkId, plateNum,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		if (parkVisit != null) {
			parkVisit.setVisitStatus(2);
			Integer inoutMore = parkVisit.getInoutMore();
			// A visit whose inoutMore equals the ONE type has its inoutNum reset to 0 when it is
			// used.
			if (ParkVisitMoreType.ONE.getType().equals(inoutMore)) {
				parkVisit.setInoutNum(0);
			}
			parkVisit.setOrderNum(orderNum);
			// toIntExact throws ArithmeticException if the entry time is outside the int range.
			parkVisit.setEnterTime(Math.toIntExact(enterRequest.getEnterTime()));
			parkVisitDao.updateVisit(parkVisit);
			log.info("[端云-车辆入场服务] 更新访客预约表完成，orderNum：{}", orderNum);
		}
		// 推送到大屏 这个推送webscoket

		sendWebsocketMessage(enterRequest, 1);
		// The alarm update needs a channel code; without one it is skipped.
		if (enterRequest.getInandoutCode() != null) {
			ChannelAlarm channelAlarm = new ChannelAlarm();
			channelAlarm.setParkId(parkId);
			channelAlarm.setChannelCode(enterRequest.getInandoutCode());
			channelAlarm.setStatus(ChannelAlarm.Status.已处理.getStatus());
			channelAlarmDao.update(channelAlarm);
		}

		// 海大定制同一个月卡不能在当前集团可用门店进行二次进场
		haidaMore(parkId, plateNum);

	}

	/**
	 * Only proceeds when selectHaiDaJituan returns a record for the park and the plate's month
	 * record has moreMonthType 1. In that case it closes the plate's in-park orders (service
	 * status 1) in the other parks linked to the same multi-park month card, marking them status 4
	 * with duplicate-entry status.
	 */
	private void haidaMore(Long parkId, String plateNum) {
		if (Objects.isNull(thirdInfoService.selectHaiDaJituan(parkId))) {
			return;
		}

		MonthInfo monthInfo = monthInfoDao.selectByPlateNum(parkId, plateNum, 1);
		if (Objects.isNull(monthInfo) || monthInfo.getMoreMonthType() == null || monthInfo.getMoreMonthType() != 1) {
			return;
		}
		log.info("[海大定制更新其余车场的异常订单为异常离场]");
		// 查询门店信息
		List<MoreMonthPark> moreMonthParks = moreMonthParkService.getMonthParkByMoreMonthId(monthInfo.getMoreMonthId());
		List<Long> parkIds = moreMonthParks.stream().map(MoreMonthPark::getParkId).collect(Collectors.toList());
		if (CollectionUtil.isNotEmpty(parkIds)) {
			// The current park is removed so the entry just made is not closed; if no other park
			// remains, nothing is done.
			parkIds = parkIds.stream().filter(item -> !item.equals(parkId)).collect(Collectors.toList());
			if (CollectionUtil.isEmpty(parkIds)) {
				return;
			}

			List<OrderInfo> orderInfos = orderInfoDao.selectList(Wrappers.lambdaQuery(OrderInfo.class)
					.in(OrderInfo::getParkId, parkIds)
					.eq(OrderInfo::getPlateNum, plateNum)
					.eq(OrderInfo::getServiceStatus, 1));
			if (CollectionUtil.isNotEmpty(orderInfos)) {
				// 修改其余的订单为异常离场
				orderInfos.forEach(item -> {
					OrderInfoUpdate orderInfoUpdate = new OrderInfoUpdate();
					OrderInfo orderInfoNeo = new OrderInfo();
					orderInfoNeo.setServiceStatus(4);
					orderInfoNeo.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
					orderInfoNeo.setExitTime(item.getEnterTime());
					orderInfoUpdate.setNeo(orderInfoNeo);
					OrderInfo orderInfoOld = new OrderInfo();
					orderInfoOld.setServiceStatus(1);
					orderInfoOld.setParkId(item.getParkId());
					orderInfoOld.setPlateNum(item.getPlateNum());
					orderInfoUpdate.setOld(orderInfoOld);
					orderInfoDao.updateStatus(orderInfoUpdate);
				});
			}

		}

	}

	/**
	 * Builds the push payload from the request and publishes it as JSON on the Redis channel
	 * "parkToWebscoket" for subscribers to forward.
	 */
	@Override
	public void sendWebsocketMessage(CarEnterRequest enterRequest, Integer allow) {
		WebsocketPushData websocketPushData = new WebsocketPushData();
		websocketPushData.setRecordType(1);
		websocketPushData.setEnterTime(enterRequest.getEnterTime().intValue());
		websocketPushData.setType(enterRequest.getType());

		websocketPushData.setCarType(enterRequest.getCarType());
		websocketPushData.setChannelId(enterRequest.getInandoutCode());
		websocketPushData.setEnterNo(enterRequest.getInandoutName());
		websocketPushData.setParkCode(enterRequest.getParkCode());
		websocketPushData.setPlateNum(enterRequest.getPlateNum());
		websocketPushData.setPlateColor(enterRequest.getPlateColor());

		Integer property = enterRequest.getProperty();
		if (property != null && property == 2) {
			websocketPushData.setOpened(1);
		} else {
			websocketPushData.setOpened(0);
		}

		// The value set here decides opened, so property does not affect the result. Example:
		// openFlag 1 and allow 0 give opened 1 and allow 1; openFlag 0 and allow 0 give opened 0
		// and allow 0.
		Integer openFlag = enterRequest.getOpenFlag();
		if(openFlag != null && openFlag==1 || allow == 1) {
			websocketPushData.setOpened(1);
		} else {
			websocketPushData.setOpened(0);
		}

		websocketPushData.setAllow(websocketPushData.getOpened() == 1 ? 1 : allow);
		websocketPushData.setOrderNum(enterRequest.getOrderNum());
		String data = JsonUtils.toString(websocketPushData);
		log.info("sendWebsocketMessage redis消息订阅内容 {}", data);
		redisTemplate.convertAndSend("parkToWebscoket", data);
	}

	/**
	 * Returns how many earlier in-park orders for this plate were closed as duplicate entries, or
	 * 0. It throws 405 when this report is older than a later in-park entry, unless replenishOrder
	 * is set.
	 */
	protected int checkSamePlate(String plateNum, Long parkId,
								 Long currEnterTime, Integer enterWay, Integer property, boolean replenishOrder, Integer type) {
		if (plateNum.equals("未识别")) {
			return 0;
		}
		// The plate must be non-empty; its first character is dropped before the fuzzy in-park
		// lookup.
		String part = plateNum.substring(1);
		OrderInfo orderInfoRes = orderInfoDao.fuzzyInParkPlate2(parkId, part);
		if (orderInfoRes != null) {
			// Example: existing entry 1000, current 900, now 2000; 1000 > 900 and 1000 < 2600, so
			// the report counts as out of date. An existing entry time more than OFFSET seconds in
			// the future skips this check.
			if (orderInfoRes.getEnterTime() > currEnterTime
					&& orderInfoRes.getEnterTime() < (DateTools.unixTimestamp() + OFFSET)) {
				log.warn("[车辆入场服务] 后上报的入场时间比前次小[{}]秒，车牌号：{}", orderInfoRes.getEnterTime() - currEnterTime, plateNum);
				if (replenishOrder) {
					return 0;
				}else {
					throw new ResponseBodyException("405", "后上报的入场时间比前次小");
				}
			}
			log.info("[车辆入场服务] 重复入场，当前车牌号：{}，在场车牌号[{}]", plateNum, orderInfoRes.getPlateNum());
			OrderInfo existsParam = new OrderInfo();
			existsParam.setServiceStatus(1);
			existsParam.setPlateNum(plateNum);
			existsParam.setParkId(parkId);
			// The fuzzy hit only triggers the check; the orders actually closed must match the
			// plate exactly, and if none do, 0 is returned.
			List<OrderInfo> existsOrders = orderInfoDao.selectList(existsParam);
			if (CollectionUtils.isEmpty(existsOrders)) {
				return 0;
			}

			// 是否实时出入
			boolean realTime = Integer.valueOf(1).equals(property);
			// 不是遥控器开闸
			boolean notRemoteControlOpen = 2 != NumberUtils.toPrimitive(enterWay);

			List<OrderInfo> updateOrders = new ArrayList<>(existsOrders.size());
			List<ReenterRecord> reenterRecords = new ArrayList<>(existsOrders.size());

			for (OrderInfo existsOrder : existsOrders) {
				// 入场方式不同且其中一方为5时跳过
				OrderCarInfo orderCarInfo = orderCarInfoDao.selectByOrderNum(existsOrder.getOrderNum());
				// When entry ways differ and one of them is 5, the old order is skipped and left
				// open. Example: existing 5, current 1 is skipped; both 5 is processed.
				if (orderCarInfo != null && orderCarInfo.getEnterWay() != null
						&& !orderCarInfo.getEnterWay().equals(enterWay) &&Arrays.asList(orderCarInfo.getEnterWay(),enterWay).contains(5)) {
					continue;
				}
				// 查询已支付金额
				OrderPayCondition orderPayCondition = new OrderPayCondition();
				orderPayCondition.setParkId(existsOrder.getParkId());
				orderPayCondition.setOrderNum(existsOrder.getOrderNum());
				orderPayCondition.setPayStatus(2);
				// Sums payments with payStatus 2; if the call fails, the three prices are written
				// as "0.00".
				ObjectResponse<OrderSumFeeDto> sumPay = orderPayService.getSumPay(orderPayCondition);
				// 补齐订单进出过程信息
				OrderInfo updateOrder = new OrderInfo();
				updateOrder.setId(existsOrder.getId());
				updateOrder.setServiceStatus(4);
				updateOrder.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
				// 出场时间等于入场时间，订单使用时间为0
				updateOrder.setExitTime(existsOrder.getEnterTime());

				if (ObjectResponse.isSuccess(sumPay)) {
					OrderSumFeeDto orderSumFeeDto = sumPay.getData();
					updateOrder.setTotalPrice(String.valueOf(orderSumFeeDto.getTotalPrice()));
					updateOrder.setPaidPrice(String.valueOf(orderSumFeeDto.getPaidPrice()));
					updateOrder.setDiscountPrice(String.valueOf(orderSumFeeDto.getDiscountPrice()));

				} else {
					updateOrder.setTotalPrice("0.00");
					updateOrder.setPaidPrice("0.00");
					updateOrder.setDiscountPrice("0.00");
				}
				updateOrders.add(updateOrder);
				//  月卡车辆
				boolean notMonthCar = !PlateTypeEnum.月卡车.getType().equals(type);
				// 全免VIP
				boolean notFreeVip = !PlateTypeEnum.VIP车辆.getType().equals(type);
				//  VIP车辆
				if (PlateTypeEnum.VIP车辆.getType().equals(type)) {
					ObjectResponse<VipType> objectResponse =
							vipCarService.getRecentVipCar(parkId, plateNum, null);
					if (ObjectResponse.isSuccess(objectResponse)) {
						if (!Integer.valueOf(1).equals(objectResponse.getData().getType())) {
							notFreeVip = true;
						}
					}
				}
				//   超过5分钟
				boolean moreThan5Minutes = (currEnterTime - existsOrder.getEnterTime()) / 60 >= 5;
				// 入黑名单条件：不是月卡车辆 && 不是全免VIP && 实时入场 && 不是遥控器放行 && 重复入场时间大于5min
				if (notMonthCar && notFreeVip && realTime && notRemoteControlOpen && moreThan5Minutes) {
					ReenterRecord reenterRecord = ReenterRecord.builder()
							.orderNum(existsOrder.getOrderNum()).parkId(parkId)
							.plateNum(plateNum).carType(existsOrder.getCarType())
							.enterTime(existsOrder.getEnterTime())
							.exitTime(existsOrder.getEnterTime())
							.build();
					reenterRecords.add(reenterRecord);
				} else {
					log.info("[车辆入场服务] 重复入场不符合加入黑名单条件, 不是月卡车[{}], 不是全免VIP[{}],"
									+ " 实时性[{}], 不是遥控器[{}], 超过5分钟[{}]", notMonthCar, notFreeVip, realTime,
							notRemoteControlOpen, moreThan5Minutes);

				}

				// Child orders are marked with the same exit time and duplicate-entry status.
				if (Integer.valueOf(1).equals(existsOrder.getHasSon())) {
					orderSonInfoDao.setException(existsOrder.getOrderNum(), updateOrder.getExitTime(),
							OrderOddStatusEnum.重复入场.getVal());
				}
				// These changes only shape the pushed exit message; the database write comes from
				// updateOrders below.
				existsOrder.setServiceStatus(4);
				existsOrder.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
				existsOrder.setExitTime(existsOrder.getEnterTime());
				pushService.pushOrderExit(existsOrder);
			}
			// 批量更新
			orderService.updateBatchById(updateOrders);


			if (!reenterRecords.isEmpty()) {
				// The records are saved only when the park enables duplicate-entry blacklisting
				// with a threshold above 0; otherwise they are dropped.
				ObjectResponse<ParkConfig> parkConfigResp = parkService.getParkConfig(parkId);
				ParkConfig parkConfig = parkConfigResp.getData();
				if (NumberUtils.toPrimitive(parkConfig.getEnableReenterBlack()) == 1
						&& NumberUtils.toPrimitive(parkConfig.getReenterBlackTime()) > 0) {
					reenterRecordService.saveBatch(reenterRecords);

					// Runs on the shared executor. The lock uses a 0 wait and a 2-second lease, so
					// a concurrent task for the same park and plate gives up at once; no unlock is
					// issued, so the lock ends with the lease.
					asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
						try {
							// 加锁  避免产生重复黑名单
							RLock lock = redissonDistributedLock.getLock("lock:blacklist:" + parkId + ":" + plateNum);

							if (!lock.tryLock(0, 2, TimeUnit.SECONDS)) {
								log.info("其他线程正在处理|{}|{}", parkId, plateNum);
								return;
							}

							asyncBlackListHandle(reenterRecords, parkId, plateNum,
									parkConfig.getReenterBlackTime());
						} catch (Exception e) {
							// Failures are only logged, so the entry flow that called this is not
							// affected.
							log.error("黑名单处理失败, plateNum[{}]", plateNum, e);
						}
					}));
				}
			}
			return updateOrders.size();
		}
		return 0;
	}

	/**
	 * Writes one track row per entry unless noneEnterFlag is set. Same-named properties are copied
	 * first, then the fields below are set.
	 */
	protected void saveTrack(CarEnterRequest carEnterRequest, Long regionId) {
		if (carEnterRequest.getNoneEnterFlag()) {
			return;
		}
		OrderTrack orderTrack = new OrderTrack();
		BeanUtils.copyProperties(carEnterRequest, orderTrack);

		// Without an enter way, the event is 3 for a plate starting with "临" and no operator, 4
		// whenever an operator is set, and 1 otherwise.
		if (carEnterRequest.getEnterWay() != null) {
			orderTrack.setInoutEvent(carEnterRequest.getEnterWay());
		}else {
			if (carEnterRequest.getPlateNum().startsWith("临") && carEnterRequest.getOperaUser() == null) {
				orderTrack.setInoutEvent(3);
			}else if(carEnterRequest.getOperaUser() != null){
				orderTrack.setInoutEvent(4);
			}else {
				orderTrack.setInoutEvent(1);
			}
		}

		orderTrack.setChannelName(carEnterRequest.getInandoutName());
		orderTrack.setRegionId(regionId);
		orderTrack.setRecordType(1);
		orderTrack.setEnexTime(carEnterRequest.getEnterTime());
		orderTrack.setImage(carEnterRequest.getMaxImage());
		orderTrack.setOperAccount(carEnterRequest.getOperaUser());
		orderTrack.setExTerminal(carEnterRequest.getEnterTerminal());
		orderTrackMapper.insert(orderTrack);

	}

	/**
	 * Counts earlier duplicate-entry records not yet linked to a blacklist entry (blackId 0). The
	 * orders in this batch are excluded by order number so they are not counted twice, then the
	 * batch size is added.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void asyncBlackListHandle(List<ReenterRecord> reenterRecords, Long parkId, String plateNum, int reenterBlackTime) {
		// 距离上次加入黑名单过去的次数
		//不包含本次记录
		int count = Math.toIntExact(reenterRecordService.count(Wrappers.lambdaQuery(ReenterRecord.class)
				.eq(ReenterRecord::getParkId, parkId)
				.eq(ReenterRecord::getPlateNum, plateNum)
				.eq(ReenterRecord::getBlackId, 0)
				.notIn(ReenterRecord::getOrderNum, reenterRecords.stream().map(ReenterRecord::getOrderNum).collect(Collectors.toList()))));
		// 累计重复入场次数
		int num = reenterRecords.size() + count;

		// 达到配置的重复入场次数则加入黑名单
		if (num >= reenterBlackTime) {
			// 首先查询当前车辆是否在黑名单中
			ObjectResponse<Blacklist> objectResponse =
					blacklistService.getValidByPlate(parkId, plateNum);
			// 已在黑名单中则更新次数
			if (ObjectResponse.isSuccess(objectResponse)) {
				Blacklist blacklist = objectResponse.getData();
				Blacklist newBlackList = new Blacklist();
				newBlackList.setId(blacklist.getId());
				newBlackList.setRepeatNumbers(num);
				// A valid entry with operateType 2 returns before any update, so its repeat count
				// is not written.
				if (Integer.valueOf(2).equals(blacklist.getOperateType())) {
					log.info("[重复入场] 黑名单已添加, 直接返回, [{}]", blacklist);
					return;
				}
				blacklistService.updateById(newBlackList);

				ReenterRecord reenterRecord = new ReenterRecord();
				reenterRecord.setBlackId(blacklist.getId().longValue());

				// Linking every unlinked record to the entry means the next count starts again
				// from zero.
				reenterRecordService.update(reenterRecord, new LambdaUpdateWrapper<ReenterRecord>()
						.eq(ReenterRecord::getParkId, parkId)
						.eq(ReenterRecord::getPlateNum, plateNum)
						.eq(ReenterRecord::getBlackId, 0));

			} else {
				// 新增黑名单
				Blacklist blacklist = Blacklist.builder()
						.parkId(parkId)
						.plate(plateNum)
						.owner(plateNum)
						.carType(reenterRecords.get(0).getCarType())
						.type(1)
						.status(0)
						.operateType(2)
						.repeatNumbers(num)
						.operAccount("system")
						.build();

				// The down-send row and the record linking are written only if the add succeeds,
				// using the id on the built object.
				ObjectResponse<Integer> response = blacklistService.addBlackList(blacklist);
				if (ObjectResponse.isSuccess(response)) {

					SendInfo sendInfo = new SendInfo(parkId, Long.valueOf(blacklist.getId().longValue()),
							DownServiceEnum.黑名单下发.getServiceType());
					sendInfoDao.insert(sendInfo);
					ReenterRecord reenterRecord = new ReenterRecord();
					reenterRecord.setBlackId(blacklist.getId().longValue());
					reenterRecordService.update(reenterRecord, new LambdaUpdateWrapper<ReenterRecord>()
							.eq(ReenterRecord::getParkId, parkId)
							.eq(ReenterRecord::getPlateNum, plateNum)
							.eq(ReenterRecord::getBlackId, 0));
				}

			}


		}
	}
	/**
	 * 是否是月卡车辆
	 */
	protected boolean isMonthCard(CarEnterRequest enterRequest, ReportParamHolder paramHolder){
		// Also true when the other-region month detail is a month or expired-month card;
		// paramHolder must carry a non-null detail.
		return PlateTypeEnum.月卡车.getType().equals(enterRequest.getType())
				|| MonthDetailDto.MonthType.月卡车.equals(paramHolder.getOtherRegionMonthDetail().getMonthType())
				|| MonthDetailDto.MonthType.过期月卡车.equals(paramHolder.getOtherRegionMonthDetail().getMonthType());
	}

	/**
	 * Nothing happens for empty input. When a month-card type is present and the park does not
	 * count card cars, month-card items and items without a region are skipped, and the park total
	 * is recalculated and pushed once per remaining item. Otherwise regions are updated by method
	 * 1 (add each item's num) or method 2 (recompute by id), then the park is recalculated once.
	 */
	protected void updateRegionFreeSpace(ReportParamHolder paramHolder, Collection<RegionFreeSpaceUpdateVo> vos ) {
		ParkConfig parkConfig = paramHolder.getParkConfig();
		// 空数据不处理
		if (CollectionUtils.isEmpty (vos )) {
			return;
		}
		// 提取车辆类型
		List<Integer> typeList = vos.stream().map(RegionFreeSpaceUpdateVo::getType).distinct().collect(Collectors.toList());
		// 月卡车且不占车位
		if (typeList.contains(PlateTypeEnum.月卡车.getType()) && NumberUtils.toPrimitive(parkConfig.getIsCardcount()) != 1) {
			for (RegionFreeSpaceUpdateVo vo : vos) {
				// 月卡车且不占车位或没有区域时跳过，否则正常处理
				if ((!PlateTypeEnum.月卡车.getType().equals(vo.getType())
						|| NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1)
						&& vo.getRegionId() != null) {
					// The branch follows the value getCalcSpaceMethod returns for argument 1;
					// pushes happen only when the holder's region type is 2.
					if (parkConfig.getCalcSpaceMethod(1) == 1) {
						parkRegionDao.addFreeSpaceByPark(vo.getRegionId(), vo.getNum());
					} else if (parkConfig.getCalcSpaceMethod(1) == 2) {
						parkRegionDao.updateFreeParkByIds(Collections.singleton(vo.getRegionId()));
					}
					parkFreespaceDao.calculateFreeSpaceByParks(Collections.singleton(paramHolder.getParkId()));
					if (paramHolder.getRegionType() == 2) {
						mqPushService.pushRegionFreeSpace(paramHolder.getParkId(), vo.getRegionId());
					}
				}
			}
		} else {
			// A set, so each region is recomputed and pushed once even if several items share it.
			Collection<Long> regionIds = vos.stream().map(RegionFreeSpaceUpdateVo::getRegionId).collect(Collectors.toSet());
			if (parkConfig.getCalcSpaceMethod(1) == 1) {
				for (RegionFreeSpaceUpdateVo vo : vos
				) {
					if (vo.getRegionId() != null) {
						parkRegionDao.addFreeSpaceByPark(vo.getRegionId(), vo.getNum());
					}
				}
			} else if (parkConfig.getCalcSpaceMethod(1) == 2) {
				parkRegionDao.updateFreeParkByIds(regionIds);
			}
			parkFreespaceDao.calculateFreeSpaceByParks(Collections.singleton(paramHolder.getParkId()));
			if (paramHolder.getRegionType() == 2) {
				for (Long regionId : regionIds
				) {
					mqPushService.pushRegionFreeSpace(paramHolder.getParkId(), regionId);
				}
			}
		}
	}

	/**
	 * Returns tag 7 when carEnterFlowProcess reports a match and saves the remark. Any exception
	 * is logged and null is returned, so tagging errors never stop the entry.
	 */
	private TagsDto isInJTCPackageOrder(CarEnterRequest request) {
		TagsDto tagsDto = new TagsDto();
		try {
			boolean isJTC = carEnterFlowProcess.isInJTCPackageOrder(request);
			if (!isJTC) {
				return null;
			}
			tagsDto.setTagId(7);
			// 备注
			saveOrderRemark(request.getOrderNum());
			return tagsDto;
		} catch (Exception e) {
			log.info("车位优选发生错误：", e);
		}
		return null;
	}

	/**
	 * Saves a type 1 system remark for the order, with creation and update times both set to now.
	 */
	private void saveOrderRemark(String orderNum) {
		OrderRemark remark = new OrderRemark();
		remark.setOrderNum(orderNum);
		remark.setRemark("车位优选订单");
		remark.setType(1);
		remark.setOperator("System");
		remark.setCreateTime(new Date());
		remark.setUpdateTime(new Date());
		orderRemarkService.save(remark);
	}
}
