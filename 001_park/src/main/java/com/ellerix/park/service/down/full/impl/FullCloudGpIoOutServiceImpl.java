/*
 * Sends barrier lift and lower commands to parking devices over the full-cloud downlink, as a GPIO
 * output message, and handles what the devices report back. The synchronous execute paths resolve
 * the device, send the command through open, wait up to 5000 ms for a reply in Redis, retry once,
 * and raise a switch-fail alarm when both attempts fail. The topic-based execute sends with extra
 * business info, and notify later receives the outcome for that message id. On success with OPEN
 * info, notify pushes an enter or exit websocket message, updates the channel alarm and calls
 * back; with CLOSE info it saves an opening record, which then triggers a snapshot.
 */
package com.ellerix.park.service.down.full.impl;

import com.ellerix.cloudcenter.api.AlarmService;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteSwitchRequest;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.constants.LogWarnTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.component.AsyncNotifyClient;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.vo.full.GpIoOutVO;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.RemoteOperaCommon;
import com.ellerix.park.service.down.RemoteOperaService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.FullCloudDownHandle;
import com.ellerix.third.domain.entity.third.SendInfoRecord;

import javax.annotation.Resource;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("fullCloudGpioOutServiceImpl")
public class FullCloudGpIoOutServiceImpl extends RemoteOperaCommon implements RemoteOperaService, NotifyService<GpIoOutVO>, ResponseService<String> {

	private static final Logger log = LoggerFactory.getLogger(FullCloudGpIoOutServiceImpl.class);
	/**
	 * Every send in this class goes through this handler, which returns a message id or null when
	 * the send failed; it also processes device replies in dealResponse.
	 */
	@Autowired
	private FullCloudDownHandle downHandle;
	@Autowired
	private AlarmService alarmService;
	/**
	 * notify uses this to report the final result for a message id to the topic and environment
	 * stored on the send record.
	 */
	@Resource
	private AsyncNotifyClient asyncNotifyClient;
	/**
	 * Called after a close opening record is saved, to take a snapshot tied to the saved record
	 * id.
	 */
	@Resource
	private FullCloudSnapShotServiceImpl fullCloudSnapShotService;

	/**
	 * Resolves the park and the channel's device serial number before delegating. An unknown park
	 * gives 400, and a failed serial lookup gives 3003.
	 */
	@Override
	public ObjectResponse<RemoteSwitchResponse> execute(Integer switchType, String parkCode, String channelId, String plateNum) {
		ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
		if (ObjectResponse.isSuccess(parkObjectResponse)) {
			Long parkId = parkObjectResponse.getData().getId();
			String deviceNo;
			try {
				deviceNo = cacheHandle.getSerialNumber(parkCode, channelId);
			} catch (ResponseBodyException e) {
				return ObjectResponse.failed("3003");
			}
			return execute(switchType, parkId, parkCode, deviceNo, plateNum);
		}
		return ObjectResponse.failed("400");
	}

