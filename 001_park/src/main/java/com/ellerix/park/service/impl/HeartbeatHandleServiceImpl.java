/*
 * Runs a periodic heartbeat sweep. Each call reads the last-heartbeat times, in Unix seconds, that
 * devices, parks and charge points leave in Redis hashes, and turns them into device status
 * changes, offline and reconnect records, MQ pushes and cache cleanup. execute fixes the order of
 * the steps: full status sweeps for device types 1 and 5, then the park and charge-point checks,
 * then last-communication-time refreshes for types 8, 9 and 10, then free-space sync, and only
 * after all of these does it store the run time. That stored time bounds the next run's offline
 * window, so a heartbeat that goes stale is reported once. Large key sets are processed in slices
 * of batchSize.
 */
package com.ellerix.park.service.impl;

import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.dto.HeartbeatOfflineDto;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.service.device.HeartbeatOfflineService;
import com.ellerix.basics.service.device.impl.ParkDeviceDaoImpl;
import com.ellerix.park.service.park.impl.ParkDeviceServiceImpl;
import com.ellerix.cloudcenter.api.HeartbeatHandleService;
import com.ellerix.cloudcenter.domain.request.pnc.ChargeStatusRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.handle.FscCacheHandle;
import com.ellerix.park.service.handle.ItcCacheHandle;
import com.ellerix.park.service.handle.MorCacheHandle;
import com.ellerix.park.service.park.impl.ParkFreeSpaceServiceImpl;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The only state kept from one run to the next is the Redis key heartbeat:task:time; the fields
 * are injected collaborators.
 */
@Service
public class HeartbeatHandleServiceImpl implements HeartbeatHandleService {

    private final static Logger log = LoggerFactory.getLogger(HeartbeatHandleServiceImpl.class);

    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ItcCacheHandle itcCacheHandle;
    @Autowired
    private MorCacheHandle morCacheHandle;
    @Autowired
    private FscCacheHandle fscCacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private ParkDeviceServiceImpl parkDeviceService;
    @Autowired
    private ParkDeviceDaoImpl parkDeviceDaoImpl;
    @Autowired
    private HeartbeatOfflineService heartbeatOfflineService;
    @Autowired
    private ParkFreeSpaceServiceImpl parkFreeSpaceService;
    @Autowired
    private MqPushService mqPushService;

    /**
     * When a sweep finds this many offline devices or more, it only writes an extra monitoring
     * warning; processing does not change.
     */
    private static final int DEVICE_THRESHOLD = 100;
    /**
     * Warning threshold for parks that newly went offline in one run; like DEVICE_THRESHOLD, it
     * only affects logging.
     */
    private static final int PNC_THRESHOLD = 10;

    /**
     * Slice size for DAO lookups and batch updates; for example, 1,234 serial numbers are handled
     * as 0–500, 500–1000 and 1000–1234.
     */
    private static final int batchSize = 500;

    @Override
    public ObjectResponse execute(String param) {

        long now = DateTools.unixTimestamp();
        // Unix seconds of the previous completed run; it is null on the first run or if the key is
        // gone.
        Long lastTaskTime = redisUtils.get("heartbeat:task:time", Long.class);
        // With no earlier run on record, the window is taken to be 60 seconds wide.
        if (lastTaskTime == null) {
            lastTaskTime = now - 60;
        }

        // Width of the offline window: a heartbeat counts as newly offline when it lies in
        // (now-180-diffSeconds, now-180]. With last=940 and now=1000 that is (760, 820]; the
        // previous run covered (700, 760], so the windows meet without gaps or overlap.
        long diffSeconds = now - lastTaskTime;

        // 设备检查更新
        deviceCheckAndUpdate(1, now);
        deviceCheckAndUpdate(5, now);
        // The park and charge-point checks work only from Redis and the run window, not from the
        // device table's stored status.
        pncCheck(now, lastTaskTime, diffSeconds);

        // Types 8, 9 and 10 only get their last-communication time refreshed here; their status is
        // not recomputed in this run.
        batchUpdateDeviceTime(8);
        batchUpdateDeviceTime(9);
        batchUpdateDeviceTime(10);
        // The run time is written only after every step returns; if one throws, the old time
        // stays, and the next run's wider diffSeconds covers the skipped span.
        batchUpdateFreeSpace();
        // 更新任务时间
        redisUtils.set("heartbeat:task:time", now);
        return ObjectResponse.success();
    }

