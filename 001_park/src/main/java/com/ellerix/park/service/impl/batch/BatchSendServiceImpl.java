/*
 * Starts, tracks and retries batch downloads of park configuration and business data to the camera
 * devices of selected channels. action checks the request and rejects it while the park's previous
 * task is still recent. It then writes one main task row and, for each service type, one sub-task
 * per channel and device pair, stored both in the database and in Redis, and hands the send to the
 * async executor. progress reads sub-task state from the Redis hashes or the database, applies the
 * per-sub-task timeouts and closes the main task with status 3. repeat re-sends one sub-task,
 * rebuilding its Redis hash from the database when it has expired.
 */
package com.ellerix.park.service.impl.batch;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.IBatchSendService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.BatchDownMsgConstants;
import com.ellerix.cloudcenter.domain.request.BatchSendActionRequest;
import com.ellerix.cloudcenter.domain.request.BatchSendProgressRequest;
import com.ellerix.cloudcenter.domain.request.BatchSendRepeatRequest;
import com.ellerix.cloudcenter.domain.response.BatchSendActionResponse;
import com.ellerix.cloudcenter.domain.response.BatchSendProgressResponse;
import com.ellerix.cloudcenter.domain.response.BatchSendProgressResponse.Progress;
import com.ellerix.cloudcenter.domain.response.BatchSendRepeatResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO.SubTaskInfo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.dao.BatchsendTaskDao;
import com.ellerix.park.dao.BatchsendTaskSubDao;
import com.ellerix.park.domain.entity.BatchsendTask;
import com.ellerix.park.domain.entity.BatchsendTaskSub;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.p2c.impl.BlacklistServiceImpl;
import com.ellerix.park.service.down.p2c.impl.ChannelRulesServiceImpl;
import com.ellerix.park.service.down.p2c.impl.ChargeRuleServiceImpl;
import com.ellerix.park.service.lcd.LcdConfigServiceImpl;
import com.ellerix.park.service.down.p2c.impl.LedsoundConfigServiceImpl;
import com.ellerix.park.service.down.p2c.impl.MonthCardServiceImpl;
import com.ellerix.park.service.down.p2c.impl.OssConfigServiceImpl;
import com.ellerix.park.service.down.p2c.impl.VipInfoServiceImpl;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class BatchSendServiceImpl implements IBatchSendService {

	@Autowired
	private ChannelRulesServiceImpl channelRulesService;
	@Autowired
	private MonthCardServiceImpl monthCardService;
	@Autowired
	private VipInfoServiceImpl vipInfoService;
	@Autowired
	private BlacklistServiceImpl blacklistService;
	@Autowired
	private ChargeRuleServiceImpl chargeRuleService;
	@Autowired
	private LcdConfigServiceImpl lcdConfigService;
	@Autowired
	private LedsoundConfigServiceImpl ledsoundConfigService;
	@Autowired
	private ParkService parkService;
	@Autowired
	private ParkDeviceService parkDeviceService;
	@Autowired
	private OssConfigServiceImpl ossConfigService;

	@Autowired
	private BatchsendTaskDao batchsendTaskDao;
	@Autowired
	private BatchsendTaskSubDao batchsendTaskSubDao;

	@Autowired
	private RedisUtils redisUtils;

	@Autowired
	private ThreadPoolExecutor asyncExecutor;

	/**
	 * Age limit in seconds (600 = 10 minutes). It blocks new tasks in action, closes the main task
	 * in progress and times out data sub-tasks in setSubTaskProgress, where it is compared with
	 * unix seconds; config sub-tasks use a fixed 30 seconds instead.
	 */
	private int TIMEOUT = 600;

	/**
	 * Returns the new task id as soon as the rows and cache entries exist; the sending itself runs
	 * later on the executor. The comma lists become arrays, for example configTypes "101,104" and
	 * bizTypes "201" give the service types [101, 104, 201].
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ObjectResponse<BatchSendActionResponse> action(BatchSendActionRequest batchSendActionRequest) {

		// A null array means the list was absent or blank; the check further down rejects the
		// request when both lists are empty.
		Integer[] configTypes = null;
		Integer[] bizTypes = null;
		Long parkId = batchSendActionRequest.getParkId();
		if (StrUtil.isNotBlank(batchSendActionRequest.getConfigTypes())) {
			configTypes = Arrays.stream(batchSendActionRequest.getConfigTypes().split(","))
					.map(Integer::valueOf).toArray(Integer[]::new);
		}
		if (StrUtil.isNotBlank(batchSendActionRequest.getBizTypes())) {
			bizTypes = Arrays.stream(batchSendActionRequest.getBizTypes().split(",")).map(Integer::valueOf)
					.toArray(Integer[]::new);
		}
		
		// Unlike the other two lists, channelIds is always parsed; an entry such as "5,x" makes
		// Long.valueOf throw NumberFormatException instead of returning a failed response.
		Long[] channelIds = Arrays.stream(batchSendActionRequest.getChannelIds().split(",")).map(Long::valueOf)
				.toArray(Long[]::new);

		if (parkId == null) {
			return ObjectResponse.failed("400", "parkId不能为空");
		}

		// 获取停车场配置
		ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(parkId);
		ObjectResponse.notError(parkConfigObjectResponse);
		ParkConfig parkConfig = parkConfigObjectResponse.getData();
		ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
		ObjectResponse.notError(parkObjectResponse);
		Park park = parkObjectResponse.getData();

		// Only parks whose dataCollection is 1 or 3 take this channel check; other values skip it.
		if ((parkConfig.getDataCollection() == 1 || parkConfig.getDataCollection() == 3)
				&& channelIds.length == 0) {
			return ObjectResponse.failed("400", "channelIds不能为空");
		}

		if ((bizTypes == null || bizTypes.length == 0) && (configTypes == null || configTypes.length == 0)) {
			return ObjectResponse.failed("400", "bizTypes和configTypes不能同时为空");
		}

		// 查询该车场已有的任务记录
		BatchsendTask batchsendTask = new BatchsendTask();
		batchsendTask.setParkId(parkId);
		batchsendTask = batchsendTaskDao.selectOneByEntity(batchsendTask);
		
		if (batchsendTask != null) {
			// The last activity time is updateTime when set, otherwise createTime; repeat
			// refreshes updateTime, which restarts this window.
			Date operTime = batchsendTask.getUpdateTime() == null ? batchsendTask.getCreateTime() : batchsendTask.getUpdateTime();
			Integer status = batchsendTask.getStatus();
			// Any status other than 3 blocks a new task until the last activity is TIMEOUT seconds
			// old. For example, status 2 updated 120 s ago gives 120 < 600 and code 405, while 700
			// s ago lets the request through. Integer division truncates, so 599.9 s counts as
			// 599.
			if (status != 3 && ((System.currentTimeMillis() - operTime.getTime()) / 1000 < TIMEOUT)) {
				return ObjectResponse.failed("405", "下发任务正在处理中");
			} else {
				log.info("[批量下发] 任务已经超时,可以开始新的下发任务,参数[{}]", batchSendActionRequest);
			}
		}

		// 查询车道对应的设备ID
		ObjectResponse<List<ParkDevice>> deviceResponse = parkDeviceService.getDevicesByParkChannel(parkId,
				channelIds, 1);
		// 查询channelName
		ObjectResponse<List<ParkInoutdevice>> inoutResponse = parkService.getChannelsByIds(channelIds);
		// Both the device lookup and the channel lookup must succeed before any row is written, so
		// a failure here leaves no task behind.
		if (!(ObjectResponse.isSuccess(deviceResponse)
				&& ObjectResponse.isSuccess(inoutResponse))) {
			return ObjectResponse.failed("400", "通道或相机设备不存在");
		}
		List<ParkDevice> deviceList = deviceResponse.getData();
		List<ParkInoutdevice> parkInoutdevices = inoutResponse.getData();
		// The map is keyed by the Integer channelId of each device; initAndSendSubTask looks it up
		// with the Long channel id narrowed to int.
		Map<Integer, List<ParkDevice>> channelList = deviceList.stream()
				.collect(Collectors.groupingBy(ParkDevice::getChannelId));



		// 写入主数据库表
		Integer[] serviceTypes = (Integer[]) ArrayUtils.addAll(configTypes, bizTypes);
		String taskId = UUIDTools.getUuid();
		BatchsendTask batchsendTaskNew = new BatchsendTask();
		batchsendTaskNew.setTaskId(taskId);
		batchsendTaskNew.setServiceTypes(
				Arrays.stream(serviceTypes).map(String::valueOf).collect(Collectors.joining(",")));
		batchsendTaskNew.setChannelIds(
				Arrays.stream(channelIds).map(String::valueOf).collect(Collectors.joining(",")));
		batchsendTaskNew.setParkId(batchSendActionRequest.getParkId());
		// A new task starts at status 2; only progress moves it to 3, and until then action treats
		// the park as busy.
		batchsendTaskNew.setStatus(2);
		batchsendTaskNew.setOperAccount(batchSendActionRequest.getOperAccount());
		// updateTime is set at insert, so both the busy check in action and the timeout in
		// progress count from now.
		batchsendTaskNew.setUpdateTime(new Date());
		// The main row is inserted before any sub-task, so progress can find the task by taskId as
		// soon as the id is returned.
		batchsendTaskDao.insert(batchsendTaskNew);
		
		
		// 初始化子任务信息并发送
		this.initAndSendSubTask(parkId, park.getParkCode(), serviceTypes, taskId, parkInoutdevices,
				channelList, parkConfig);

		BatchSendActionResponse batchSendActionResponse = new BatchSendActionResponse();
		batchSendActionResponse.setTaskId(taskId);
		return ObjectResponse.success(batchSendActionResponse);
	}

	/**
	 * 初始化子任务信息并发送
	 * 
	 * @param parkId 停车场ID
	 * @param parkCode 停车场编码
	 * @param serviceTypes
	 * @param taskId
	 * @param parkInoutdevices
	 * @param channelIdDeviceListMap
	 * @param parkConfig
	 */
	private void initAndSendSubTask(Long parkId, String parkCode, Integer[] serviceTypes, String taskId,
			List<ParkInoutdevice> parkInoutdevices, Map<Integer, List<ParkDevice>> channelIdDeviceListMap,
			ParkConfig parkConfig) {

		// Each service type gets its own VO, sub-task list and async send. For example, two types
		// with channel A holding two devices and channel B holding none give three sub-tasks per
		// type, six in all, and two calls to down.
		Arrays.stream(serviceTypes).forEach(serviceType -> {

			// 初始化VO信息
			BatchSendVO batchSendVO = new BatchSendVO();
			batchSendVO.setParkCode(parkCode);
			batchSendVO.setParkId(parkId);
			batchSendVO.setTaskId(taskId);

			List<SubTaskInfo> list = new ArrayList<SubTaskInfo>();

			// The loop runs over the channels found, not over the device map, so a channel with no
			// device still gets one sub-task whose sn is null.
			parkInoutdevices.forEach(parkInoutdevice -> {
				Long channelId = parkInoutdevice.getId();
				List<ParkDevice> deviceList = channelIdDeviceListMap.get(channelId.intValue());
				if (deviceList == null || deviceList.size() == 0) {
					createSubTask(parkId, taskId, serviceType, batchSendVO, list, parkInoutdevice, null);
				} else {
					deviceList.forEach(parkDevice -> {
						createSubTask(parkId, taskId, serviceType, batchSendVO, list,
								parkInoutdevice, parkDevice);
					});
				}

			});

			// The list is attached only after every sub-task has been inserted and cached, so the
			// VO handed to down carries real sub-task ids.
			batchSendVO.setSubTaskInfos(list);
			// taskId的subTaskId列表
			redisUtils.expire("batchdown:task:" + taskId, 3600);
			// 数据下发
			asyncExecutor.execute(ThreadUtils.wrapTrace(() -> down(batchSendVO, serviceType, parkConfig)));
		});

	}

	/**
	 * 新建子任务写入数据
	 * @param parkId
	 * @param taskId
	 * @param serviceType
	 * @param batchSendVO
	 * @param list
	 * @param parkInoutdevice
	 * @param parkDevice
	 */
	private void createSubTask(Long parkId, String taskId, Integer serviceType, BatchSendVO batchSendVO,
			List<SubTaskInfo> list, ParkInoutdevice parkInoutdevice, ParkDevice parkDevice) {
		// Builds one sub-task, inserts its row, appends its id to the task's Redis list, caches
		// its details as a Redis hash and adds it to the caller's list.
		SubTaskInfo subTaskInfo = new SubTaskInfo();
		subTaskInfo.setChannelId(parkInoutdevice.getId());
		String suffixChannelName = "";
		// The suffix is added only for dual-camera devices, so the master and auxiliary cameras of
		// one channel get different names; the null checks avoid unboxing a null Integer.
		if (parkDevice != null && parkDevice.getIsDualcamera() != null && parkDevice.getIsDualcamera() == 1) {
			if (parkDevice.getIsMaster() != null && parkDevice.getIsMaster() == 1) {
				suffixChannelName = "-主相机";
			} else {
				suffixChannelName = "-辅相机";
			}
		}
		subTaskInfo.setChannelName(parkInoutdevice.getInandoutName() + suffixChannelName);
		subTaskInfo.setSn(parkDevice != null ? parkDevice.getSerialNumber() : null);

		// 每个子任务生成id并写入数据库表,并记录日志
		BatchsendTaskSub batchsendTaskSub = new BatchsendTaskSub();
		batchsendTaskSub.setTaskId(taskId);
		batchsendTaskSub.setParkId(parkId);
		batchsendTaskSub.setChannelId(subTaskInfo.getChannelId());
		batchsendTaskSub.setChannelName(subTaskInfo.getChannelName());
		batchsendTaskSub.setSn(subTaskInfo.getSn());
		batchsendTaskSub.setServiceType(serviceType);
		// The total starts at 0.
		batchsendTaskSub.setTotalNum(0);
		batchsendTaskSubDao.insert(batchsendTaskSub);
		log.info("[数据批量下发业务] 写入子任务表完成, 参数[{}]", batchsendTaskSub);
		// The id read back from the entity after insert becomes the sub-task id used in both Redis
		// keys and in the VO.
		Integer subTaskId = batchsendTaskSub.getId();

		// 缓存subTask的信息
		subTaskInfo.setSubTaskId(subTaskId);
		// 缓存此taskId的subTaskId列表
		redisUtils.lRightPush("batchdown:task:" + taskId, subTaskId);
		// 缓存子任务详情
		String subTaskKey = "batchdown:task:sub:" + subTaskId;
		// setSubTaskProgress reads these fields. status 1 marks the sub-task as open, and
		// startTime in unix seconds starts its timeout clock.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("taskId", taskId);
		hashMap.put("channelId", subTaskInfo.getChannelId());
		hashMap.put("channelName", subTaskInfo.getChannelName());
		// A missing serial number is cached as "NONE", while the database row keeps null.
		hashMap.put("sn", subTaskInfo.getSn() == null ? "NONE" : subTaskInfo.getSn());
		hashMap.put("serviceType", serviceType);
		hashMap.put("status", 1);
		hashMap.put("totalNum", 0);
		hashMap.put("successNum", 0);
		hashMap.put("failNum", 0);
		hashMap.put("startTime", DateTools.unixTimestamp());

		redisUtils.hPutAll(subTaskKey, hashMap);
		// After one hour the hash is gone and progress and repeat fall back to the database row.
		redisUtils.expire(subTaskKey, 3600);
		log.info("[数据批量下发业务] 缓存子任务详情完成, 参数[{}]", batchsendTaskSub);

		list.add(subTaskInfo);
	}

	/**
	 * Two modes: with subTaskId it reports only the listed sub-tasks; otherwise it reports all
	 * sub-tasks of the task from the Redis list, or from the database when that list has expired.
	 * isFinish is 1 only when no reported sub-task has a status other than 3.
	 */
	@Override
	public ObjectResponse<BatchSendProgressResponse> progress(
			BatchSendProgressRequest batchSendProgressRequest) {
		List<Progress> list = new ArrayList<Progress>();
		BatchSendProgressResponse batchSendProgressResponse = new BatchSendProgressResponse();
		// 查询主任务表
		BatchsendTask batchsendTask = new BatchsendTask();
		batchsendTask.setTaskId(batchSendProgressRequest.getTaskId());
		batchsendTask = batchsendTaskDao.selectOneByEntity(batchsendTask);
		if (batchsendTask != null) {
			// 从Redis查询任务状态,缓存没有查db
			String taskId = batchsendTask.getTaskId();
			String subTaskIds = batchSendProgressRequest.getSubTaskId();

			// Explicit ids such as "12,13" are looked up one by one; an id found neither in Redis
			// nor in the database adds nothing to the list.
			if (subTaskIds != null) {
				Arrays.stream(subTaskIds.split(",")).forEach(subTaskId -> {
					setSubTaskProgress(list, String.valueOf(subTaskId));
				});

				// An empty list gives count 0, so isFinish becomes 1 when none of the requested
				// ids was found.
				long count = list.stream().filter(progress -> {
					return progress.getStatus() != 3;
				}).count();
				if (count > 0) {
					batchSendProgressResponse.setIsFinish(0);
				} else {
					batchSendProgressResponse.setIsFinish(1);
				}

			} else {
				if (taskId != null) {
					// 1. taskId查询此任务的所有子任务
					List<String> objects = redisUtils.lRange(
							"batchdown:task:" + taskId, 0, -1, String.class);
					if (CollectionUtil.isNotEmpty(objects)) {
						// 2. 查询子任务cache
						objects.forEach(subTaskId -> {
							setSubTaskProgress(list, subTaskId);
						});

						// 3. 判断子任务是否都已结束
						long count = list.stream().filter(progress -> {
							return progress.getStatus() != 3;
						}).count();

						if (count > 0) {
							batchSendProgressResponse.setIsFinish(0);
						} else {
							batchSendProgressResponse.setIsFinish(1);
						}
					} else {
						// 4.redis中没有主任务数据,从数据库查询
						log.info("[任务进度查询]redis中没有主任务数据,从数据库查询[{}]", taskId);
						// When the Redis list has expired, the rows come from the database and
						// isFinish follows the main task's status rather than the sub-task
						// statuses.
						List<BatchsendTaskSub> batchsendTaskSubs = batchsendTaskSubDao
								.selectListByTaskId(taskId);
						if (CollectionUtil.isNotEmpty(batchsendTaskSubs)) {
							batchsendTaskSubs.forEach(batchsendTaskSub -> {
								Progress progress = new Progress();
								BeanUtils.copyProperties(batchsendTaskSub, progress);
								progress.setSubTaskId(String.valueOf(batchsendTaskSub.getId()));
								Integer successNum = batchsendTaskSub.getSuccessNum();
								Integer totalNum = batchsendTaskSub.getTotalNum();
								// The ratio is truncated to a whole percent, for example 7 of 9
								// gives 77.77 and so 77; nothing succeeded gives 0 without
								// dividing.
								progress.setSuccessRatio(successNum == 0 ? 0
										: (int) (successNum * 1.0 / totalNum * 100));
								list.add(progress);
							});

							// 判断是否已完成
							batchSendProgressResponse
									.setIsFinish(batchsendTask.getStatus() == 3 ? 1 : 0);
						} else {
							log.warn("[任务进度查询]根据任务ID查库未找到进度情况[{}]", taskId);
							// A task with no sub-task rows gives code 402 without touching the
							// main task.
							return ObjectResponse.failed("402");
						}
					}
				}

			}
			batchSendProgressResponse.setProgressList(list);
			// 超时处理
			Date operTime = batchsendTask.getUpdateTime() == null ? batchsendTask.getCreateTime() : batchsendTask.getUpdateTime();
			// The main task is closed once its last activity is more than TIMEOUT seconds old or
			// every reported sub-task has finished. For example, updated 650 s ago with sub-tasks
			// still open forces isFinish to 1 and stores status 3. A task already at 3 is not
			// written again.
			if (batchsendTask.getStatus() != 3 && (((System.currentTimeMillis() - operTime.getTime()) / 1000 > TIMEOUT)
					|| batchSendProgressResponse.getIsFinish() == 1)) {
				// 超时标记改成已完成所有任务状态
				batchSendProgressResponse.setIsFinish(1);
				batchsendTask.setStatus(3);
				batchsendTaskDao.updateById(batchsendTask);
				log.info("[任务进度查询]任务已经超时,更新成已完成[{}]", taskId);
			} 
		} else {
			// An unknown taskId gives code 402.
			return ObjectResponse.failed("402");
		}

		return ObjectResponse.success(batchSendProgressResponse);
	}

	/**
	 * Re-sends a single sub-task. It rebuilds the target from the current channel and from the
	 * device looked up by the stored serial number, restores or reads the Redis hash, then sends
	 * asynchronously and returns success without waiting.
	 */
	@Override
	public ObjectResponse<BatchSendRepeatResponse> repeat(BatchSendRepeatRequest batchSendRepeatRequest) {
		// A non-numeric subTaskId makes parseInt throw NumberFormatException.
		Integer subTaskId = Integer.parseInt(batchSendRepeatRequest.getSubTaskId());
		BatchsendTaskSub batchsendTaskSub = batchsendTaskSubDao.selectById(subTaskId);
		if (batchsendTaskSub == null) {
			return ObjectResponse.failed("402");
		} else {
			
			BatchSendRepeatVO batchSendRepeatVO = new BatchSendRepeatVO();
			ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(batchsendTaskSub.getParkId());
			batchSendRepeatVO.setParkCode(parkObjectResponse.getData().getParkCode());
			batchSendRepeatVO.setParkId(batchsendTaskSub.getParkId());
			batchSendRepeatVO.setTaskId(batchsendTaskSub.getTaskId());
			batchSendRepeatVO.setSubTaskId(subTaskId);
			// The previous total is carried in the VO next to the new attempt.
			batchSendRepeatVO.setOldTotalNum(batchsendTaskSub.getTotalNum());


			// 更新设备状态到最新数据
			// 查设备信息
			ObjectResponse<ParkDevice> deviceResponse = parkDeviceService
					.getDeviceBySerialNumber(batchsendTaskSub.getSn());
			// 查通道信息
			ObjectResponse<ParkInoutdevice> inoutResponse = parkService
					.getInoutDeviceById(batchsendTaskSub.getChannelId());
			// Both the device found by serial number and the channel must load, otherwise code 400
			// is returned and nothing is sent.
			if (!(ObjectResponse.isSuccess(deviceResponse)
					&& ObjectResponse.isSuccess(inoutResponse))) {
				return ObjectResponse.failed("400");
			}
			ParkInoutdevice parkInoutdevice = inoutResponse.getData();
			ParkDevice parkDevice = deviceResponse.getData();
			batchSendRepeatVO.setChannelId(parkInoutdevice.getId());
			batchSendRepeatVO.setChannelName(parkInoutdevice.getInandoutName());
			batchSendRepeatVO.setSn(parkDevice.getSerialNumber());


			String subTaskKey = "batchdown:task:sub:" + subTaskId;
			// When the hash has expired it is rebuilt from the database row with status 1 and a
			// fresh startTime, so the timeout clock in setSubTaskProgress starts again.
			if (!redisUtils.exists(subTaskKey)) {
				// 缓存未命中,从数据库更新
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("taskId", batchsendTaskSub.getTaskId());
				hashMap.put("channelId", batchsendTaskSub.getChannelId());
				hashMap.put("channelName", batchsendTaskSub.getChannelName());
				hashMap.put("sn", batchsendTaskSub.getSn());
				hashMap.put("serviceType", batchsendTaskSub.getServiceType());
				hashMap.put("status", 1);
				hashMap.put("totalNum", batchsendTaskSub.getTotalNum());
				hashMap.put("successNum", batchsendTaskSub.getSuccessNum());  // 成功数量
				hashMap.put("failNum", batchsendTaskSub.getFailNum());  // 失败数量
				hashMap.put("startTime", DateTools.unixTimestamp());
				redisUtils.hPutAll(subTaskKey, hashMap);
			} else {
				// When the hash still exists, its status and startTime stay as they are and only a
				// non-blank failIds value is copied into the VO.
				String failIds = redisUtils.hGet(subTaskKey, "failIds", String.class);
				if (StringUtils.isNotBlank(failIds)) {
					batchSendRepeatVO.setFailIds(failIds);
				}
			}
			
			
			// The main task's time is refreshed before the resend, which restarts the TIMEOUT
			// window used in action and progress.
			asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
				// 更新主任务时间
				batchsendTaskDao.updateTime(batchsendTaskSub.getTaskId(), new Date());
				Integer serviceType = batchsendTaskSub.getServiceType();
				downRepeat(batchSendRepeatVO, serviceType);
			}));
		}

		return ObjectResponse.success();
	}

	/**
	 * Each service type dispatches independently, so one type can reach more than one sender. Types
	 * 101 and 105 go to both the channel-rule and the OSS-config sender, and type 102 goes to the
	 * channel-rule sender only. Type 104 is routed per sub-task
	 * by the channel's screen source. Types with no matching branch send nothing, and their
	 * sub-tasks only end through the progress timeout.
	 */
	private void down(BatchSendVO batchSendVO, Integer serviceType, ParkConfig parkConfig) {
		if (101 == serviceType || 102 == serviceType || 105 == serviceType) {
			channelRulesService.batchSend(batchSendVO);
		}
		if (101 == serviceType || 105 == serviceType) {
			ossConfigService.batchSend(batchSendVO);
		}
		if (103 == serviceType) {
			chargeRuleService.batchSend(batchSendVO);
		}
		if (104 == serviceType) {
			// Type 104 looks up each sub-task's channel and calls the screen sender once per
			// sub-task, passing the whole VO together with that sub-task.
			for (SubTaskInfo subTaskInfo : batchSendVO.getSubTaskInfos()) {
				ObjectResponse<ParkInoutdevice> channelResp = parkService.getInoutDeviceById(subTaskInfo.getChannelId());
				ParkInoutdevice channel = channelResp.getData();
				// Comparing with Integer.valueOf(2).equals sends a null screen source to the LED
				// sender without unboxing.
				if (Integer.valueOf(2).equals(channel.getLedLcdSource())) {
					// LCD屏幕
					lcdConfigService.batchSend(batchSendVO, subTaskInfo);
				} else {
					// LED屏幕
					ledsoundConfigService.batchSend(batchSendVO, subTaskInfo);
				}
			}
		}
		if (201 == serviceType) {
			monthCardService.batchSend(batchSendVO);
		}
		if (203 == serviceType) {
			vipInfoService.batchSend(batchSendVO);
		}
		if (202 == serviceType) {
			blacklistService.batchSend(batchSendVO);
		}
	}

	private void downRepeat(BatchSendRepeatVO batchSendRepeatVO, Integer serviceType) {
		String configPrefix = "1";
		// For retries, codes starting with "1" are config types. Types 101, 102 and 105 go to the
		// channel-rule sender, and 101 and 105 also to the OSS sender. Any other code goes to the
		// data senders.
		if (String.valueOf(serviceType).startsWith(configPrefix)) {
			// Config codes starting with "1" other than 101 to 105 match no branch here, so the
			// retry sends nothing.
			if (101 == serviceType || 102 == serviceType || 105 == serviceType) {
				channelRulesService.batchSendRepeat(batchSendRepeatVO);
			}
			if (101 == serviceType || 105 == serviceType) {
				ossConfigService.batchSendRepeat(batchSendRepeatVO);
			}
			if (103 == serviceType) {
				chargeRuleService.batchSendRepeat(batchSendRepeatVO);
			}
			if (104 == serviceType) {
				// 根据通道id查通道屏幕类型
				ObjectResponse<ParkInoutdevice> objectResponse = parkService.getInoutDeviceById(batchSendRepeatVO.getChannelId());
				// When the channel cannot be loaded, the retry falls back to the LED sender; a
				// null screen source does the same.
				if (ObjectResponse.isSuccess(objectResponse)) {
					Integer ledLcdSource = objectResponse.getData().getLedLcdSource();
					if (Integer.valueOf(2).equals(ledLcdSource)) {
						// LCD屏幕
						lcdConfigService.batchSendRepeat(batchSendRepeatVO);
					} else {
						// LED屏幕
						ledsoundConfigService.batchSendRepeat(batchSendRepeatVO);
					}
				} else {
					ledsoundConfigService.batchSendRepeat(batchSendRepeatVO);
				}
			}
		} else {
			if (201 == serviceType) {
				monthCardService.batchSendRepeat(batchSendRepeatVO);
			}
			if (203 == serviceType) {
				vipInfoService.batchSendRepeat(batchSendRepeatVO);
			}
			if (202 == serviceType) {
				blacklistService.batchSendRepeat(batchSendRepeatVO);
			}
		}
	}

	/**
	 * 查询单个子任务的进度并加入列表,缓存没有则查库
	 * 
	 * @param list
	 * @param subTaskId
	 */
	private void setSubTaskProgress(List<Progress> list, String subTaskId) {
		// Adds one Progress to the list when the sub-task exists in Redis or the database; an
		// unknown id adds nothing.
		BatchSendProgressResponse batchSendProgressResponse = new BatchSendProgressResponse();
		Progress progress = new Progress();
		String subTaskKey = "batchdown:task:sub:" + subTaskId;
		// An empty map means the hash has expired or never existed, which selects the database
		// branch.
		Map<String, Object> objectMap = redisUtils.hGetAll(subTaskKey, Object.class);
		if (CollectionUtil.isNotEmpty(objectMap)) {
			progress.setSubTaskId(subTaskId);
			// The channel id is parsed from its string form, so it works whichever numeric type
			// the cache returns.
			progress.setChannelId(Long.valueOf(objectMap.get("channelId").toString()));
			progress.setChannelName((String) objectMap.get("channelName"));
			progress.setSn((String) objectMap.get("sn"));
			Integer serviceType = (Integer) objectMap.get("serviceType");
			progress.setServiceType(serviceType);
			Integer status = (Integer) objectMap.get("status");
			progress.setStatus(status);
			Integer successNum = (Integer) objectMap.get("successNum");
			Integer totalNum = (Integer) objectMap.get("totalNum");
			progress.setTotalNum(totalNum);
			// failNum is computed as total minus success rather than read from the cache, for
			// example 10 total and 7 successes give 3.
			progress.setFailNum(totalNum - successNum);
			progress.setSuccessNum(successNum);
			progress.setReason((String) objectMap.get("reason"));
			Integer startTime = (Integer) objectMap.get("startTime");

			// 子任务没结束,超时段默认时间,验证指令默认三十秒内没返回
			String configPrefix = "1";
			// Open sub-tasks time out by type: codes starting with "1" after 30 seconds, others
			// after TIMEOUT. For example, startTime 1000 and now 1031 gives 31 > 30 for a config
			// type. Redis and the database are both updated so later reads agree.
			if (status != 3) {
				if (String.valueOf(serviceType).startsWith(configPrefix)) {
					// 配置类下发超时
					if ((DateTools.unixTimestamp() - startTime) > 30) {
						progress.setStatus(3);
						progress.setReason(BatchDownMsgConstants.DEVICE_TIMEOUT);
						// A config timeout records one attempt with one failure and no success in
						// Redis and the database, whatever counts were cached.
						redisUtils.hPut(subTaskKey, "failNum", 1);
						redisUtils.hPut(subTaskKey, "status", 3);
						redisUtils.hPut(subTaskKey, "reason", BatchDownMsgConstants.DEVICE_TIMEOUT);
						BatchsendTaskSub batchsendTaskSub = new BatchsendTaskSub();
						batchsendTaskSub.setId(Integer.valueOf(subTaskId));
						batchsendTaskSub.setStatus(3);
						batchsendTaskSub.setTotalNum(1);
						batchsendTaskSub.setFailNum(1);
						batchsendTaskSub.setSuccessNum(0);
						batchsendTaskSub.setReason(BatchDownMsgConstants.DEVICE_TIMEOUT);
						batchsendTaskSubDao.updateById(batchsendTaskSub);
					}
				} else {
					// 数据下发超时
					if ((DateTools.unixTimestamp() - startTime) > TIMEOUT) {
						progress.setStatus(3);
						progress.setReason(BatchDownMsgConstants.DEVICE_TIMEOUT);
						redisUtils.hPut(subTaskKey, "status", 3);
						redisUtils.hPut(subTaskKey, "reason", BatchDownMsgConstants.DEVICE_TIMEOUT);
						finishErrorTask(totalNum, successNum, Integer.valueOf(subTaskId), BatchDownMsgConstants.DEVICE_TIMEOUT);
					}
				}
			}

			// The ratio uses the cached counts, truncated to a whole percent as in progress.
			progress.setSuccessRatio(successNum == 0 ? 0 : (int) (successNum * 1.0 / totalNum * 100));

		} else {
			// 缓存没命中查库
			BatchsendTaskSub batchsendTaskSub = batchsendTaskSubDao.selectById(subTaskId);
			// A missing row is only logged, so the caller's list can end up shorter than the ids
			// it asked for.
			if (batchsendTaskSub == null) {
				log.warn("[封装子任务进度]根据子任务ID未找到进度情况[{}]", subTaskId);
				return;
			} else {
				// Properties with matching names are copied from the row; the sub-task id is then
				// set as a string, since the row holds it as a number.
				BeanUtils.copyProperties(batchsendTaskSub, progress);
				progress.setSubTaskId(String.valueOf(batchsendTaskSub.getId()));
				Integer successNum = batchsendTaskSub.getSuccessNum();
				Integer totalNum = batchsendTaskSub.getTotalNum();
				progress.setSuccessRatio(
						successNum == 0 ? 0 : (int) (successNum * 1.0 / totalNum * 100));

			}

		}
		list.add(progress);
	}

	/**
	 * 结束任务,改状态
	 * 
	 * @param totalNum
	 * @param successNum
	 * @param subTaskId
	 */
	private void finishErrorTask(Integer totalNum, Integer successNum, Integer subTaskId, String reason) {
		// Closes one sub-task row with status 3 and a failure count of total minus success, for
		// example 10 and 4 give 6; the caller updates the matching Redis hash itself.
		BatchsendTaskSub batchsendTaskSub = new BatchsendTaskSub();
		batchsendTaskSub.setId(Integer.valueOf(subTaskId));
		batchsendTaskSub.setStatus(3);
		batchsendTaskSub.setTotalNum(totalNum);
		batchsendTaskSub.setFailNum(totalNum - successNum);
		batchsendTaskSub.setSuccessNum(successNum);
		batchsendTaskSub.setReason(reason);
		batchsendTaskSubDao.updateById(batchsendTaskSub);
	}
}