	@Override
	public ObjectResponse<RemoteSwitchResponse> execute(Integer switchType,Long parkId, String parkCode, String serialNumber, String plateNum) {
		// RandomUtils.nextInt is end-exclusive, so the id is a six-digit value from 100000 to
		// 999999; the same id is passed to both the first send and the resend.
		int sequenceId = RandomUtils.nextInt(100000, 1000000);
		String messageId = open(switchType,parkId, parkCode, serialNumber, plateNum,sequenceId, null);
		// A null id means the command never left, so this is reported as 3003, and the alarm is
		// raised only if the device info is cached.
		if (messageId == null) {
			// 开闸失败
			TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
			if (tokenInfo != null) {
				alarmService.switchFailHandler(parkCode,parkId, tokenInfo.getInandoutCode());
			}
			return ObjectResponse.failed("3003");
		}
		// Blocks for up to 5000 ms waiting for the device's reply to this message id, so the whole
		// method can take about ten seconds when both attempts time out.
		ObjectResponse<String> objectResponse = cacheHandle.getResponseFromRedis(messageId, 5000L);
		if (ObjectResponse.isSuccess(objectResponse)) {
			RemoteSwitchResponse remoteSwitchResponse = new RemoteSwitchResponse();
			remoteSwitchResponse.setResult(1);
			return ObjectResponse.success(remoteSwitchResponse);
		}
		log.info("开闸未响应，准备二次下发：{}", messageId);
		TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
		if (tokenInfo != null) {
			// Only a device with cached info is retried. When the info is missing, the method
			// falls straight through to 3002 with no resend and no alarm.
			String channelCode = tokenInfo.getInandoutCode();
			// 要开闸就是两次的下发，两次都失败，就是开闸失败。一次开闸只返回一个开闸失败的消息
			String msgId = open(switchType, parkId, parkCode, serialNumber, plateNum, sequenceId, null);
			// If the resend itself returns null, no alarm is raised and the result is still 3002.
			if (msgId != null) {
				objectResponse = cacheHandle.getResponseFromRedis(msgId, 5000L);
				log.info("msgId：{} 响应：{}", msgId, objectResponse);
				if (ObjectResponse.isSuccess(objectResponse)) {
					RemoteSwitchResponse remoteSwitchResponse = new RemoteSwitchResponse();
					remoteSwitchResponse.setResult(1);
					return ObjectResponse.success(remoteSwitchResponse);
				}
				// 开闸失败
				log.warn("[监控埋点] alarmType:[{}],keyword1:[{}]", LogWarnTypeEnum.开闸失败.name()+"-"+"纯云", "parkCode: " + parkCode + ", serialNumber: " + serialNumber + ", plateNum: " + plateNum);
				alarmService.switchFailHandler(parkCode,parkId, channelCode);
			}
		}
		return ObjectResponse.failed("3002");
	}

	/**
	 * Unlike the other execute methods, this one does not wait for the reply. It throws instead of
	 * returning when the park is unknown.
	 */
	@Override
	public ObjectResponse<Void> execute(Integer switchType, String parkCode, String serialNumber, String plateNum, String topic, RemoteSwitchRequest.ExtraInfo extraInfo) {
		ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
		if (!ObjectResponse.isSuccess(parkObjectResponse)) {
			throw new ResponseBodyException("402", "车场不存在");
		}
		Long parkId = parkObjectResponse.getData().getId();
		// 全云开闸，1为开闸 2为关闸  GpIO：1为继电器  0为IO
		GpIoOutVO gpIoOutVO = assembleGpIoOut(switchType == 1 ? 2 : 0);
		Message<GpIoOutVO> message = new Message(parkId, FullCloudDownCmdEnum.远程开关闸.getCmdType(), gpIoOutVO);
		// The extra info is stored as JSON alongside the send. notify later parses it into biz and
		// requestVO to decide how to follow up.
		String messageId = downHandle.send(parkCode, serialNumber, message,topic , JsonUtils.toString(extraInfo));
		if (messageId == null) {
			return ObjectResponse.failed("3002");
		}
		// A successful send is returned as code 12002 carrying the message id rather than as
		// success. Only a null id gives 3002.
		return ObjectResponse.failed("12002", messageId);
	}

	/**
	 * Both short overloads generate a fresh random sequence id in the same range as execute and
	 * delegate to the full open.
	 */
	@Override
	public String open(Integer switchType,Long parkId, String parkCode, String serialNumber, String plateNum) {
		return this.open(switchType,parkId, parkCode, serialNumber, plateNum, RandomUtils.nextInt(100000, 1000000), null);
	}

	@Override
	public String open(Integer switchType,Long parkId, String parkCode, String serialNumber, String plateNum, String topic) {
		return this.open(switchType,parkId, parkCode, serialNumber, plateNum, RandomUtils.nextInt(100000, 1000000), topic);
	}