    /**
     * Window-based status sweep. It sets status 2 on serial numbers whose heartbeat just crossed
     * 180 seconds stale and clears their caches, then sets status 1 on devices heard within 60
     * seconds that the DAO returns for status 1. The key is p2c for type 1 and p2r for every other
     * type.
     */
    private void deviceCheckAndUpdate(final int deviceType,
                                      final long now,
                                      final Long lastTaskTime,
                                      final long diffSeconds) {

        final String key = deviceType == 1
            ? "p2c:heartbeat:time" : "p2r:heartbeat:time";

        final Map<String, Long> listMap = redisUtils.hGetAll(key, Long.class);
        final Set<String> sns = listMap.keySet();

        // 3分钟
        final long timeEnd = now - 180;
        // 处理离线设备
        final List<String> offlineDeviceList = sns.stream().filter(sn -> listMap.get(sn) <= timeEnd)
            .filter(sn -> listMap.get(sn) > timeEnd - diffSeconds).collect(Collectors.toList());
        // Only devices inside the window are handled, so a device that stays silent is not set
        // offline again on later runs.
        if (!offlineDeviceList.isEmpty()) {
            if (offlineDeviceList.size() >= DEVICE_THRESHOLD) {
                log.warn("[监控埋点] 上次任务[{}]到当前任务的离线设备数为[{}], 超过了阈值[{}]",
                    DateTools.getFormat(new Date(lastTaskTime * 1000)), offlineDeviceList.size(),
                    DEVICE_THRESHOLD);
            }

            parkDeviceService.batchModifyStatus(offlineDeviceList, listMap, deviceType, 2);
            offlineDeviceList.forEach(sn -> {
                if (deviceType == 1) {
                    cacheHandle.closeForClearCache(sn);
                } else if (deviceType == 5) {
                    cacheHandle.closeForRobotClearCache(sn);
                } else if (deviceType == 8) {
                    itcCacheHandle.closeForClearCache(sn);
                }else if (deviceType == 9) {
                    morCacheHandle.closeForClearCache(sn);
                }
            });
        }

        // 纠正心跳到在线状态
        final List<String> onlineDeviceList = sns.stream().filter(sn -> listMap.get(sn) >= now - 60)
            .collect(Collectors.toList());
        // 找出心跳后状态是离线的
        final List<String> failStatusOnlineList = parkDeviceDao.selectFailStatusList(onlineDeviceList, deviceType, 1);
        // onlineDeviceList already holds only devices heard within 60 seconds; only those returned
        // by the DAO query are rewritten.
        if (!failStatusOnlineList.isEmpty()) {
            log.info("[设备状态纠正] 实际在线的设备[{}]", failStatusOnlineList);
            parkDeviceService.batchModifyStatus(failStatusOnlineList, listMap, deviceType, 1);
        }
    }

