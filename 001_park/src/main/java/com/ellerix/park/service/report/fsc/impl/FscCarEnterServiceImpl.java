/*
 * Handles a car-entry report from a long-distance reader. Repeated reads of the same plate at the
 * same lane are filtered out with a Redis lock. Otherwise the request is validated, filled in from
 * the device token and recorded, and the entry flow decides whether the barrier opens. The flow
 * result sets the open flag and the display and voice text. An entry order is created when the
 * barrier opens, or when the park is configured to add orders for denied plated cars. Each denied
 * entry is cached per park and lane and sent out asynchronously as a websocket message.
 */
package com.ellerix.park.service.report.fsc.impl;

import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.common.validator.Validator;
import com.ellerix.park.service.flow.fsc.FscEnterFlowProcessImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.report.CallService;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.park.service.report.p2c.impl.enter.CarEnterBaseHandler;
import com.ellerix.park.service.report.p2c.impl.enter.CarEnterHandler;
import com.ellerix.third.utils.RedisUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;

/**
 * 远距离入场事件
 *
 */
@RefreshScope
@Service
public class FscCarEnterServiceImpl extends CarEnterBaseHandler implements CallService<CarEnterRequest, CarEnexResponse> {

	private static final Logger log = LoggerFactory.getLogger(FscCarEnterServiceImpl.class);

	@Autowired
	private CarEnterHandler carEnterHandler;
	@Resource
	private RedisUtils redisUtils;
	@Autowired
	private ThreadPoolExecutor asyncExecutor;
	@Autowired
	private FscEnterFlowProcessImpl enterFlowProcess;

	/**
	 * The lock key joins this prefix with the lane code and the plate: lane "A1" and plate "X123"
	 * give "fsc:report:enter:A1:X123".
	 */
	private static final String REDIS_KEY_LOCK_ENTER_PREFIX = "fsc:report:enter:";

	public static final String CMD_SUFFIX = "_resp";

	/**
	 * The value is in seconds and is multiplied by 1000 for tryLock. The default of 60 gives a
	 * 60000 ms window in which the same plate at the same lane is rejected, and the class is
	 * refresh-scoped so the value can be reloaded on a config refresh.
	 */
	@Value("${fsc.msg.filterTime:60}")    // 默认以秒为单位
	private long filterTime;

	@Override
	public P2cBaseResponse<CarEnexResponse> execute(TokenDeviceVo deviceToken, P2cBaseRequest<CarEnterRequest> baseRequest) {

		CarEnterRequest enterRequest = baseRequest.getBizContent();

		String lockKey = REDIS_KEY_LOCK_ENTER_PREFIX + deviceToken.getInandoutCode() + ":" + enterRequest.getPlateNum();
		// The message id is stored as the lock value, and nothing in this method releases the
		// lock, so it lasts for the whole filter window.
		boolean lock = redisUtils.tryLock(lockKey, baseRequest.getMessageId(), filterTime * 1000);
		// A duplicate read gets a "request duplicate" code and a reply cmd with "_resp" appended,
		// and it is neither validated nor recorded.
		if (!lock) {
			P2cBaseResponse<CarEnexResponse> p2cBaseResponse = new P2cBaseResponse<>();
			p2cBaseResponse.setMessageId(baseRequest.getMessageId());
			p2cBaseResponse.setCmd(baseRequest.getCmd() + CMD_SUFFIX);
			p2cBaseResponse.setCode(CodeEnum.请求重复.getCode());
			p2cBaseResponse.setMsg("识别太快，暂不处理");
			return p2cBaseResponse;
		}

		String version = deviceToken.getVersion();
		String serialNumber = deviceToken.getDeviceNo();

		// Throws ResponseBodyException with code "400" when Validator rejects the request body.
		verifyParams(enterRequest);

		// Park and lane fields come from the device token and overwrite whatever the request
		// carried. The order number is generated before addEnterRecord, so the stored record and
		// the later steps share it.
		enterRequest.setParkId(deviceToken.getParkId());
		enterRequest.setParkCode(deviceToken.getParkCode());
		enterRequest.setInandoutCode(deviceToken.getInandoutCode());
		enterRequest.setInandoutName(deviceToken.getInandoutName());
		enterRequest.setOrderNum(CodeTools.GenerateOrderNum());

		carEnterHandler.addEnterRecord(enterRequest);

		CarEnexResponse carEnexResponse = this.execute(enterRequest, serialNumber, version);

		return P2cBaseResponse.success(baseRequest, carEnexResponse);
	}