	/**
	 * Sends with the topic-less send call and returns the message id, or null if the send failed.
	 */
	@Override
	public String open(Integer switchType,Long parkId, String parkCode, String serialNumber, String plateNum, Integer sequenceId, String topic) {
		// 全云开闸，1为开闸 2为关闸  GpIO：1为继电器  0为IO
		GpIoOutVO gpIoOutVO = assembleGpIoOut(switchType == 1 ? 2 : 0);
		Message<GpIoOutVO> message = new Message(parkId, FullCloudDownCmdEnum.远程开关闸.getCmdType(), gpIoOutVO);
		return downHandle.send(parkCode, serialNumber, message);
	}

	/**
	 * Reads the cached switch result for the new message id immediately, without the 5000 ms wait
	 * used by execute. A missing entry gives 3002.
	 */
	@Override
	public ObjectResponse<RemoteSwitchResponse> secondOpen(RemoteSwitchRequest remoteSwitchRequest, Long parkId, String parkCode, String serialNumber) {
		// 全云开闸，1为开闸 2为关闸  GpIO：1为继电器  0为IO
		GpIoOutVO gpIoOutVO = assembleGpIoOut(remoteSwitchRequest.getSwitchType() == 1 ? 2 : 0);
		Message<GpIoOutVO> message = new Message(parkId, FullCloudDownCmdEnum.远程开关闸.getCmdType(), gpIoOutVO);
		String messageId = downHandle.send(parkCode, serialNumber, message);
		RemoteSwitchResponse remoteSwitchResponse = cacheHandle.getRemoteSwitch(messageId);
		if (remoteSwitchResponse != null) {
			return ObjectResponse.success(remoteSwitchResponse);
		}
		return ObjectResponse.failed("3002");
	}

	/**
	 * Callers pass 2 for open (switchType 1) and 0 otherwise. For example, open gives value 2 and
	 * io 0, while any other switchType gives io 1. Every call sets value 2 with a 1000 ms delay.
	 */
	private GpIoOutVO assembleGpIoOut(Integer value) {
		GpIoOutVO gpIoOut = new GpIoOutVO();
		gpIoOut.setIo(value == 0 ? 1 : 0); // 全云:  0为继电器(有源), 1为IO(无源)   对于道闸指令 2为抬起
		gpIoOut.setDelay(1000);
		gpIoOut.setValue(2); // 开闸
		return gpIoOut;
	}