    /**
     * pnc检测更新
     *
     * @param now          本次任务的时间
     * @param lastTaskTime 上次任务的时间
     * @param diffSeconds  两次任务相差的时间
     */
    private void pncCheck(long now, Long lastTaskTime, long diffSeconds) {
        // Hash of park id to last heartbeat seconds; every field must parse as a long, since both
        // paths below convert it.
        String key = "pnc:heartbeat:time";
        final Map<String, Long> listMap = redisUtils.hGetAll(key, Long.class);
        final Set<String> parkIds = listMap.keySet();

        // 3分钟
        final long timeEnd = now - 180;
        // 处理离线设备
        final List<String> offlineParkList = parkIds.stream()
            .filter(sn -> listMap.get(sn) <= timeEnd)
            .filter(sn -> listMap.get(sn) > timeEnd - diffSeconds)
            .collect(Collectors.toList());
        if (!offlineParkList.isEmpty()) {
            if (offlineParkList.size() >= PNC_THRESHOLD) {
                log.warn("[监控埋点] 上次任务[{}]到当前任务的离线设备数为[{}], 超过了阈值[{}]",
                    DateTools.getFormat(new Date(lastTaskTime * 1000)), offlineParkList.size(),
                    PNC_THRESHOLD);
            }
            // Builds one record per park with device number CENTER and the last heartbeat as
            // lastConnectionTime; the reconnect fields are filled in once the park is heard from
            // again.
            List<HeartbeatOffline> offlineList = offlineParkList.stream().map(parkId -> {
                HeartbeatOffline heartbeatOffline = new HeartbeatOffline();
                heartbeatOffline.setParkId(Long.valueOf(parkId));
                heartbeatOffline.setDeviceNo("CENTER");
                heartbeatOffline.setLastConnectionTime(listMap.get(parkId));
                return heartbeatOffline;
            }).collect(Collectors.toList());

            // The records are saved before the MQ pushes, and the pushes send these same objects.
            heartbeatOfflineService.saveBatch(offlineList);
            // 移除离线车场的协议缓存
            redisUtils.hDelete("pnc:protocol", offlineParkList.toArray(new String[0]));

            // Sends one MQ push for each park that newly went offline.
            for (HeartbeatOffline offline : offlineList) {
                mqPushService.pushPncCenterOffline(offline);
            }
        }

        // 纠正心跳到在线状态
        final List<Long> onlineDeviceList = parkIds.stream().filter(parkId -> listMap.get(parkId) >= now - 60)
            .map(Long::new).collect(Collectors.toList());
        // Parks heard within the last 60 seconds may close an open offline record, whatever window
        // they fell in before.
        if (!onlineDeviceList.isEmpty()) {
            log.info("[端网云状态更新] 实际在线的设备[{}]", onlineDeviceList);
            // Fetches the open (unfinished) offline records for the parks now heard from.
            List<HeartbeatOffline> heartbeatOfflines = heartbeatOfflineService.getNoFinishLastByParkId(onlineDeviceList);

            Iterator<HeartbeatOffline> iterator = heartbeatOfflines.iterator();
            while (iterator.hasNext()) {
                HeartbeatOffline heartbeatOffline = iterator.next();
                Long lastHeartbeatTime = listMap.get(String.valueOf(heartbeatOffline.getParkId()));
                if (lastHeartbeatTime != null) {
                    heartbeatOffline.setReconnectTime(lastHeartbeatTime);
                    // Downtime is the reconnect time minus the last connection time; for example,
                    // a last connection of 820 and a heartbeat at 1000 give an offTime of 180.
                    heartbeatOffline.setOffTime(lastHeartbeatTime - heartbeatOffline.getLastConnectionTime());
                } else {
                    // Records whose park has no heartbeat entry are dropped, so the batch update
                    // only gets records that have reconnect data.
                    iterator.remove();
                }
            }
            if (!heartbeatOfflines.isEmpty()) {
                // 批量更新数据
                heartbeatOfflineService.updateBatchById(heartbeatOfflines);
            }
        }

        // Passes the same timeEnd, so charge points are judged against the same window as parks.
        checkPncChargeHeartbeat(now, timeEnd, diffSeconds);
    }

