/*
 * Keeps camera session state in Redis. Device info is stored per serial under "itc:sn:",
 * channel-to-serial bindings under "itc:channel:sn:<parkCode>_<channel>", each park's connected
 * devices in a list, and heartbeat times in a hash. Registration methods write these keys, and
 * closeForClearCache removes them when a device leaves. getParkConnectList prunes list entries
 * whose device info is gone or belongs to another park. Two polling methods re-read Redis every
 * INTERVAL milliseconds until a reply value appears or the timeout passes.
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
import org.springframework.stereotype.Component;

/**
 * 缓存类
 *
 */
@Component
public class ItcCacheHandle {
    private static final Logger log = LoggerFactory.getLogger(ItcCacheHandle.class);

    @Autowired
    private RedisUtils redisUtils;

    // 轮询间隔
    private static final int INTERVAL = 50;
    // 设备会话有效期
    private static final int EXPIRE_TIME = 30 * 60 * 60;

    /**
     * 离开清除缓存
     */
    public boolean closeForClearCache(String sn) {
        // The park code and channel are taken from the cached device info. An unknown serial
        // returns false and leaves every key untouched.
        TokenDeviceVo tokenInfo = getDeviceInfo(sn);
        if (null != tokenInfo) {
            return closeForClearCache(tokenInfo.getParkCode(), sn, tokenInfo.getInandoutCode());
        }
        return false;
    }