	/**
	 * Replies are always handled under the remote switch command type, whatever the device sent.
	 */
	@Override
	public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String deviceNo) {
		downHandle.dealResponse(p2cBaseResponse, parkId, FullCloudDownCmdEnum.远程开关闸.getCmdType());
	}

	/**
	 * Handles the asynchronous result of a send. The device info is looked up from the record's
	 * target serial number and is needed for both the alarm and the soft-trigger image key.
	 */
	@Override
	public void notify(String messageId, ObjectResponse<String> response, SendInfoRecord<GpIoOutVO> sendInfoRecord) {
		boolean success = ObjectResponse.isSuccess(response);
		String serialNumber = sendInfoRecord.getTarget();
		TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
		if (!success) {
			log.warn("[监控埋点] alarmType:[{}],keyword1:[{}],keyword2:[{}]",  LogWarnTypeEnum.开闸失败.name()+"-"+"纯云", "parkCode: " + sendInfoRecord.getParkCode() + ", serialNumber: " + serialNumber, response.getMsg());
			// The alarm needs both device info and an in/out type. Without them, only the warning
			// log and the failure callback happen.
			if (tokenInfo != null && tokenInfo.getInandoutType() != null) {
				alarmService.switchFailHandler(sendInfoRecord.getParkCode(),sendInfoRecord.getParkId(), tokenInfo.getInandoutCode());
			}
			asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(), ObjectResponse.failed("3002".toString()));
			return;
		}
		// 业务区分，已操作表为主，认为只有开闸记录和关闸记录两条记录
		Long executeTime = DateTools.unixTimestamp();
		// Without extra info, a success ends here without any callback.
		if (sendInfoRecord.getExtraInfo() == null) {
			// 没有匹配到业务,end
			return;
		}
		RemoteSwitchResponse remoteSwitchResponse = new RemoteSwitchResponse();
		remoteSwitchResponse.setExecuteTime(executeTime);
		remoteSwitchResponse.setResult(1);
		// Reads the image cached under the device's channel code. It is null when nothing was
		// cached.
		String image = redisUtils.get("softTrigger:image:" + tokenInfo.getInandoutCode(), String.class);
		remoteSwitchResponse.setImage(image);
		// Only OPEN and CLOSE biz values are handled; any other value ends without a callback.
		RemoteSwitchRequest.ExtraInfo extraInfo = JsonUtils.parseObject(sendInfoRecord.getExtraInfo(), RemoteSwitchRequest.ExtraInfo.class);
		// 开闸
		if (RemoteSwitchRequest.ExtraInfoEnum.OPEN.val.equals(extraInfo.getBiz())) {
			OpenBrakeRequest openBrakeRequest = JsonUtils.parseObject(JsonUtils.toString(extraInfo.getRequestVO()), OpenBrakeRequest.class);
			// recordType 1 is treated as a manual entry and gets an enter message; every other
			// value is treated as an exit.
			if (openBrakeRequest.getRecordType() == 1) {
				// 手动车辆进场
				CarEnterRequest enterRequest = new CarEnterRequest();
				enterRequest.setEnterTime(System.currentTimeMillis() / 1000);
				enterRequest.setType(3);
				enterRequest.setCarType(1);
				enterRequest.setInandoutCode(openBrakeRequest.getAisleCode());
				enterRequest.setParkCode(openBrakeRequest.getParkCode());
				enterRequest.setPlateNum(openBrakeRequest.getPlateNum());
				enterRequest.setProperty(2);
				enterRequest.setOpenFlag(1);
				enterRequest.setOrderNum(openBrakeRequest.getOrderNum());
				carOrderEnterService.sendWebsocketMessage(enterRequest, 1);
			} else {
				// 车辆出场
				CarExitRequest exitRequest = new CarExitRequest();
				exitRequest.setType(3);
				exitRequest.setCarType(1);
				exitRequest.setExitTime(System.currentTimeMillis() / 1000L);
				exitRequest.setInandoutCode(openBrakeRequest.getAisleCode());
				exitRequest.setParkCode(openBrakeRequest.getParkCode());
				exitRequest.setPlateNum(openBrakeRequest.getPlateNum());
				exitRequest.setOrderNum(openBrakeRequest.getOrderNum());
				exitRequest.setOpenFlag(1);
				carOrderExitService.sendWebsocketMessage(exitRequest, "5", FlowCondition.YES, FlowCondition.NO);
			}
			// 如果通道有告警，将告警更新为已处理
			ChannelAlarm channelAlarm = new ChannelAlarm();
			channelAlarm.setParkId(sendInfoRecord.getParkId());
			channelAlarm.setChannelCode(openBrakeRequest.getAisleCode());
			channelAlarm.setStatus(ChannelAlarm.Status.已处理.getStatus());
			// The update targets the alarm by park id and the request's aisle code, and runs for
			// both entry and exit.
			channelAlarmDao.update(channelAlarm);
			// The callback's success or 3002 follows delRemoteSwitchResponse's boolean result.
			if (delRemoteSwitchResponse(openBrakeRequest, sendInfoRecord.getParkCode(), remoteSwitchResponse, sendInfoRecord.getParkId())) {
				asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(), ObjectResponse.success());
			} else {
				asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(), ObjectResponse.failed("3002".toString()));
			}
		} else if (RemoteSwitchRequest.ExtraInfoEnum.CLOSE.val.equals(extraInfo.getBiz())) {
			// 关闸
			CloseBrakeRequest closeBrakeRequest = JsonUtils.parseObject(JsonUtils.toString(extraInfo.getRequestVO()), CloseBrakeRequest.class);
			// The park id here comes from the cached device info, not from the send record.
			addOpeningRecord(closeBrakeRequest,
					remoteSwitchResponse.getImage(),
					executeTime,
					closeBrakeRequest.getImagePath(),
					tokenInfo.getParkId());
			asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(), ObjectResponse.success());
		}
	}

	/**
	 *
	 * @param openOrCloseBrakeRequest openBrakeRequest/closeBrakeRequest
	 * @param image 软触发缓存的图片
	 * @param executeTime 执行时间
	 * @param imagePath 上传到文件系统的图片路径
	 * @param parkId 车场ID
	 */
	@Override
	protected void addOpeningRecord(Object openOrCloseBrakeRequest, String image, Long executeTime, String imagePath, Long parkId) {
		// Fields are copied by matching property names from whichever request type is passed in,
		// open or close.
		OpeningDtoRequest openingDtoRequest = new OpeningDtoRequest();
		BeanUtils.copyProperties(openOrCloseBrakeRequest, openingDtoRequest);
		// With imagePath "a.jpg" and image "b.jpg", the URL becomes "a.jpg,b.jpg". When imagePath
		// is null, only the cached image is stored.
		openingDtoRequest.setImgUrl(imagePath == null
				? image
				: imagePath + "," + image);
		openingDtoRequest.setExecuteTime(executeTime);
		// Only close requests get sourcegate 4. Open requests keep whatever was copied from the
		// request.
		if (openOrCloseBrakeRequest instanceof CloseBrakeRequest) {
			openingDtoRequest.setSourcegate(4); // 设置为软触发关闸
		}
		ObjectResponse<Integer> response = parkService.saveOpeningRecord(openingDtoRequest);
		if (ObjectResponse.isSuccess(response)) {
			// The snapshot is requested only after the record is saved, and it carries the saved
			// record id returned in response data.
			fullCloudSnapShotService.execute(parkId,
					openingDtoRequest.getParkCode(),
					openingDtoRequest.getAisleCode(),
					null,
					SoftTriggerRequest.SwitchSnap.builder().biz(SoftTriggerRequest.ExtraInfoEnum.SWITCH_SNAP.val).id(response.getData()).build());
		}
	}

	/**
	 * The request's aisle code is used as the device number for the send.
	 */
	public ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest request, Long parkId) {
		return this.handleBrakeRequest(request,parkId, request.getParkCode(), request.getAisleCode(), true);
	}

	public ObjectResponse<Void> requestCloseBrake(CloseBrakeRequest request, Long parkId) {
		return this.handleBrakeRequest(request,parkId, request.getParkCode(), request.getAisleCode(), false);
	}

	/**
	 * Sends the lift or lower command without waiting for a reply. Success means only that the
	 * message was handed off.
	 */
	public ObjectResponse<Void> handleBrakeRequest(Object brakeRequest, Long parkId, String parkCode, String deviceNo, boolean open) {
		try {
			log.info("收到：{}，信息：{}", open ? "开闸" : "关闸", brakeRequest);
			GpIoOutVO gpIoOutVO = this.assembleGpIoOut(open ? 2 : 0);
			Message<GpIoOutVO> message = new Message(parkId, FullCloudDownCmdEnum.远程开关闸.getCmdType(), gpIoOutVO);
			String messageId = downHandle.send(parkCode, deviceNo, message);
			if (messageId == null) {
				return ObjectResponse.failed("500", "纯云参数下发失败");
			}
			return ObjectResponse.success();
		} catch (Exception e) {
			// Any exception during assembly or sending is logged with the park, device and
			// request, then returned as a generic error instead of being thrown.
			log.error("闸门操作异常，车场编号[{}], 通道编号[{}], 参数[{}]", parkCode, deviceNo, brakeRequest, e);
			return ObjectResponse.failed(CodeConstantsEnum.ERROR);
		}
	}

}