	public CarEnexResponse execute(CarEnterRequest enterRequest, String deviceNo, String version) {

		CarEnexResponse carEnexResponse = new CarEnexResponse();

		//公共属性
		String parkCode = enterRequest.getParkCode();
		String channelCode = enterRequest.getInandoutCode();

		// The holder is passed into the flow, and its park config is read afterwards to choose how
		// a denied entry is handled.
		ReportParamHolder paramHolder = new ReportParamHolder(enterRequest.getParkId(),
			enterRequest.getParkCode(),
			enterRequest.getInandoutCode(),
			deviceNo,
			version,
			enterRequest.getPlateNum(),
			1,
			null);

		//1.判断开闸
		FlowCondition.FlowRet flowRet = enterFlowProcess.flowHandle(enterRequest, paramHolder);
		FlowCondition.ResultCode resultCode = flowRet.getResultCode();
		log.info("FlowCondition.ResultCode enter > {} {}", resultCode, enterRequest.getPlateNum());

		// A null parameter map becomes an empty one, so the get calls below always have a map to
		// read.
		Map<String, Object> param = flowRet.getPara() == null ? new HashMap<>() : flowRet.getPara();

		// Every branch builds the display and voice text with the result code, and only the allow
		// case sets the open flag to YES.
		switch (resultCode) {
			case 有牌车允许临时车进入:
				carEnexResponse.setOpenFlag(FlowCondition.YES);
				setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
				break;
			case 黑名单车:
				carEnexResponse.setOpenFlag(FlowCondition.NO);
				setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
				break;
			case 车位已满禁止入场:
				carEnexResponse.setOpenFlag(FlowCondition.NO);
				// When the lot is full, a type supplied by the flow overrides the request's type
				// before the text is built. The value is cast to Integer.
				if (param.get("type") != null) {
					enterRequest.setType((Integer) param.get("type"));
				}
				setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
				break;
			default:
				carEnexResponse.setOpenFlag(FlowCondition.NO);
				setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
				break;
		}

		//2.回复道闸开启状态并记录入场
		if (carEnexResponse.getOpenFlag().equals(FlowCondition.YES)) {//开闸，执行入场
			// An open barrier creates the entry order, and the number from normalEnter replaces
			// the one generated earlier.
			String orderNum = normalEnter(enterRequest, paramHolder, parkCode, channelCode);
			carEnexResponse.setOrderNum(orderNum);
		} else {//不开闸
			// With deniedAddOrder equal to 1, a denied car with a plate still gets an order and is
			// marked as an added order. A no-plate car gets no order.
			if (NumberUtils.toPrimitive(paramHolder.getParkConfig().getDeniedAddOrder()) == 1) {
				if (!DataCommonConstants.isNoPlate(enterRequest.getPlateNum())) {
					String orderNum = normalEnter(enterRequest, paramHolder, parkCode, channelCode);
					if (StringUtils.isNotBlank(orderNum)) {
						enterRequest.setAddedOrder(true);
						enterRequest.setOrderNum(orderNum);
					}
					carEnexResponse.setOrderNum(orderNum);
					log.info("[远距离读头-入场事件] 无权限车辆保存入场记录, 参数[{}]", enterRequest);
				}
			} else {
				//单独保存入场记录至缓存
				log.info("[远距离读头-入场事件] 单独保存入场记录至缓存, 参数[{}]", enterRequest);
				// Otherwise the reply carries the order number generated in the first execute.
				carEnexResponse.setOrderNum(enterRequest.getOrderNum());
			}
			// If the cached entrance at this lane holds the same plate, its first recognition time
			// is carried over, so repeated denied reads keep the time the car was first seen
			// before the cache is overwritten.
			CarEnterRequest cacheEntrance = cacheHandle.getEntrance(parkCode, channelCode);
			if (cacheEntrance != null && cacheEntrance.getPlateNum().equals(enterRequest.getPlateNum())) {
				enterRequest.setFirstRecTime(cacheEntrance.getFirstRecTime());
			}
			cacheHandle.setEntrance(parkCode, channelCode, enterRequest);
		}

		//3.不开闸时发送进场websocket消息
		if (carEnexResponse.getOpenFlag().equals(FlowCondition.NO)) {
			// The websocket message is sent on the executor with the trace context wrapped, so the
			// reply does not wait for it.
			asyncExecutor.execute(ThreadUtils.wrapTrace(() -> carOrderEnterService.sendWebsocketMessage(enterRequest, carEnexResponse.getOpenFlag())));
		}
		return carEnexResponse;
	}

	private void verifyParams(Object instance) {
		if (!Validator.validate(instance)) {
			throw new ResponseBodyException("400", "检验参数未通过");
		}
	}
}