    /**
     * 离开清除缓存
     *
     * @param parkCode
     * @param serialNumber
     * @param inandoutCode
     * @return
     */
    public boolean closeForClearCache(String parkCode, String serialNumber, String inandoutCode) {
        String key = "itc:sn:" + serialNumber;
        if (redisUtils.exists(key)) {
            redisUtils.remove(key);
        }
        String key1 = "itc:channel:sn:" + parkCode + "_" + inandoutCode;
        if (redisUtils.exists(key1)) {
            redisUtils.remove(key1);
        }
        String key2 = "itc:park:connected:devices:" + parkCode;
        // Removes every list entry for this serial, and also any entry missing its channel or
        // device number. Count 0 in LREM removes all equal occurrences. This branch always returns
        // true.
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key2, 0, -1, ParkConnectedDeviceVo.class);
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            if (vo.getInandoutCode() == null || vo.getDeviceNo() == null) {
                redisUtils.lRemove(key2, 0L, vo);
            } else if (vo.getDeviceNo().equals(serialNumber)) {
                redisUtils.lRemove(key2, 0L, vo);
            }
        }
        log.info("缓存清除成功，serialNumber[{}]", serialNumber);
        return true;
    }

    /**
     * 缓存设备信息
     *
     * @param sn
     * @param vo
     */
    public void cacheDeviceInfo(String sn, TokenDeviceVo vo) {
        String key = "itc:sn:" + sn;
        redisUtils.set(key, vo, EXPIRE_TIME);
    }

    /**
     * 更新设备信息
     *
     * @param sn
     * @param vo
     */
    public void updateDeviceInfo(String sn, TokenDeviceVo vo) {
        String key = "itc:sn:" + sn;
        redisUtils.set(key, vo, EXPIRE_TIME);
    }

    /*刷新redis缓存的TokenDevice有效期*/
    public void expireDeviceInfo(String sn) {
        String key = "itc:sn:" + sn;
        // Resets the lifetime of the device entry without rewriting its value.
        redisUtils.expire(key, EXPIRE_TIME);
    }

    /**
     * 获取设备信息
     *
     * @param sn
     * @return
     */
    public TokenDeviceVo getDeviceInfo(String sn) {
        String key = "itc:sn:" + sn;
        return redisUtils.get(key, TokenDeviceVo.class);
    }

    /**
     * 轮训获取服务推送redis value
     *
     * @param messageId
     * @param timeOut   超时时间
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> T getDataFromRedis(String messageId, long timeOut, Class<T> clazz) {
        // messageId is used as the whole key, with no "RESP_MSG_" prefix. The timeout is in
        // milliseconds measured against currentTimeMillis. A timeout of 200 allows about four
        // reads, while zero or a negative value allows none and returns null. An interrupt is
        // logged and polling goes on.
        T t = null;
        // redis key
        String key = messageId;
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = currentTimeMillis + timeOut;
        int n = 1;
        while (lastTime > currentTimeMillis) {
            t = redisUtils.get(key, clazz);
            if (t != null) {
                log.info("第{}次从redis中读取到了key：{}响应的信息：{}", n, key, t);
                break;
            }
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                log.warn(String.valueOf(e.getMessage()), e);
            }
            currentTimeMillis = System.currentTimeMillis();
            n++;
        }
        if (t == null) {
            log.info("时限内未查询到key：{}响应的信息！", key);
        }
        return t;
    }

    /**
     * 从redis中获取下发指令请求的响应内容
     *
     * @param messageId
     * @param timeOut
     * @return
     */
    public ObjectResponse<String> getResponseFromRedis(String messageId, Long timeOut) {
        // redis key
        String key = "RESP_MSG_" + messageId;
        // Polls the key format that FullCloudDownHandle.dealResponse writes for synchronous
        // commands. It checks exists before get, and returns null once the timeout passes without
        // the key appearing.
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = currentTimeMillis + timeOut;
        int n = 1;
        while (lastTime > currentTimeMillis) {
            if (redisUtils.exists(key)) {
                ObjectResponse<String> data = redisUtils.get(key, new
                        TypeReference<ObjectResponse<String>>() {
                        });
                log.info("第{}次从redis中读取到了key：{}响应的信息：{}", n, key, data);
                return data;
            }
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                log.warn(String.valueOf(e.getMessage()), e);
            }
            currentTimeMillis = System.currentTimeMillis();
            n++;
        }
        log.info("时限内未查询到key：{}响应的信息！", key);
        return null;
    }

    /**
     * 通道与序列号绑定redis key
     *
     * @param parkCode
     * @param channelCode
     * @return
     */
    public String getSerialNumber(String parkCode, String channelCode) {
        String key = "itc:channel:sn:" + parkCode + "_" + channelCode;
        // Returns null when no binding is cached for this park and channel.
        return redisUtils.get(key, String.class);
    }

    /**
     * 设置通道与序列号绑定redis key
     *
     * @param parkCode
     * @param channelCode
     * @return
     */
    public boolean setChannelSn(String parkCode, String channelCode, String sn) {
        String key = "itc:channel:sn:" + parkCode + "_" + channelCode;
        // A Redis failure is logged and reported as false, not thrown.
        try {
            return redisUtils.set(key, sn, EXPIRE_TIME);
        } catch (Exception e) {
            log.error("<缓存操作-通道相机序列号> redis写入异常，key：{}，value：{}", key, sn);
            return false;
        }
    }

    /**
     * 设备立柱标识
     *
     * @param parkCode
     * @param channelCode
     * @return
     */
    @Deprecated
    public boolean expireChannelSn(String parkCode, String channelCode) {
        String key = "itc:channel:sn:" + parkCode + "_" + channelCode;
        log.info("[通道立柱标识] key[{}], expire[{}]", key, EXPIRE_TIME);
        // Resets the binding's lifetime to 25*60*60 = 90000 and always returns true.
        redisUtils.expire(key, 25 * 60 * 60);
        return true;
    }

    /**
     * 更新相机最后心跳时间
     *
     * @param sn
     * @param connTime
     */
    public void updateLastConnTime(String sn, Long connTime) {
        // Heartbeat times share one hash, with one field per serial.
        redisUtils.hPut("itc:heartbeat:time", sn, connTime);
    }

    /**
     * 设备上线
     *
     * @param parkCode
     * @param parkConnectedDeviceVo
     */
    public void addParkConnectList(String parkCode, ParkConnectedDeviceVo parkConnectedDeviceVo) {
        String key = "itc:park:connected:devices:" + parkCode;
        // Existing entries with the same device number are removed from Redis and from the local
        // copy before the new entry is appended on the right. Re-registering a device therefore
        // leaves one entry for it. The local list only feeds the log count.
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
        if (list.isEmpty()) {
            list = new ArrayList<>();
        }
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            if (vo.getDeviceNo() != null && vo.getDeviceNo().equals(parkConnectedDeviceVo.getDeviceNo())) {
                redisUtils.lRemove(key, 0L, vo);
                iterator.remove();
            }
        }
        list.add(parkConnectedDeviceVo);
        log.info("[注册设备] 车场[{}]当前在线设备[{}]台，分别是[{}]", parkCode, list.size(), list);
        redisUtils.lRightPush(key, parkConnectedDeviceVo);
    }

    /**
     * 获取最新的设备列表
     *
     * @param parkCode
     * @return
     */
    public List<ParkConnectedDeviceVo> getParkConnectList(String parkCode) {
        String key = "itc:park:connected:devices:" + parkCode;
        // Each entry whose device info has expired, or now names another park, is removed from
        // Redis and from the returned list. Callers therefore get only devices with live sessions
        // in this park.
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            TokenDeviceVo deviceInfo = getDeviceInfo(vo.getDeviceNo());
            if (deviceInfo == null || !parkCode.equals(deviceInfo.getParkCode())) {
                redisUtils.lRemove(key, 0L, vo);
                iterator.remove();
                log.info("[获取最新在线列表] parkCode[{}], 移除不在线设备[{}]", parkCode, vo);
            }
        }
        log.info("[获取最新在线列表] parkCode[{}], 设备列表[{}]", parkCode, list);
        return list;
    }
}
