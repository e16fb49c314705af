/*
 * Keeps device state in Redis under keys that all start with getDeviceProfile(), which subclasses
 * can override. Four kinds of entry are kept: a device record per serial number, a serial number
 * per park and channel, a list of connected devices per park, and a heartbeat hash. Registration
 * writes the record and appends to the park list, and closeForClearCache removes the record, the
 * channel binding and the list entry for one serial number. getParkConnectList drops list entries
 * whose record is gone or names another park. Two polling readers wait for a reply key, checking
 * every 50 ms until a timeout.
 */
package com.ellerix.park.service.handle;

import com.alibaba.fastjson.TypeReference;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class BaseCacheHandle {

	private static final Logger log = LoggerFactory.getLogger(BaseCacheHandle.class);

	@Autowired
	private RedisUtils redisUtils;

	/**
	 * Pause in milliseconds between reads in both polling loops.
	 */
	private static final int INTERVAL = 50;

	/**
	 * redis缓存数据过期时间：1天6小时
	 */
	private static final int EXPIRE_TIME = 108000;

	public boolean closeForClearCache(String sn) {
		// The cached record supplies the park and channel, so once it has expired nothing is
		// removed, false is returned, and the binding and list entry stay.
		TokenDeviceVo tokenInfo = getDeviceInfo(sn);
		if(tokenInfo != null){
			return closeForClearCache(tokenInfo.getParkCode(),sn,tokenInfo.getInandoutCode());
		}
		return false;
	}

	public boolean closeForClearCache(String parkCode,String serialNumber,String inandoutCode) {
		//删除SN缓存
		String key1 =getSnKey(serialNumber);
		if(redisUtils.exists(key1)){
			redisUtils.remove(key1);
		}
		//删除通道SN缓存
		String key2 = getChannelSnKey(parkCode,inandoutCode);
		if(redisUtils.exists(key2)){
			redisUtils.remove(key2);
		}
		//删除车场列表缓存
		String key = getParkConnectedListKey(parkCode);
		// Besides the entry for this serial number, entries lacking a channel or device number are
		// removed too, so each close also tidies the list.
		List<ParkConnectedDeviceVo> list = redisUtils.lRange(key,0,-1,ParkConnectedDeviceVo.class);
		for(ParkConnectedDeviceVo vo : list){
			if (vo.getInandoutCode()==null || vo.getDeviceNo()==null) {
				redisUtils.lRemove(key,0,vo);
				continue;
			}
			if(vo.getDeviceNo().equals(serialNumber))
				redisUtils.lRemove(key,0,vo);
		}
		log.info("缓存清除成功，serialNumber[{}]",serialNumber);
		// This overload returns true even when no key existed to remove.
		return true;
	}

	/**
	 * sn profile
	 */
	protected String getDeviceProfile() {
		// Every key method builds on this value, so without an override all keys begin with the
		// literal text null.
		return "null";
	}

	/**
	 * sn key
	 */
	protected String getSnKey(String sn) {
		return getDeviceProfile() + ":sn:" + sn;
	}

	protected String getChannelSnKey(String parkCode,String channelCode){
		// Example: park P1 and channel C2 give the profile followed by :channel:sn:P1_C2.
		return getDeviceProfile() + ":channel:sn:"+parkCode+"_"+channelCode;
	}

	/**
	 * 车场连接列表 KEY
	 *
	 * @param parkCode
	 * @return
	 */
	protected String getParkConnectedListKey(String parkCode) {
		return getDeviceProfile() + ":park:connected:devices:" + parkCode;
	}

	/**
	 * redis写入设备信息
	 */
	public void cacheDeviceInfo(String sn, TokenDeviceVo deviceInfo) {
		String key = getSnKey(sn);
		redisUtils.set(key, deviceInfo, EXPIRE_TIME);
	}

	/**
	 * Writes exactly like cacheDeviceInfo, overwriting the record and setting its expiry again.
	 */
	public void updateDeviceInfo(String sn, TokenDeviceVo deviceInfo) {
		String key = getSnKey(sn);
		redisUtils.set(key, deviceInfo, EXPIRE_TIME);
	}

	public void expireDeviceInfo(String sn) {
		String key = getSnKey(sn);
		redisUtils.expire(key, EXPIRE_TIME);
	}

	public boolean expireChannelSn(String parkCode, String channelCode) {
		String key = getChannelSnKey(parkCode, channelCode);
		// Gives the binding a short lifetime of 180 in place of EXPIRE_TIME, so it lapses soon
		// unless setChannelSn writes it again.
		redisUtils.expire(key, 180);
		return true;
	}

	/**
	 * 根据序列号获取设备信息
	 */
	public TokenDeviceVo getDeviceInfo(String sn) {
		String key = getSnKey(sn);
		return redisUtils.get(key, TokenDeviceVo.class);
	}


	/**
	 * Polls until a non-null value is read or timeOut milliseconds pass; with timeOut 200, reads
	 * near 0, 50, 100 and 150 ms are made before null is returned.
	 */
	public <T> T getDataFromRedis(String messageId,long timeOut,Class<T> clazz){
		long aliveTime = System.currentTimeMillis();
		long endTime = aliveTime + timeOut;
		int index = 1;
		T data = null;
		while(endTime>aliveTime){
			data = redisUtils.get(messageId, clazz);
			if(data!=null){
				log.info("第{}次从redis中读取到了key：{}响应的信息：{}", index, messageId, data);
				return data;
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt is only logged, and polling goes on until the deadline.
				log.warn(String.valueOf(e.getMessage()), e);
			}
			aliveTime = System.currentTimeMillis();
			index++;
		}
		log.info("时限内未查询到key：{}响应的信息！",messageId);

		return null;
	}

	public ObjectResponse<String> getResponseFromRedis(String messageId,Long timeOut){
		// Callers pass the bare id because replies live under a RESP_MSG_ prefix; this loop tests
		// that the key exists before reading it, and a null timeOut fails on unboxing.
		messageId = "RESP_MSG_" + messageId;
		long aliveTime = System.currentTimeMillis();
		long endTime = aliveTime + timeOut;
		int index = 1;
		ObjectResponse<String> response = null;
		while(endTime>aliveTime){
			if(redisUtils.exists(messageId)){
				response = redisUtils.get(messageId,new TypeReference<ObjectResponse<String>>(){});
				log.info("第{}次从redis中读取到了key：{}响应的信息：{}", index, messageId, response);
				return response;
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				log.warn(String.valueOf(e.getMessage()), e);
			}
			aliveTime = System.currentTimeMillis();
			index++;
		}
		log.info("时限内未查询到key：{}响应的信息！",messageId);

		return null;
	}


	/**
	 * 从缓存获取通道绑定的设备序列号
	 */
	public String getSerialNumber(String parkCode, String channelCode) {
		String key = getChannelSnKey(parkCode, channelCode);
		return redisUtils.get(key, String.class);
	}

	/**
	 * 绑定通道和序列号
	 * @param parkCode
	 * @param channelCode
	 * @param newSn
	 * @return
	 */
	public boolean setChannelSn(String parkCode, String channelCode, String newSn) {
		String key = getChannelSnKey(parkCode, channelCode);
		try {
			// Redis errors are logged and turned into false, so callers must check the result.
			return redisUtils.set(key, newSn, EXPIRE_TIME);
		} catch (Exception e) {
			log.error("<缓存操作-通道相机序列号> redis写入异常，key：{}，value：{}", key, newSn);
		}
		return false;
	}

	/**
	 * 更新最后心跳时间
	 */
	public void updateLastConnTime(String deviceNo, Long now) {
		// All devices of one profile share one hash, with the device number as field and the given
		// time as value.
		redisUtils.hPut(getDeviceProfile() + ":heartbeat:time", deviceNo, now);
	}

	/**
	 * 通过设备 更新对应车场的设备注册列表
	 *
	 * @param parkCode
	 */
	public void addParkConnectList(String parkCode, ParkConnectedDeviceVo parkConnectedDeviceVo) {
		String key = getParkConnectedListKey(parkCode);
		// Entries with the same device number are removed first, so a re-registered device is
		// moved to the tail instead of being listed twice.
		List<ParkConnectedDeviceVo> list = redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
		if(list.isEmpty()) {
			list = new ArrayList<>();
		}
		Iterator<ParkConnectedDeviceVo> it = list.iterator();

		ParkConnectedDeviceVo vo;
		while(it.hasNext()){
			vo = it.next();
			// Entries with a null device number are skipped here.
			if(vo.getDeviceNo() != null && vo.getDeviceNo().equals(parkConnectedDeviceVo.getDeviceNo())){ //去除设备号相同的
				redisUtils.lRemove(key,0, vo);
				it.remove();
			}
		}
		// The local list only feeds the log count; Redis gets the new entry through the push
		// below.
		list.add(parkConnectedDeviceVo);
		log.info("[注册设备] 车场[{}]当前在线设备[{}]台，分别是[{}]", parkCode, list.size(), list);
		redisUtils.lRightPush(key, parkConnectedDeviceVo);
	}



	/**
	 * 获取当前车场所有在线设备 同步
	 */
	public List<ParkConnectedDeviceVo> getParkConnectList(String parkCode) {
		String key = getParkConnectedListKey(parkCode);
		List<ParkConnectedDeviceVo> list = redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
		Iterator<ParkConnectedDeviceVo> it = list.iterator();
		while(it.hasNext()){
			ParkConnectedDeviceVo vo = it.next();
			// An entry stays only while its record exists and names this park, so a device that
			// registered to another park is dropped from Redis and from the returned list.
			TokenDeviceVo deviceInfo = getDeviceInfo(vo.getDeviceNo());
			if (deviceInfo != null && parkCode.equals(deviceInfo.getParkCode())) {
				continue;
			}
			//如果该车场无该在线设备
			redisUtils.lRemove(key, 0, vo);
			it.remove();
			log.info("[获取最新在线列表] parkCode[{}], 移除不在线设备[{}]", parkCode, vo);
		}
		log.info("[获取最新在线列表] parkCode[{}], 设备列表[{}]", parkCode, list);
		return list;
	}
}
