/*
 * Stores and reads the parking system's device and channel state in Redis through the injected
 * RedisUtils. Cameras and robots log in under a per-serial record with a 240 TTL, while the park's
 * connected-device list is pruned against those records. Each channel has a master serial number
 * that closing a device may hand to another device on the same channel. Entrance, exit, fee,
 * soft-trigger, plate-history, offline-record and send-device entries are written under keys built
 * from park, channel, order or task codes. The matching readers, removers and polling loops
 * rebuild the same key strings. The only state is in Redis, so every key format must stay
 * identical across the writer, reader and remover that share it.
 */
package com.ellerix.park.handle;

import com.alibaba.fastjson.TypeReference;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ChannelRecentPlateNumsVo;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.FixSizeLinkedList;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 缓存操作类
 **/
@Component
public class CacheHandle {

    private static final Logger log = LoggerFactory.getLogger(CacheHandle.class);

    /**
     * Every method goes through this helper; the class keeps no other mutable state, so all
     * coordination between calls happens through Redis keys and their TTLs.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * Milliseconds slept between reads in both polling loops. With a 4000 ms timeout that allows
     * on the order of 80 reads, fewer when each Redis call itself takes time.
     */
    private static final int INTERVAL = 50;

    /**
     * TTL for send-device lists, shared by setSendDevices and retSendDevice so that rewriting a
     * shortened list restores the same lifetime as the first write.
     */
    private static final long EXPIRE_TIME_SEND_DEVICES_ = 88860L;

    /**
     * 相机下线接口
     */
    public boolean closeForClearCache(String sn) {
        // The park and channel come from the device's login record. If that record has already
        // expired, this returns false and leaves the connected list and the channel master key
        // untouched.
        TokenDeviceVo tokenInfo = getDeviceInfo(sn);
        if (tokenInfo != null) {
            return closeForClearCache(tokenInfo.getParkCode(), sn, tokenInfo.getInandoutCode());
        }
        return false;
    }