    /**
     * pnc设备检测更新
     *
     * @param now         本次任务的时间
     * @param timeEnd     截至时间
     * @param diffSeconds 两次任务相差的时间
     */
    private void checkPncChargeHeartbeat(long now, long timeEnd, long diffSeconds) {
        if (log.isDebugEnabled()) {
            log.debug("设备离线检测|端网云计费中心检测|检测时间|{}|{}|{}", now, timeEnd, diffSeconds);
        }
        // Finds one hash per park by key pattern; the park id is the key suffix, so
        // pnc:heartbeat:charge:42 gives park 42.
        Set<String> chargeHeartbeatMapKeys = redisUtils.getStringRedisTemplate()
            .keys("pnc:heartbeat:charge:*");
        if (CollectionUtils.isEmpty(chargeHeartbeatMapKeys)) {
            return;
        }

        for (String redisKey : chargeHeartbeatMapKeys) {
            Long parkId = Long.valueOf(redisKey.substring("pnc:heartbeat:charge:".length()));

            Map<String, ChargeStatusRequest> heartbeatMap = redisUtils.hGetAll(redisKey, ChargeStatusRequest.class);
            if (MapUtils.isEmpty(heartbeatMap)) {
                continue;
            }

            // 每个车场单独收集, 避免重复保存和推送
            List<HeartbeatOffline> offlineList = new LinkedList<>();
            List<HeartbeatOffline> onlineList = new LinkedList<>();

            // Applies the same offline window to each charge point's own time; deviceNo is the
            // charge point id as text and remark is its name.
            heartbeatMap.values().stream().filter(heartbeat -> heartbeat.getTime() <= timeEnd)
                .filter(heartbeat -> heartbeat.getTime() > timeEnd - diffSeconds).map(heartbeat -> {
                    HeartbeatOfflineDto heartbeatOffline = new HeartbeatOfflineDto();
                    heartbeatOffline.setParkId(parkId);
                    heartbeatOffline.setDeviceNo(heartbeat.getId().toString());
                    heartbeatOffline.setRemark(heartbeat.getName());
                    heartbeatOffline.setLastConnectionTime(heartbeat.getTime());
                    return heartbeatOffline;
                }).forEach(offlineList::add);

            // Collects the hash field keys (charge ids) of charge points heard within 60 seconds.
            final List<String> onlineChargeIds = heartbeatMap.entrySet().stream()
                .filter(entry -> entry.getValue().getTime() >= now - 60)
                .map(Map.Entry::getKey)
                .collect(Collectors.toCollection(LinkedList::new));
            if (!onlineChargeIds.isEmpty()) {
                List<HeartbeatOffline> offlines = heartbeatOfflineService
                    .getNoFinishChargeLastByChargeId(parkId, onlineChargeIds);

                for (HeartbeatOffline offline : offlines) {
                    // Looks up the heartbeat by the record's deviceNo, which relies on the hash
                    // field key matching the id stored as deviceNo when the offline record was
                    // made.
                    Long lastHeartbeatTime = heartbeatMap.get(offline.getDeviceNo()).getTime();
                    // A record is closed with reconnect time and offTime only when the current
                    // heartbeat carries a time.
                    if (lastHeartbeatTime != null) {
                        offline.setReconnectTime(lastHeartbeatTime);
                        offline.setOffTime(lastHeartbeatTime - offline.getLastConnectionTime());
                        onlineList.add(offline);
                    }
                }
            }

            // Offline records are saved before they are pushed to MQ, one push per charge point.
            if (!offlineList.isEmpty()) {
                heartbeatOfflineService.saveBatch(offlineList);
                for (HeartbeatOffline offline : offlineList) {
                    mqPushService.pushPncChargeOffline(offline);
                }
            }
            // Writes the reconnect time and offTime of the open records found above.
            if (!onlineList.isEmpty()) {
                heartbeatOfflineService.updateBatchById(onlineList);
            }
        }
    }

    /**
     * 批量更新设备状态
     *
     * @param deviceType 设备类型
     * @param now        当前时间
     */
    private void deviceCheckAndUpdate(final int deviceType,
                                      final long now) {
        //根据设备类型获取进入在redis的key
        String key = "";
        // The key is chosen by device type; any other type leaves the key empty.
        if (deviceType == 1) {
            key = "p2c:heartbeat:time";
        } else if (deviceType == 5) {
            key = "p2r:heartbeat:time";
        } else if (deviceType == 8) {
            key = "itc:heartbeat:time";
        }else if (deviceType == 9){
            key = "mor:heartbeat:time";
        }else if (deviceType == 10){
            key = "fsc:heartbeat:time";
        }

        final Map<String, Long> listMap = redisUtils.hGetAll(key, Long.class);
        final Set<String> sns = listMap.keySet();
        // An empty or missing hash ends the sweep with nothing written.
        if (CollectionUtils.isEmpty(sns)) {
            return;
        }
        List<String> allSnList = new ArrayList<>(sns);

        // 本次检测离线数量
        int offlineCount = 0;

        // 分批处理数据
        for (int i = 0; i < allSnList.size(); i = i + batchSize) {
            int end = i + batchSize;
            if (end > allSnList.size()) {
                end = allSnList.size();
            }
            // subList is a view of allSnList, so each slice costs no copy.
            List<String> snList = allSnList.subList(i, end);

            // Only devices found in the table take part; serial numbers in Redis with no matching
            // row are ignored.
            List<ParkDevice> parkDevices = parkDeviceDao.selectListBySns(snList, deviceType);

            // 更新设备状态
            List<ParkDevice> updateDeviceList = parkDevices.stream()
                    .filter(parkDevice -> StringUtils.isNotBlank(parkDevice.getSerialNumber()))
                    .filter(parkDevice -> {
                        // A device is rewritten when the Redis time differs from the stored
                        // endUpdatetime in whole seconds. For example, a stored 1,000,000 ms (1000
                        // s) against a Redis value of 1000 is skipped.
                        Long redisTime = listMap.get(parkDevice.getSerialNumber());
                        return redisTime != null
                                && (parkDevice.getEndUpdatetime() == null
                                || parkDevice.getEndUpdatetime().getTime() / 1000 != redisTime);
                    })
                    .collect(Collectors.toList());

            // 找出实际在线的设备
            final List<ParkDevice> onlineDeviceList = parkDevices.stream()
                    .filter(parkDevice -> StringUtils.isNotBlank(parkDevice.getSerialNumber()))
                    .filter(parkDevice -> listMap.get(parkDevice.getSerialNumber()) != null)
                    .filter(parkDevice -> listMap.get(parkDevice.getSerialNumber()) >= now - 60)
                    .filter(parkDevice -> !Integer.valueOf(1).equals(parkDevice.getStatus()))
                    .collect(Collectors.toList());
            // 找出实际离线的设备
            final List<ParkDevice> offlineDeviceList = parkDevices.stream()
                    .filter(parkDevice -> StringUtils.isNotBlank(parkDevice.getSerialNumber()))
                    .filter(parkDevice -> listMap.get(parkDevice.getSerialNumber()) != null)
                    .filter(parkDevice -> now - listMap.get(parkDevice.getSerialNumber()) >= 180)
                    .filter(parkDevice -> !Integer.valueOf(2).equals(parkDevice.getStatus()))
                    .collect(Collectors.toList());

            // Devices already at status 2 are filtered out, so offlineCount counts only devices
            // that newly went offline.
            offlineCount += offlineDeviceList.size();

            updateDeviceList.forEach(device -> {
                device.setEndUpdatetime(new Date(listMap.get(device.getSerialNumber()) * 1000));
                boolean offlineCondition = now - listMap.get(device.getSerialNumber()) >= 180;
                boolean onlineCondition = listMap.get(device.getSerialNumber()) >= now - 60;
                // The offline test is checked first. A heartbeat 60 to 180 seconds old keeps its
                // status: with now=1000, a heartbeat at 930 is 70 seconds old and passes neither
                // test.
                device.setStatus(offlineCondition ? 2 : onlineCondition ? 1 : device.getStatus());
                device.setDelFlag(null);
            });

            // A device can be in both lists; both hold the same entity object, so it gets the same
            // values twice.
            offlineDeviceList.forEach(device -> {
                device.setEndUpdatetime(new Date(listMap.get(device.getSerialNumber()) * 1000));
                boolean offlineCondition = now - listMap.get(device.getSerialNumber()) >= 180;
                boolean onlineCondition = listMap.get(device.getSerialNumber()) >= now - 60;
                device.setStatus(offlineCondition ? 2 : onlineCondition ? 1 : device.getStatus());
                device.setDelFlag(null);
            });

            // Time changes and offline changes are written before the status-specific service
            // calls and cache cleanup below.
            parkDeviceDaoImpl.updateBatchById(updateDeviceList);
            parkDeviceDaoImpl.updateBatchById(offlineDeviceList);
            if (!onlineDeviceList.isEmpty()) {
                // Status changes go through the service in addition to the direct entity update,
                // with online and offline handled as separate calls.
                parkDeviceService.batchModifyStatus2(onlineDeviceList, listMap, 1);
            }
            if (!offlineDeviceList.isEmpty()) {
                parkDeviceService.batchModifyStatus2(offlineDeviceList, listMap, 2);
                offlineDeviceList.forEach(device -> {
                    // Cache cleanup follows the status change and uses a different handler for
                    // each device type.
                    if (deviceType == 1) {
                        cacheHandle.closeForClearCache(device.getSerialNumber());
                    } else if (deviceType == 5) {
                        cacheHandle.closeForRobotClearCache(device.getSerialNumber());
                    } else if (deviceType == 8) {
                        itcCacheHandle.closeForClearCache(device.getSerialNumber());
                    }else if (deviceType == 9) {
                        morCacheHandle.closeForClearCache(device.getSerialNumber());
                    }else if (deviceType == 10){
                        fscCacheHandle.closeForClearCache(device.getSerialNumber());
                    }
                });
            }
        }
        // offlineCount adds up all the slices, so the threshold check below covers the whole
        // sweep.
        log.warn("[设备心跳检测] 本次检测到新增离线设备数为[{}]", offlineCount);
        if (offlineCount >= DEVICE_THRESHOLD) {
            log.warn("[监控埋点] 本次检测到新增离线设备数为[{}], 超过了阈值[{}]",
                offlineCount, DEVICE_THRESHOLD);
        }
    }