    /**
     * 相机下线接口
     *
     * @param parkCode      停车场
     * @param serialNumber  相机序列号
     * @param inandoutCode  通道编码
     * @return 是否成功
     */
    public boolean closeForClearCache(String parkCode, String serialNumber, String inandoutCode) {
        // key1 is the park list that addParkConnectList, getParkConnectList and getConnectedList
        // also use. The login record under key5 is deleted first, so a later getParkConnectList
        // would drop this device even if the list cleanup below failed part way.
        String key1 = "p2c:park:connected:devices:" + parkCode;
        String key5 = "p2c:sn:" + serialNumber;
        redisUtils.remove(key5);

        // The channel master key is cleared only while it still names this device. A channel whose
        // master is already another camera keeps it.
        String key4 = "P2C_SERIAL_NUMBER_" + parkCode + "_" + inandoutCode;
        String cacheSerialNumber = redisUtils.get(key4, String.class);
        if (cacheSerialNumber != null && cacheSerialNumber.equals(serialNumber)) {
            redisUtils.remove(key4);
        }

        // Walks a snapshot of the Redis list and removes each matched entry both from Redis and
        // from the local copy. This keeps list.isEmpty() below in step with what is left.
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key1, 0, -1, ParkConnectedDeviceVo.class);
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            // Entries missing a channel or a device number are dropped. The first two branches
            // drop this device whatever channel it was on. For another device on the same channel,
            // the third branch makes it master with no TTL. If several do, each overwrites the key
            // and the last one in list order wins: for [A@ch1, B@ch1, C@ch1] with A closing, the
            // key ends as C.
            if (vo.getInandoutCode() != null && vo.getDeviceNo() != null) {
                if (vo.getInandoutCode().equals(inandoutCode) && vo.getDeviceNo().equals(serialNumber)) {
                    redisUtils.lRemove(key1, 0, vo);
                    iterator.remove();
                } else if (vo.getDeviceNo().equals(serialNumber)) {
                    redisUtils.lRemove(key1, 0, vo);
                    iterator.remove();
                } else if (vo.getInandoutCode().equals(inandoutCode)) {
                    log.info("设备[{}]已经下线，由该通道的另一设备接替成为主相机，新的主相机为：{}", serialNumber, vo.getDeviceNo());
                    redisUtils.set(key4, vo.getDeviceNo());
                }
            } else {
                redisUtils.lRemove(key1, 0, vo);
                iterator.remove();
            }
        }
        // The list key is deleted once nothing remains. The method returns true whatever was
        // found.
        if (list.isEmpty()) {
            redisUtils.remove(key1);
        }

        log.info("缓存清除成功，serialNumber：[{}]", serialNumber);
        return true;
    }

    /**
     * 相机登录
     *
     * @param sn     序列号
     * @param vo     关联车场信息
     */
    public void cacheDeviceInfo(String sn, TokenDeviceVo vo) {
        // cacheDeviceInfo and updateDeviceInfo write the same key with the same 240 TTL. A device
        // stays listed by getParkConnectList only while this record exists, so it must be
        // rewritten or refreshed with expireDeviceInfo before the TTL runs out.
        String key = "p2c:sn:" + sn;
        redisUtils.set(key, vo, 240L);
    }

    /**
     * 更新相机登录信息
     *
     * @param sn 相机序列号
     * @param vo 相机信息
     */
    public void updateDeviceInfo(String sn, TokenDeviceVo vo) {
        String key = "p2c:sn:" + sn;
        redisUtils.set(key, vo, 240L);
    }

    /**
     * 设置相机登录过期
     *
     * @param sn 相机序列号
     */
    public void expireDeviceInfo(String sn) {
        String key = "p2c:sn:" + sn;
        // Only the TTL is reset to 240. When the record is already gone, nothing is recreated and
        // the device stays offline.
        redisUtils.expire(key, 240L);
    }

    /**
     * 设置机器人设备登录信息
     */
    public void setRobotDeviceInfo(String sn, TokenDeviceVo vo) {
        // The robot key is the prefix joined directly to the serial number. The set, expire, get
        // and close methods for robots all build it the same way, so a change to the format must
        // be made in all of them together.
        String key = "p2r:sn" + sn;
        redisUtils.set(key, vo, 240);
    }

    /**
     * 设置机器人设备登录信息过期
     */
    public void expireRobotDeviceInfo(String sn) {
        String key = "p2r:sn" + sn;
        redisUtils.expire(key, 240L);
    }

    /**
     * 获取机器人设备登录信息
     */
    public TokenDeviceVo getRobotDeviceInfo(String sn) {
        String key = "p2r:sn" + sn;
        return redisUtils.get(key, TokenDeviceVo.class);
    }

    /**
     * 机器人设备下线
     */
    public boolean closeForRobotClearCache(String serialNumber) {
        // Unlike the camera version, this needs the robot's login record to read its park and
        // channel. It returns false when the record has expired.
        TokenDeviceVo robotTokenInfo = getRobotDeviceInfo(serialNumber);
        if (robotTokenInfo == null) {
            return false;
        }
        String parkCode = robotTokenInfo.getParkCode();
        String inandoutCode = robotTokenInfo.getInandoutCode();


        String key1 = "p2r:park:connected:devices:" + parkCode;
        String key2 = "p2r:sn" + serialNumber;
        redisUtils.remove(key2);

        // Like the camera master key, the channel robot key is removed only while it still names
        // this robot.
        String key4 = "CHANNEL_ROBOT_" + parkCode + "_" + inandoutCode;
        String cacheSerialNumber = redisUtils.get(key4, String.class);
        if (cacheSerialNumber != null && cacheSerialNumber.equals(serialNumber)) {
            redisUtils.remove(key4);
        }

        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key1, 0, -1, ParkConnectedDeviceVo.class);
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            // An entry for this robot is removed. Any other robot on the same channel is written
            // as the channel robot with no TTL, unlike the 180 used by setChannelRobot; when there
            // are several, the last one in the list wins.
            if (vo.getDeviceNo().equals(serialNumber)) {
                redisUtils.lRemove(key1, 0, vo);
                iterator.remove();
            } else if (vo.getInandoutCode().equals(inandoutCode)) {
                log.info("设备[{}]已经下线，由该通道的另一设备接替成为主相机，新的主相机为[{}]", serialNumber, vo.getDeviceNo());
                redisUtils.set(key4, vo.getDeviceNo());
            }
        }

        // An empty list key is deleted, and true is returned once cleanup finishes.
        if (list.isEmpty()) {
            redisUtils.remove(key1);
        }

        log.info("机器人缓存清除成功，serialNumber[{}]", serialNumber);
        return true;
    }


    /**
     * 缓存停车场在线集合
     *
     * @param parkCode              停车场
     * @param parkConnectedDeviceVo 相机在线对象
     */
    public void addParkConnectList(String parkCode, ParkConnectedDeviceVo parkConnectedDeviceVo) {
        // Re-registering replaces the device's old entries rather than duplicating them. Every
        // entry with the same device number is removed from Redis, then the new one is appended at
        // the tail. The local list serves only for the logged count: for [A, B] plus a new A the
        // Redis order becomes B then A and the log reports 2.
        String key = "p2c:park:connected:devices:" + parkCode;
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
        if (list.isEmpty()) {
            list = new ArrayList<>();
        }
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            if (vo.getDeviceNo() != null && vo.getDeviceNo().equals(parkConnectedDeviceVo.getDeviceNo())) {
                redisUtils.lRemove(key, 0, vo);
                iterator.remove();
            }
        }
        list.add(parkConnectedDeviceVo);
        log.info("[注册设备] 车场[{}]当前在线设备[{}]台，分别是[{}]", parkCode, list.size(), list);
        // Only the new entry is pushed. The other entries are already in Redis, and the removals
        // above have already been applied there.
        redisUtils.lRightPush(key, parkConnectedDeviceVo);
    }

    /**
     * 获取停车场在线的相机集合信息
     *
     * @param parkCode 停车场
     * @return 在线停车场相机集合
     */
    public List<ParkConnectedDeviceVo> getParkConnectList(String parkCode) {
        // Returns the park's devices after pruning, and writes the pruning back to Redis. parkCode
        // must be non-null because it is the receiver of equals.
        String key = "p2c:park:connected:devices:" + parkCode;
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        List<String> snList = new ArrayList<>();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            TokenDeviceVo deviceInfo = getDeviceInfo(vo.getDeviceNo());
            // An entry is dropped when its device number was already seen, when its login record
            // is gone, or when that record names another park. The first occurrence is kept: for
            // [A, B, A] with B's record expired, the returned list is [A]. Each entry costs one
            // extra Redis read for its login record.
            if (snList.contains(vo.getDeviceNo()) || deviceInfo == null || !parkCode.equals(deviceInfo.getParkCode())) {
                redisUtils.lRemove(key, 0, vo);
                iterator.remove();
                log.info("[获取最新在线列表] parkCode[{}], 移除不在线设备[{}]", parkCode, vo);
            } else {
                snList.add(vo.getDeviceNo());
            }
        }
        log.info("[获取最新在线列表] parkCode[{}], 设备列表[{}]", parkCode, list);
        return list;
    }

    /**
     * 缓存停车场机器人在线集合
     *
     * @param parkCode              停车场
     * @param parkConnectedDeviceVo 机器人在线对象
     */
    public void addParkRobotConnectList(String parkCode, ParkConnectedDeviceVo parkConnectedDeviceVo) {
        // Mirrors addParkConnectList on the robot list. Entries with the same device number are
        // removed before the new one is appended.
        String key1 = "p2r:park:connected:devices:" + parkCode;
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key1, 0, -1, ParkConnectedDeviceVo.class);
        if (list.isEmpty()) {
            list = new ArrayList<>();
        }
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            if (vo.getDeviceNo().equals(parkConnectedDeviceVo.getDeviceNo())) {
                redisUtils.lRemove(key1, 0, vo);
                iterator.remove();
            }
        }
        list.add(parkConnectedDeviceVo);
        log.info("[注册机器人设备] 车场[{}]当前机器人在线设备[{}]台，分别是[{}]", parkCode, list.size(), list);
        redisUtils.lRightPush(key1, parkConnectedDeviceVo);
    }

    /**
     * 获取停车场在线的机器人集合信息
     *
     * @param parkCode 停车场
     * @return 在线停车场机器人集合
     */
    public List<ParkConnectedDeviceVo> getParkRobotConnectList(String parkCode) {
        String key = "p2r:park:connected:devices:" + parkCode;
        List<ParkConnectedDeviceVo> list = redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
        Iterator<ParkConnectedDeviceVo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParkConnectedDeviceVo vo = iterator.next();
            // Robots are kept or pruned by the "p2r:sn" login record looked up through
            // getRobotDeviceInfo. No park or duplicate check is made here.
            if (getRobotDeviceInfo(vo.getDeviceNo()) == null) {
                redisUtils.lRemove(key, 0, vo);
                iterator.remove();
                log.info("[获取车场最新机器人在线列表] parkCode[{}], 移除不在线设备[{}]", parkCode, vo);
            }
        }
        log.info("[获取车场最新机器人在线列表] parkCode[{}] 在线设备列表[{}]", parkCode, list);
        return list;
    }

    /**
     * 根据设备序列号获取设备注册信息
     *
     * @param sn 设备序列号
     * @return 设备信息
     */
    public TokenDeviceVo getDeviceInfo(String sn) {
        // Returns null when the device never logged in or its 240 TTL has run out.
        // closeForClearCache and getParkConnectList rely on that null to treat the device as
        // offline.
        String key = "p2c:sn:" + sn;
        return redisUtils.get(key, TokenDeviceVo.class);
    }

    /**
     * 获取停车场设备在线列表
     *
     * @param parkCode 停车场
     * @return 在线设备列表
     */
    public List<ParkConnectedDeviceVo> getConnectedList(String parkCode) {
        // A raw read with no pruning and no writes, so the result can include devices whose login
        // has expired and repeated entries.
        String key = "p2c:park:connected:devices:" + parkCode;
        return redisUtils.lRange(key, 0, -1, ParkConnectedDeviceVo.class);
    }

    /**
     * 获取停车场通道下设备在线
     *
     * @param parkCode 停车场
     * @return 在线通道设备列表
     */
    public List<ParkConnectedDeviceVo> getConnectedList(String parkCode, String inandoutCode) {
        // Goes through the pruning getParkConnectList, so this read also rewrites the park list in
        // Redis. inandoutCode must be non-null, and entries with no channel never match.
        List<ParkConnectedDeviceVo> connectedList = getParkConnectList(parkCode);
        return connectedList.stream().filter(vo -> inandoutCode.equals(vo.getInandoutCode())).collect(Collectors.toList());
    }

    /**
     * 缓存入口通道入场唤醒数据
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @param enterRequest  唤醒数据
     * @return 是否缓存成功
     */
    public boolean setEntrance(String parkCode, String channelCode, CarEnterRequest enterRequest) {
        // Two copies are written: the channel wake-up entry lives 600 and the last-record entry
        // 7200. getEntrance reads the first, getLastRec the second, and removeEntrance deletes
        // both. If the second write throws, false is returned but the first write stays in place.
        String key = "P2C_CHANNEL_ENTRACE_" + parkCode + "_" + channelCode;
        String lastRecKey = "P2C:CHANNEL_LAST_REC:" + parkCode + "_" + channelCode;
        try {
            redisUtils.set(key, enterRequest, 600);
            redisUtils.set(lastRecKey, enterRequest, 7200);
            log.info("<通道缓存操作> 入口通道缓存保存完成，key：{}，value：{}", key, enterRequest);
            return true;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis写入错误，key：{}，value：{}", key, enterRequest);
            return false;
        }
    }

    /**
     * 缓存出口通道出场唤醒数据
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @param exitRequest  下位机出场数据
     * @param queryOrderFeeResponse  服务端返回的费用数据
     * @return 是否缓存成功
     */
    public boolean setExit(String parkCode, String channelCode, CarExitRequest exitRequest, QueryOrderFeeResponse queryOrderFeeResponse) {
        // With a fee, the fee is cached for the channel and five amount fields are copied onto the
        // caller's exitRequest before it is stored. Without one, any fee already cached for the
        // channel is deleted, so getChannelFee cannot return it for this exit.
        if (queryOrderFeeResponse != null) {
            setChannelFee(parkCode, channelCode, queryOrderFeeResponse);
            exitRequest.setTotalAmount(queryOrderFeeResponse.getTotalAmount());
            exitRequest.setPaidAmount(queryOrderFeeResponse.getPaidAmount());
            exitRequest.setDiscountAmount(queryOrderFeeResponse.getDiscountAmount());
            exitRequest.setUnpayPrice(queryOrderFeeResponse.getUnpayPrice());
            exitRequest.setLastPayTime(queryOrderFeeResponse.getPayTime());
        } else {
            removeChannelFee(parkCode, channelCode);
        }

        return setExit(parkCode, channelCode, exitRequest);
    }

    /**
     * 缓存出口通道出场唤醒数据
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @param exitRequest  下位机出场数据
     * @return 是否缓存成功
     */
    public boolean setExit(String parkCode, String channelCode, CarExitRequest exitRequest) {
        // The exit is stored by channel and, when an order number is present, also by order, both
        // with 600 + 10 = 610 as TTL. removeExit finds the order key through the entry currently
        // under the channel key. An order key written by an earlier setExit on the same channel is
        // therefore left to expire on its own.
        String key = "P2C_CHANNEL_EXIT_" + parkCode + "_" + channelCode;
        String key2 = null;
        if (exitRequest.getOrderNum() != null) {
            key2 = "P2C_CHANNEL_ORDER_EXIT_" + parkCode + "_" + exitRequest.getOrderNum();
        }
        try {
            redisUtils.set(key, exitRequest, 600 + 10);
            if (key2 != null) {
                redisUtils.set(key2, exitRequest, 600 + 10);
            }
            log.info("<通道缓存操作> 出口通道缓存保存完成, key[{}], value[{}]", key, exitRequest);
            return true;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis写入错误，key：{}，value：{}", key, exitRequest,e);
            return false;
        }
    }

    /**
     * 获取入口通道缓存
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return  CarEnterRequest
     */
    public CarEnterRequest getEntrance(String parkCode, String channelCode) {
        // Returns null both when the key is absent and when Redis throws; only the log line
        // differs.
        String key = "P2C_CHANNEL_ENTRACE_" + parkCode + "_" + channelCode;
        try {
            CarEnterRequest request = redisUtils.get(key, CarEnterRequest.class);
            if (request == null) {
                log.info("<通道缓存操作> 入口通道缓存未获取到数据，key：{}", key);
            }
            return request;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis获取错误，key：{}", key);
            return null;
        }
    }

    /**
     * 获取通道上次缓存
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return  CarEnterRequest
     */
    public CarEnterRequest getLastRec(String parkCode, String channelCode) {
        // Reads the 7200 copy written by setEntrance, which outlives the 600 entrance entry.
        String lastRecKey = "P2C:CHANNEL_LAST_REC:" + parkCode + "_" + channelCode;
        try {
            CarEnterRequest request = redisUtils.get(lastRecKey, CarEnterRequest.class);
            if (request == null) {
                log.info("<通道缓存操作> 通道上次缓存未获取到数据，key：{}", lastRecKey);
            }
            return request;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis获取错误，key：{}", lastRecKey);
            return null;
        }
    }

    /**
     * 删除入口通道缓存
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return  清除结果
     */
    public boolean removeEntrance(String parkCode, String channelCode) {
        // Returns true whether or not an entry existed. Boolean.TRUE.equals also covers a null
        // result from remove.
        String key = "P2C_CHANNEL_ENTRACE_" + parkCode + "_" + channelCode;
        String lastRecKey = "P2C:CHANNEL_LAST_REC:" + parkCode + "_" + channelCode;
        try {
            if (Boolean.TRUE.equals(redisUtils.remove(key))) {
                log.info("<通道缓存操作> 入口通道缓存清除完成|{}", key);
            } else {
                log.info("<通道缓存操作> 入口通道缓存没有异常数据|{}", key);
            }
            redisUtils.remove(lastRecKey);
            return true;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis删除错误，key：{}", key);
            return false;
        }
    }

    /**
     * 获取出口通道缓存
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return  CarExitRequest
     */
    public CarExitRequest getExit(String parkCode, String channelCode) {
        String key = "P2C_CHANNEL_EXIT_" + parkCode + "_" + channelCode;
        try {
            CarExitRequest request = redisUtils.get(key, CarExitRequest.class);
            if (request == null) {
                log.info("<通道缓存操作> 出口通道缓存未获取到数据，key：{}", key);
            }
            return request;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis获取错误，key：{}", key);
            return null;
        }
    }

    /**
     * 根据订单号获取出口通道缓存
     * @param parkCode  车场编码
     * @return  CarExitRequest
     */
    public CarExitRequest getExitByOrderNum(String parkCode, String orderNum) {
        // This key exists only when setExit was given a request with an order number.
        String key = "P2C_CHANNEL_ORDER_EXIT_" + parkCode + "_" + orderNum;
        try {
            CarExitRequest request = redisUtils.get(key, CarExitRequest.class);
            if (request == null) {
                log.info("<通道缓存操作-订单号查询> 出口通道缓存未获取到数据，key：{}", key);
            }
            return request;
        } catch (Exception e) {
            log.error("<通道缓存操作-订单号查询> redis获取错误，key：{}", key);
            return null;
        }
    }

    /**
     * 删除出口通道缓存
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return  清除结果
     */
    public boolean removeExit(String parkCode, String channelCode) {
        // The channel entry is read first because it holds the order number needed to build the
        // order key. The order key is removed before the channel key.
        String key = "P2C_CHANNEL_EXIT_" + parkCode + "_" + channelCode;
        try {
            CarExitRequest carExitRequest = redisUtils.get(key, CarExitRequest.class);
            if (carExitRequest != null) {
                log.info("[通道缓存操作] 准备清除key:{}, {}", key, carExitRequest);
                if (carExitRequest.getOrderNum() != null) {
                    String key2 = "P2C_CHANNEL_ORDER_EXIT_" + parkCode + "_" + carExitRequest.getOrderNum();
                    redisUtils.remove(key2);
                    log.info("[通道缓存操作] 出口通道订单缓存清除完成key:{}", key);
                }
                redisUtils.remove(key);
                log.info("[通道缓存操作] 出口通道缓存清除完成key:{}", key);
            }

            // The two per-channel failure markers are deleted whether or not an exit entry was
            // found; this class only deletes them and never writes them.
            String key2 = "QUERY_FEE_FAIL:" + parkCode + "_" + channelCode;
            redisUtils.remove(key2);

            String key3 = "SWITCH_FAIL:" + parkCode + "_" + channelCode;
            redisUtils.remove(key3);

            return true;
        } catch (Exception e) {
            log.error("[通道缓存操作] redis删除错误key:{}", key);
            return false;
        }
    }

    /**
     * 删除出口通道订单缓存
     *
     * @param parkCode  车场编码
     * @param orderNum 出场订单编号
     * @return  清除结果
     */
    public boolean removeExitOrder(String parkCode, String orderNum) {
        // Returns true whether the key existed or not. Only a Redis exception gives false.
        String key = "P2C_CHANNEL_ORDER_EXIT_" + parkCode + "_" + orderNum;
        try {
            if (Boolean.TRUE.equals(redisUtils.remove(key))) {
                log.info("<通道订单缓存操作> 清除完成，key：{}", key);
            }
            return true;
        } catch (Exception e) {
            log.error("<通道订单缓存操作> redis删除错误，key：{}", key);
            return false;
        }
    }

    /**
     * 缓存软触发入口、出口数据
     *
     * @param triggerNo    触发序列号
     * @param enexRequest  唤醒数据
     * @return 是否缓存成功
     */
    @Deprecated
    public boolean setSoftTrigger(String triggerNo, Object enexRequest) {
        // 缓存时间为5分钟
        String key = "P2C_SOFT_TRIGGER_" + triggerNo;
        // Kept for 5 * 60 = 300. getSoftTrigger polls this same key for up to 4000 ms.
        try {
            redisUtils.set(key, enexRequest, 5 * 60);
            log.info("<通道缓存操作> 软触发缓存保存完成，key：{}，value：{}", key, enexRequest);
            return true;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis写入错误，key：{}，value：{}", key, enexRequest);
            return false;
        }
    }

    /**
     * 设置软触发图片
     * @param triggerNo 触发序列号
     * @param imagePath 图片底图
     * @return 设置结果
     */
    public boolean setSoftImage(String triggerNo, String imagePath) {
        String key = "SOFT:IMAGE:PROFILE:" + triggerNo;
        try {
            // Same 300 lifetime as the soft-trigger data. A Redis exception is swallowed and
            // reported only as false.
            redisUtils.set(key, imagePath, 5 * 60);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取软触发图片
     * @param triggerNo 触发序列号
     * @return 图片路径
     */
    public String getSoftImage(String triggerNo) {
        String key = "SOFT:IMAGE:PROFILE:" + triggerNo;
        try {
            // Returns null when the key is absent and an empty string when the read throws.
            // StringUtils.isBlank treats both as no image.
            return redisUtils.get(key, String.class);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取软触发入口、出口数据，限时内未获取到则返回null
     *
     * @param triggerNo  触发序列号
     * @param type       入场or出场 1 入场 2 出场
     * @return 唤醒缓存信息
     */
    @Deprecated
    public Object getSoftTrigger(String triggerNo, int type) {
        // The key goes to getDataFromRedis unchanged, since that method adds no prefix. Type 1
        // reads a CarEnterRequest, and any other value reads a CarExitRequest.
        String key = "P2C_SOFT_TRIGGER_" + triggerNo;

        if (type == 1) {
            return getDataFromRedis(key, 4000, CarEnterRequest.class);
        } else {
            return getDataFromRedis(key, 4000, CarExitRequest.class);
        }
    }

    /**
     * 获取远程开闸信息
     */
    public RemoteSwitchResponse getRemoteSwitch(String messageId) {
        // Waits up to 11000 ms for the reply under "RESP_MSG_" plus messageId. A "405" code is
        // turned into result 1 stamped with the current time and no image. Otherwise a non-blank
        // data string is parsed as JSON, and blank data or a timeout gives null.
        ObjectResponse<String> response = getResponseFromRedis(messageId, 11000L);

        if (response == null) {
            return null;
        }
        if ("405".equals(response.getCode())) {
            RemoteSwitchResponse remoteSwitchResponse = new RemoteSwitchResponse();
            remoteSwitchResponse.setResult(1);
            remoteSwitchResponse.setExecuteTime(DateTools.unixTimestamp());
            remoteSwitchResponse.setImage(null);
            return remoteSwitchResponse;
        } else if (StringUtils.isNotBlank(response.getData())) {
            return JsonUtils.parseObject(response.getData(), RemoteSwitchResponse.class);
        }
        return null;
    }

    /**
     * 在限制时间内获取Redis中缓存数据
     *
     * @param messageId  消息id
     * @param timeOut    超时时间（毫秒），超时后返回null
     * @param clazz     需要获取的数据类
     * @return 返回获取到的数据
     */
    public <T> T getDataFromRedis(String messageId, long timeOut, Class<T> clazz) {
        // The first read happens at once. After each miss the loop sleeps INTERVAL and checks the
        // deadline again, so with timeOut 4000 it reads at about 0, 50, 100 ms and so on until
        // 4000 ms have passed. A timeOut of 0 or less performs no read and returns null. An
        // interrupted sleep is logged and polling continues until the deadline.
        String key = messageId;
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = currentTimeMillis + timeOut;
        // 方便查看读取了几次
        int n = 1;
        // 限制循环时间，若超过时间未获取到值，则直接结束
        while ((lastTime > currentTimeMillis)) {
            T data = redisUtils.get(key, clazz);
            if (data != null) {
                log.info("第{}次从redis中读取到了key：{}响应的信息：{}", n, key, data);
                return data;
            }
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                log.warn(String.valueOf(e.getMessage()), e);
            }
            // The clock is re-read after the sleep, so the deadline counts time spent in Redis
            // calls as well as sleeps.
            currentTimeMillis = System.currentTimeMillis();
            n++;
        }
        log.info("时限内未查询到key：{}响应的信息！", key);
        return null;
    }

    /**
     * 在限制时间内获取Redis中缓存数据
     *
     * @param messageId  消息id
     * @param timeOut    超时时间（毫秒），超时后返回null
     * @return 返回获取到的数据
     */
    public ObjectResponse<String> getResponseFromRedis(String messageId, Long timeOut) {
        // Same loop as getDataFromRedis, except the key gets the "RESP_MSG_" prefix and a
        // TypeReference keeps the String type argument of ObjectResponse. timeOut must be non-null
        // because it is unboxed in the addition.
        String key = "RESP_MSG_" + messageId;
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = currentTimeMillis + timeOut;
        // 方便查看读取了几次
        int n = 1;
        // 限制循环时间，若超过时间未获取到值，则直接结束
        while ((lastTime > currentTimeMillis)) {
            ObjectResponse<String> data = redisUtils.get(key, new TypeReference<ObjectResponse<String>>() {});
            if (data != null) {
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
     * 获取通道待连接的相机SerialNumber，未连接时抛出异常
     *
     * @param parkCode    车场编码
     * @param channelCode 通道编码
     * @return serialNumber
     */
    public String getSerialNumber(String parkCode, String channelCode) {
        // Reads the channel master key that setChannelSn writes, expireChannelSn refreshes and
        // closeForClearCache clears or reassigns. A missing value becomes a ResponseBodyException
        // with code "3003" rather than a null.
        String deviceNo = redisUtils.get("P2C_SERIAL_NUMBER_" + parkCode + "_" + channelCode, String.class);
        if (deviceNo == null) {
            throw new ResponseBodyException("3003", "相机未连接");
        }
        return deviceNo;
    }

    /**
     * 缓存相机的序列号
     *
     * @param parkCode    车场编码
     * @param channelCode 通道编码
     * @param isMaster 是否主相机
     * @return 是否缓存成功
     */
    public boolean setChannelSn(String parkCode, String channelCode, String sn, boolean isMaster) {
        // A master always overwrites the slot with a 180 TTL. A non-master only fills an empty or
        // blank slot, and does so with no TTL. For example, a slave S on an empty channel sets the
        // key to S, and a master M calling later replaces it with M for 180.
        String key = "P2C_SERIAL_NUMBER_" + parkCode + "_" + channelCode;
        try {
            if (isMaster) {
                redisUtils.set(key, sn, 180);
            } else {
                String otherDeviceNo = redisUtils.get(key, String.class);
                if (StringUtils.isBlank(otherDeviceNo)) {
                    // 通道尚无相机序列号时由副相机顶替
                    redisUtils.set(key, sn);
                }
            }
            return true;
        } catch (Exception e) {
            log.error("<缓存操作-通道相机序列号> redis写入异常，key：{}，value：{}", key, sn);
            return false;
        }
    }

    /**
     * 刷新通道相机序列号缓存的过期时间
     *
     * @param parkCode    车场编码
     * @param channelCode 通道编码
     * @return 是否成功
     */
    public boolean expireChannelSn(String parkCode, String channelCode) {
        String key = "P2C_SERIAL_NUMBER_" + parkCode + "_" + channelCode;
        // 3 * 60 = 180, the same TTL a master write uses. True is returned without checking
        // whether the key existed.
        redisUtils.expire(key, 3 * 60);
        return true;
    }

    /**
     * 缓存结算数据
     * 设置缓存时间为600S
     *
     * @param parkCode    车场编码
     * @param channelCode 通道编码
     * @param queryOrderFeeResponse 费用信息
     * @return 是否缓存成功
     */
    public boolean setChannelFee(String parkCode, String channelCode, QueryOrderFeeResponse queryOrderFeeResponse) {
        String key = "P2C_CHANNEL_FEE_" + parkCode + "_" + channelCode;
        try {
            // The fee lives 600, matching the channel exit entry. When isOffline is TRUE, an order
            // marker with value 1 is also written for 600; Boolean.TRUE.equals treats a null flag
            // as not offline.
            redisUtils.set(key, queryOrderFeeResponse, 600);
            log.info("<通道缓存操作> 费用缓存保存完成, key[{}], value[{}]", key, queryOrderFeeResponse);
            if (Boolean.TRUE.equals(queryOrderFeeResponse.getIsOffline())) {
                redisUtils.set("offline:fee:" + queryOrderFeeResponse.getOrderNum(), 1, 600);
            }

            return true;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis写入错误，key：{}，value：{}", key, queryOrderFeeResponse);
            return false;
        }
    }

    /**
     * 获取通道费用缓存数据
     *
     * @param parkCode    车场编码
     * @param channelCode 通道编码
     * @return QueryOrderFeeResponse
     */
    public QueryOrderFeeResponse getChannelFee(String parkCode, String channelCode) {
        String key = "P2C_CHANNEL_FEE_" + parkCode + "_" + channelCode;
        // Unlike the other getters here, this has no try/catch, so a Redis exception reaches the
        // caller.
        QueryOrderFeeResponse queryOrderFeeResponse = redisUtils.get(key, QueryOrderFeeResponse.class);
        if (queryOrderFeeResponse == null) {
            log.info("<通道缓存操作> 费用缓存获取为空，parkCode：{}，channelCode：{}", parkCode, channelCode);
        }
        return queryOrderFeeResponse;
    }


    /**
     * 删除通道费用缓存
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return  清除结果
     */
    public boolean removeChannelFee(String parkCode, String channelCode) {
        String key = "P2C_CHANNEL_FEE_" + parkCode + "_" + channelCode;
        try {
            // Returns true whether or not a fee was cached.
            redisUtils.remove(key);
            log.info("<通道缓存操作> 通道费用缓存清除完成，key：{}", key);
            return true;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis删除错误，key：{}", key);
            return false;
        }
    }

    /**
     * 信道出入异常记录
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @param plateNum  车牌号
     * @return 是否存储成功
     */
    @Deprecated
    public boolean setNoEnterPlate(String parkCode, String channelCode, String plateNum) {
        String key = "P2C_CHANNEL_NOENTER_" + parkCode + "_" + channelCode;
        try {
            // Kept for 10 * 60 = 600 per channel. Each call replaces the previous plate, so only
            // one plate is held at a time.
            redisUtils.set(key, plateNum, 10 * 60);
            log.info("<通道缓存操作> 当前通道无入场记录的车牌，key：{}，value：{}", key, plateNum);
            return true;
        } catch (Exception e) {
            log.error("<通道缓存操作> redis写入错误，key：{}，value：{}", key, plateNum);
            return false;
        }
    }

    /**
     * 信道出入异常记录
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return 车牌号
     */
    @Deprecated
    public String getNoEnterPlate(String parkCode, String channelCode) {
        String key = "P2C_CHANNEL_NOENTER_" + parkCode + "_" + channelCode;
        try {
            return redisUtils.get(key, String.class);
        } catch (Exception e) {
            log.error("<通道缓存操作> redis获取错误，key：{}", key);
            return null;
        }
    }

    /**
     * 通道缓存主从相机最近处理的识别车牌，最多10条
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @param channelRecentPlateNumsVo  待存储最新车牌
     * @return 是否存储成功
     */
    public boolean addMSPlateNums(String parkCode, String channelCode, ChannelRecentPlateNumsVo channelRecentPlateNumsVo) {
        // The whole list is read, appended to and written back without a lock. The capacity of 10
        // given to a new FixSizeLinkedList matches the documented limit of 10 plates. Every add
        // resets the TTL to 30 * 60 = 1800.
        String key = "MASTER_SLAVE_CHANNEL_" + parkCode + "_" + channelCode;
        try {
            FixSizeLinkedList<ChannelRecentPlateNumsVo> fixSizeLinkedList = (FixSizeLinkedList<ChannelRecentPlateNumsVo>) redisUtils.get(key, new TypeReference<FixSizeLinkedList<ChannelRecentPlateNumsVo>>() {
            });
            if (fixSizeLinkedList == null) {
                fixSizeLinkedList = new FixSizeLinkedList<>(10);
            }
            fixSizeLinkedList.add(channelRecentPlateNumsVo);
            redisUtils.set(key, fixSizeLinkedList, 30 * 60);
            log.info("<通道缓存-主从缓存操作> 保存最近处理车牌到主从缓存，key：{}，value：{}", key, fixSizeLinkedList);
            return true;
        } catch (Exception e) {
            log.error("<通道缓存-主从缓存操作> redis写入错误，key：{}", key);
            return false;
        }
    }

    /**
     * 通道获取主从相机最近处理的识别车牌
     *
     * @param parkCode  车场编码
     * @param channelCode 通道编码
     * @return 最近处理车牌列表
     */
    public FixSizeLinkedList<ChannelRecentPlateNumsVo> getMSPlateNums(String parkCode, String channelCode) {
        String key = "MASTER_SLAVE_CHANNEL_" + parkCode + "_" + channelCode;
        try {
            // Returns null both when no plates are cached and when the read throws.
            return redisUtils.get(key, new TypeReference<FixSizeLinkedList<ChannelRecentPlateNumsVo>>() {});
        } catch (Exception e) {
            log.error("<通道缓存-主从缓存操作> redis获取错误，key：{}", key, e);
            return null;
        }
    }

    /**
     * 通道保存机器人设备
     * @param parkCode 车场编码
     * @param channelCode 通道编码
     * @param serialNumber 机器人序列号
     * @return 是否保存成功
     */
    public boolean setChannelRobot(String parkCode, String channelCode, String serialNumber) {
        String key = "CHANNEL_ROBOT_" + parkCode + "_" + channelCode;
        try {
            // The result of redisUtils.set is returned as is, with a 180 TTL.
            // closeForRobotClearCache may later replace this value with no TTL.
            return redisUtils.set(key, serialNumber, 180);
        } catch (Exception e) {
            log.error("<通道缓存-保存通道机器人序列号> redis获取错误，key：{}", key, e);
            return false;
        }
    }

    /**
     * 通道获取机器人设备
     *
     * @param parkCode 车场编码
     * @param channelCode 通道编码
     * @return serialNumber
     */
    public String getChannelRobot(String parkCode, String channelCode) {
        String key = "CHANNEL_ROBOT_" + parkCode + "_" + channelCode;
        try {
            return redisUtils.get(key, String.class);
        } catch (Exception e) {
            log.error("<通道缓存-获取通道机器人序列号> redis获取错误，key：{}", key, e);
            return null;
        }
    }

    /**
     * 缓存下发设备集合
     * @param serialNumberArr 设备编号数组
     * @return 是否存储成功
     */
    public boolean setSendDevices(SendRequest sendRequest, String serialNumberArr) {
        // parkId and serviceType are required, plus at least one of taskId and recordId: && binds
        // tighter than ||, so the last test is (taskId null AND recordId null). taskId wins when
        // both are present. The value is read back by retSendDevice, which strips one serial
        // number followed by ";" per reply.
        if (sendRequest.getParkId() == null || sendRequest.getServiceType() == null || sendRequest.getTaskId() == null && sendRequest.getRecordId() == null) {
            return false;
        }
        String key;
        if (sendRequest.getTaskId() != null) {
            key = "BIZ_SEND_DEVICE_" + sendRequest.getParkId() + "_" + sendRequest.getServiceType() + "_" + sendRequest.getTaskId();
        } else {
            key = "send:device:" + sendRequest.getParkId() + ":" + sendRequest.getServiceType() + ":" + sendRequest.getRecordId();
        }
        try {
            redisUtils.set(key, serialNumberArr, EXPIRE_TIME_SEND_DEVICES_);
            log.info("<下发设备缓存> 缓存设备集合，key：{}，value：{}", key, serialNumberArr);
            return true;
        } catch (Exception e) {
            log.error("<下发设备缓存> redis写入错误，key：{}，value：{}", key, serialNumberArr);
            return false;
        }
    }

    /**
     * 下发任务获取
     * @return 下发设备列表
     */
    public String getSendDevices(SendRequest sendRequest) {
        // Builds the key with the same rules as setSendDevices. Requests missing the required ids
        // give null instead of false.
        if (sendRequest.getParkId() == null || sendRequest.getServiceType() == null || sendRequest.getTaskId() == null && sendRequest.getRecordId() == null) {
            return null;
        }
        String key = null;
        if (sendRequest.getTaskId() != null) {
            key = "BIZ_SEND_DEVICE_" + sendRequest.getParkId() + "_" + sendRequest.getServiceType() + "_" + sendRequest.getTaskId();
        } else {
            key = "send:device:" + sendRequest.getParkId() + ":" + sendRequest.getServiceType() + ":" + sendRequest.getRecordId();
        }
        try {
            return redisUtils.get(key, String.class);
        } catch (Exception e) {
            log.error("<获取下发设备> redis获取错误，key：{}", key);
            return null;
        }
    }

    /**
     * 下发设备收到响应回退
     * @param sendRequest 下发设备
     * @param serialNumber 子设备编号
     * @return 存储结果
     */
    public boolean retSendDevice(SendRequest sendRequest, String serialNumber) {
        // Returns true when all devices have replied: when the request lacks the ids, when the
        // list is gone, or when this reply empties it. Returns false while devices remain, when
        // the lock is not obtained, or on error. The lock is requested under the same key string
        // with a fresh UUID, so concurrent replies take turns rewriting the list.
        if (sendRequest.getParkId() == null || sendRequest.getServiceType() == null || sendRequest.getTaskId() == null && sendRequest.getRecordId() == null) {
            return true;
        }
        String key;
        if (sendRequest.getTaskId() != null) {
            key = "BIZ_SEND_DEVICE_" + sendRequest.getParkId() + "_" + sendRequest.getServiceType() + "_" + sendRequest.getTaskId();
        } else {
            key = "send:device:" + sendRequest.getParkId() + ":" + sendRequest.getServiceType() + ":" + sendRequest.getRecordId();
        }
        String reqId = UUIDTools.getUuid();
        try {
            if (!redisUtils.tryGetDistributedLock(key, reqId)) {
                return false;
            }
            String devices = redisUtils.get(key, String.class);
            if (devices == null) {
                return true;
            }
            // For "A;B;" and a reply from B, the result is "A;": the list is rewritten with a new
            // TTL and false is returned. A later reply from A leaves "", which deletes the key and
            // returns true.
            String newDevices = devices.replace(serialNumber + ";" ,"");
            if (newDevices.length() != 0) {
                redisUtils.set(key, newDevices, EXPIRE_TIME_SEND_DEVICES_);
                log.info("<下发设备响应成功操作> 更新设备列表，newDevices：{}", newDevices);
                return false;
            } else {
                redisUtils.remove(key);
                log.info("<下发设备响应成功操作> 所有设备都响应成功，key：{}", key);
                return true;
            }
        } catch (Exception e) {
            log.error("<下发设备响应成功操作> redis获取错误，serialNumber：{}", serialNumber);
            return false;
        } finally {
            redisUtils.releaseDistributedLock(key, reqId);
        }
    }

    /**
     * 删除通道机器人
     * @param parkCode 车场编码
     * @param channelCode 通道编码
     */
    public void removeChannelRobot(String parkCode, String channelCode) {
        String key = "CHANNEL_ROBOT_" + parkCode + "_" + channelCode;
        try {
            // Exceptions are logged and swallowed, and there is no return value to tell the caller
            // whether removal happened.
            redisUtils.remove(key);
        } catch (Exception e) {
            log.error("<通道缓存-删除通道机器人序列号> redis获取错误，key：{}", key, e);
        }
    }

    /**
     * 脱机进场记录缓存
     * @param parkCode 车场编号
     * @param plateNum 车牌号码
     */
    public void cacheEnterRecords(String parkCode, String plateNum, CarEnterRequest carEnterRequest) {
        String key = "enter:records:" + parkCode + "_" + plateNum;
        try {
            // Appends to one list per park and plate, then resets its TTL to 10 * 60 = 600, so the
            // list lives ten minutes past its latest record. getEnterRecords reads it and
            // removeEnterRecord deletes entries from it.
            redisUtils.lRightPush(key, carEnterRequest);
            redisUtils.expire(key, 10 * 60);
        } catch (Exception e) {
            log.error("[脱机记录缓存] redis获取错误，key：{}", key, e);
        }
    }

    /**
     * 脱机出场记录缓存
     * @param parkCode 车场编号
     * @param plateNum 车牌号码
     */
    public void cacheExitRecords(String parkCode, String plateNum, CarExitRequest carExitRequest) {
        String key = "exit:records:" + parkCode + "_" + plateNum;
        try {
            // Same scheme as cacheEnterRecords, under the exit prefix.
            redisUtils.lRightPush(key, carExitRequest);
            redisUtils.expire(key, 10 * 60);
        } catch (Exception e) {
            log.error("[脱机记录缓存] redis获取错误，key：{}", key, e);
        }
    }

    /**
     * 脱机进场记录获取
     * @param parkCode 车场编号
     * @param plateNum 车牌号码
     */
    public List<CarEnterRequest> getEnterRecords(String parkCode, String plateNum) {
        String key = "enter:records:" + parkCode + "_" + plateNum;
        try {
            // Returns null only when Redis throws; whatever lRange gives for a missing key is
            // passed back unchanged.
            return redisUtils.lRange(key, 0, -1, CarEnterRequest.class);
        } catch (Exception e) {
            log.error("[脱机记录缓存] redis获取错误，key：{}", key, e);
            return null;
        }
    }

    /**
     * 脱机出场记录获取
     * @param parkCode 车场编号
     * @param plateNum 车牌号码
     */
    public List<CarExitRequest> getExitRecords(String parkCode, String plateNum) {
        String key = "exit:records:" + parkCode + "_" + plateNum;
        try {
            return redisUtils.lRange(key, 0, -1, CarExitRequest.class);
        } catch (Exception e) {
            log.error("[脱机记录缓存] redis获取错误，key：{}", key, e);
            return null;
        }
    }

    /**
     * 脱机进场记录移除
     * @param parkCode 车场编号
     * @param plateNum 车牌号码
     * @param obj 移除对象
     */
    public void removeEnterRecord(String parkCode, String plateNum, CarEnterRequest obj) {
        String key = "enter:records:" + parkCode + "_" + plateNum;
        try {
            // Removes stored entries matching obj from the plate's list and leaves the list's TTL
            // as it was.
            redisUtils.lRemove(key, 0, obj);
        } catch (Exception e) {
            log.error("[脱机记录缓存] redis移除错误，key：{}", key, e);
        }
    }

    /**
     * 脱机出场记录移除
     * @param parkCode 车场编号
     * @param plateNum 车牌号码
     * @param obj 移除对象
     */
    public void removeExitRecord(String parkCode, String plateNum, CarExitRequest obj) {
        String key = "exit:records:" + parkCode + "_" + plateNum;
        try {
            // Same as removeEnterRecord, on the exit list.
            redisUtils.lRemove(key, 0, obj);
        } catch (Exception e) {
            log.error("[脱机记录缓存] redis移除错误，key：{}", key, e);
        }
    }

    /**
     * 判断是否有抓拍图片接口权限（距上次记录超过6小时才有权限）
     * @param sn 序列号
     * @return 结果
     */
    public boolean judgeTakePicturePrivilege(String sn) {
        String key = "p2c:no:takepicture:func";
        try {
            // The hash field for sn holds a time in the same seconds unit as
            // DateTools.unixTimestamp. No entry, or a gap over 6 * 3600 = 21600, grants
            // permission: a time of 1000 gives true at 22601 and false at 22600. This method only
            // reads the hash and never records a new time.
            Long lastTime = redisUtils.hGet(key, sn, Long.class);
            if (lastTime == null || DateTools.unixTimestamp() - lastTime > 6 * 3600) {
                return true;
            }
        } catch (Exception e) {
            log.error("[抓拍图片接口权限] redis错误，key：{}", key, e);
        }
        // Reached when the last time is within 21600, and also when Redis throws, so an error
        // denies permission.
        return false;
    }
}