    /**
     * 批量更新最后一次通信时间
     *
     * @param deviceType : 设备类型
     */
    private void batchUpdateDeviceTime(int deviceType) {
        // Only types 8, 9 and 10 have a key here; any other type reads the empty key.
        String key = "";
        if (deviceType == 8) {
            key = "itc:heartbeat:time";
        } else if (deviceType == 9) {
            key = "mor:heartbeat:time";
        } else if (deviceType == 10) {
            key = "fsc:heartbeat:time";
        }

        final Map<String, Long> listMap = redisUtils.hGetAll(key, Long.class);
        final Set<String> sns = listMap.keySet();
        if (CollectionUtils.isEmpty(sns)) {
            return;
        }
        List<String> allSnList = new ArrayList<>(sns);

        // 本次更新数量
        int updateCount = 0;

        // 分批处理数据
        for (int i = 0; i < allSnList.size(); i = i + batchSize) {
            int end = i + batchSize;
            if (end > allSnList.size()) {
                end = allSnList.size();
            }
            List<String> snList = allSnList.subList(i, end);

            List<ParkDevice> parkDevices = parkDeviceDao.selectListBySns(snList, deviceType);

            // 找出通信时间有变化的设备
            List<ParkDevice> updateDeviceList = parkDevices.stream()
                    .filter(parkDevice -> {
                        Long redisTime = listMap.get(parkDevice.getSerialNumber());
                        return redisTime != null
                                && (parkDevice.getEndUpdatetime() == null
                                || parkDevice.getEndUpdatetime().getTime() / 1000 != redisTime);
                    })
                    .collect(Collectors.toList());
            // Each device is replaced by a new entity that carries only the id and the new time.
            updateDeviceList = updateDeviceList.stream().map(parkDevice -> {
                ParkDevice parkDevice1 = new ParkDevice();
                parkDevice1.setId(parkDevice.getId());
                parkDevice1.setEndUpdatetime(new Date(listMap.get(parkDevice.getSerialNumber()) * 1000));
                return parkDevice1;
            }).collect(Collectors.toList());

            parkDeviceDaoImpl.updateBatchById(updateDeviceList);
            updateCount += updateDeviceList.size();
        }
        // Logs the whole serial-number set next to the number of rows changed.
        log.warn("[更新最后连接时间] total[{}], update[{}]", sns, updateCount);
    }

    /**
     * 批量更新车位数
     */
    private void batchUpdateFreeSpace() {
        // Hash of park id to the current free-space count; an empty hash skips the update.
        final Map<String, Integer> listMap = redisUtils.hGetAll("pnc:freespace", Integer.class);
        if (listMap.size() == 0) {
            return;
        }
        List<String> parkIds = new ArrayList<>(listMap.keySet());
        // 分批处理数据
        for (int i = 0; i < parkIds.size(); i = i + batchSize) {
            int end = i + batchSize;
            if (end > parkIds.size()) {
                end = parkIds.size();
            }
            List<String> parkList = parkIds.subList(i, end);
            List<ParkFreespace> freeSpaceList = parkList.stream().map(parkId -> {
                final ParkFreespace parkFreespace = new ParkFreespace();
                parkFreespace.setParkId(Long.valueOf(parkId));
                // 可用车位数 = 实时车位数 > 0 ? 实时车位数 : 0
                Integer freeSpace = Math.max(NumberUtils.toPrimitive(listMap.get(parkId)), 0);
                parkFreespace.setFreeSpace(freeSpace);
                // 实时车位数
                parkFreespace.setRealFreeSpace(NumberUtils.toPrimitive(listMap.get(parkId)));
                return parkFreespace;
            }).collect(Collectors.toList());

            // Rows are matched by park id, not by primary key, one slice at a time.
            parkFreeSpaceService.updateBatchByParkId(freeSpaceList);
        }
    }


}
