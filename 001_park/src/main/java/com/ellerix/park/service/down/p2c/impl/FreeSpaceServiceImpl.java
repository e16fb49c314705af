/*
 * Pushes free-space counts from the server down to a park's cameras and intercom posts, and
 * switches whether temporary cars may enter when a region fills up. send2Park takes one of two
 * paths: a park whose interior flag is 0 gets one park-wide count on its master channel, and any
 * other park gets one count per channel, picked by that channel's LED or LCD display config.
 * send2Region does the per-channel push only for the channels of one region. Before or while
 * pushing counts, both methods check a region's five full-forbid flags and use a Redis key per
 * region or per channel to send an entry rule only when the full state changes. Camera replies to
 * the free-space command are passed on to P2cDownHandle.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.api.park.ParkFreeSpaceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.p2c.FreeSpaceRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.park.domain.entity.lcd.LcdConfig;
import com.ellerix.park.domain.entity.led.LedConfig;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.FreeSpaceSyncService;
import com.ellerix.park.service.down.itc.impl.ItcFreeSpaceServiceImpl;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.ItcCacheHandle;
import com.ellerix.park.service.handle.P2cDownHandle;
import com.ellerix.third.utils.RedisUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 空车位下发实现类
 *
 */
@Service("p2cFreeSpaceServiceImpl")
public class FreeSpaceServiceImpl extends AbstractService implements FreeSpaceSyncService,
        ResponseService<String>, DownService<FreeSpaceRequest, Void> {

    private static final Logger log = LoggerFactory.getLogger(FreeSpaceServiceImpl.class);

    @Autowired
    private ParkService parkService;
    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private ParkFreeSpaceService parkFreeSpaceService;

    @Autowired
    private SendMsgServiceImpl sendMsgService;
    /**
     * Holds the full flags that handleChannelRule and handleRuleByChannel check, so an entry rule
     * is pushed once per change of full state rather than on every free-space push.
     */
    @Autowired
    private RedisUtils redisUtils;
    /**
     * Sends the channel permission command that carries the temporary-car entry flag set by
     * downRuleOneChannel.
     */
    @Autowired
    private ChannelRulesServiceImpl channelRulesService;
    /**
     * Maps a park and channel code to a camera serial number, and a serial number to device info;
     * downRuleOneChannel needs both before it sends a rule.
     */
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ItcCacheHandle itcCacheHandle;
    /**
     * Sends a free-space request to one intercom device number; used by downItc and
     * downItc2Channel.
     */
    @Autowired
    private ItcFreeSpaceServiceImpl itcFreeSpaceService;
    @Autowired
    private ParkRegionDao parkRegionDao;


    @Resource
    private LedService ledService;
    @Resource
    private LcdService lcdService;

    /**
     * Returns the master channel's send result on the park-wide path, but plain success on the
     * per-channel path, where the result of each channel's send is not checked.
     */
    @Override
    public ObjectResponse<Void> send2Park(SendRequest sendRequest,Long parkId, String parkCode) {

        ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
        ObjectResponse.notError(parkObjectResponse);
        Park park = parkObjectResponse.getData();

        // Interior flag 0 selects the park-wide path: one count for the whole park, sent on the
        // master channel and to every connected intercom. Any other value falls through to the
        // per-channel loop below.
        if (NumberUtils.toPrimitive(park.getIsInterior()) == 0) {
            ParkFreespace parkFreespace = parkFreeSpaceService.getSpaceByPark(parkId).getData();
            if (parkFreespace == null) {
                // Without a park-level record nothing is sent, not even the entry rule, and the
                // caller gets failure code 410.
                return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "无车位数据"));
            }

            /* 下发临停权限规则**/
            ParkRegion parkRegion = parkRegionDao.selectOutByParkid(parkId);
            // The region returned by selectOutByParkid holds the full-forbid settings; if it is
            // null only the count is pushed. Any one of the five flags being nonzero runs the rule
            // check, fed with the real free count.
            if (parkRegion != null) {
                if ((NumberUtils.toPrimitive(parkRegion.getIsFullForbidenter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidMonthEnter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidVIPEnter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidReservEnter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidStoreEnter()) != 0)
                ) {
                    handleChannelRule(parkCode, parkId, parkFreespace.getRealFreeSpace(), parkRegion);
                } else {
                    log.info("[空车位下发接口] 没有配置车位满禁止入场, 无需下发临时车权限, parkCode[{}]", parkCode);
                }
            }

            FreeSpaceRequest freeSpaceRequest = new FreeSpaceRequest();
            freeSpaceRequest.setFreeSpace(NumberUtils.toPrimitive(parkFreespace.getFreeSpace()));
            freeSpaceRequest.setRealFreeSpace(NumberUtils.toPrimitive(parkFreespace.getRealFreeSpace()));
            // The shown count is the plain free count, not the real one, so a park with freeSpace
            // 12 and realFreeSpace 9 displays 12 while the rule check above compared 9.
            freeSpaceRequest.setShowFreeSpace(NumberUtils.toPrimitive(parkFreespace.getFreeSpace()));
            freeSpaceRequest.setTotalSpace(parkFreespace.getTotalNum());
            freeSpaceRequest.setTime(DateTools.unixTimestamp());
            // The service type is written into the caller's SendRequest, so that object leaves
            // this method changed.
            sendRequest.setServiceType(P2cDownCmdEnum.剩余空车位.getCmdType());
            ObjectResponse<Void> objectResponse = sendMsgService.send2MasterChannel(sendRequest, parkCode, freeSpaceRequest);
            // 对讲柱下发
            downItc(parkId, parkCode, null, freeSpaceRequest);
            return objectResponse;
        }
        // Per-channel path: each channel shows whichever count its display config points at, and
        // gets its own entry rule if its region asks for one.
        ObjectResponse<List<ParkInoutdevice>> listResponse = parkService.getAllChannel(parkId);
        ObjectResponse.notError(listResponse);
        List<ParkInoutdevice> inOutDeviceList = listResponse.getData();
        Map<Long, ParkFreespace> freeSpaceMap = new HashMap<>();
        Map<Long, String> freeSpaceNameMap = new HashMap<>();
        for (ParkInoutdevice inoutdevice : inOutDeviceList) {
            final Long regionId;
            // A value of 1 selects the LED config and anything else, null included, selects the
            // LCD config. Channels whose config lookup fails are skipped without sending.
            if (Integer.valueOf(1).equals(inoutdevice.getLedLcdSource())) {
                ObjectResponse<LedConfig> objectResponse = ledService.getLedConfigByChannel(inoutdevice.getId());
                if (!ObjectResponse.isSuccess(objectResponse)) continue;
                regionId = objectResponse.getData().getRegionFreeSpace();
            } else {
                ObjectResponse<LcdConfig> objectResponse = lcdService.getLcdConfigByChannel(inoutdevice.getId());
                if (!ObjectResponse.isSuccess(objectResponse)) continue;
                regionId = objectResponse.getData().getRegionFreeSpace();
            }
            // A null display region becomes 0, meaning the whole park: a channel whose LCD config
            // has no regionFreeSpace shows the park-wide count, while one pointing at region 7
            // shows region 7's counts and name.
            Long regionId1 = regionId == null ? 0L : regionId;
            // freeSpaceMap caches each display region's counts for the rest of the loop, so
            // channels that share a display region read it from the database once.
            ParkFreespace parkFreespace = freeSpaceMap.get(regionId1);
            if (parkFreespace == null) {
                // With no park-level record a whole-park channel is skipped and nothing is cached,
                // so the next whole-park channel queries again.
                if (regionId1 == 0L) {
                    parkFreespace = parkFreeSpaceService.getSpaceByPark(parkId).getData();
                    if (parkFreespace == null) {
                        continue;
                    }
                } else {
                    ParkRegion parkRegion = parkRegionDao.selectById(regionId1);
                    if (parkRegion == null) {
                        freeSpaceMap.put(regionId1, null);
                        continue;
                    }
                    // A region's counts are copied into a ParkFreespace: freePark, realFreePark
                    // and regionPark become free, real free and total; the region name is kept
                    // aside for the display.
                    parkFreespace = new ParkFreespace();
                    parkFreespace.setFreeSpace(parkRegion.getFreePark());
                    parkFreespace.setRealFreeSpace(parkRegion.getRealFreePark());
                    parkFreespace.setTotalNum(parkRegion.getRegionPark());
                    freeSpaceNameMap.put(regionId1, parkRegion.getRegionName());
                }
                freeSpaceMap.put(regionId1, parkFreespace);
            }

            // The entry rule follows the channel's own region, which can differ from the region
            // its display shows. Channels without a region get no rule check.
            if (inoutdevice.getRegionId() != null) {
                ParkRegion parkRegion = parkRegionDao.selectById(inoutdevice.getRegionId());

                // A regionId that no longer resolves to a ParkRegion pushes no rule.
                if (parkRegion != null && ((NumberUtils.toPrimitive(parkRegion.getIsFullForbidenter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidMonthEnter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidVIPEnter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidReservEnter()) != 0)
                        || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidStoreEnter()) != 0))) {
                    // Unlike the park-wide path, this passes the region's freePark rather than
                    // realFreePark as the count compared with the full threshold.
                    handleRuleByChannel(parkCode, parkId,
                            NumberUtils.toPrimitive(parkRegion.getFreePark()), inoutdevice, parkRegion);
                } else {
                    log.info("[空车位下发接口] 没有配置车位满禁止入场, 无需下发临时车权限, parkCode[{}]", parkCode);
                }

            }

            FreeSpaceRequest freeSpaceRequest = new FreeSpaceRequest();
            freeSpaceRequest.setFreeSpace(NumberUtils.toPrimitive(parkFreespace.getFreeSpace()));
            freeSpaceRequest.setRealFreeSpace(NumberUtils.toPrimitive(parkFreespace.getRealFreeSpace()));
            freeSpaceRequest.setTotalSpace(parkFreespace.getTotalNum());
            freeSpaceRequest.setShowFreeSpace(NumberUtils.toPrimitive(parkFreespace.getFreeSpace()));
            // Only displays bound to a region get a name; whole-park displays leave it unset.
            if (regionId1 != 0L) {
                freeSpaceRequest.setShowFreeSpaceName(freeSpaceNameMap.get(regionId1));
            }
            freeSpaceRequest.setTime(DateTools.unixTimestamp());
            sendRequest.setServiceType(P2cDownCmdEnum.剩余空车位.getCmdType());
            sendMsgService.send2Channel(sendRequest, parkCode,
                    inoutdevice.getInandoutCode(), freeSpaceRequest);
            // Intercoms are matched by channel code here, so only those bound to this channel
            // receive its count.
            downItc2Channel(parkId, parkCode, inoutdevice.getInandoutCode(), freeSpaceRequest);
        }

        return ObjectResponse.success();
    }

    /**
     * Rejects an unknown region through AssertTools with code 404, applies the region's entry rule
     * to all its channels of type 1 at once, then pushes display counts to each channel whose
     * regionId matches.
     */
    @Override
    public void send2Region(SendRequest sendRequest, Long parkId, String parkCode, Long regionId) {

        ParkRegion parkRegion = parkRegionDao.selectById(regionId);
        AssertTools.notNull(parkRegion, "404", "无车位数据");

        if ((NumberUtils.toPrimitive(parkRegion.getIsFullForbidenter()) != 0)
                || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidMonthEnter()) != 0)
                || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidVIPEnter()) != 0)
                || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidReservEnter()) != 0)
                || (NumberUtils.toPrimitive(parkRegion.getIsFullForbidStoreEnter()) != 0)
        ) {
            handleChannelRule(parkCode, parkId,
                    NumberUtils.toPrimitive(parkRegion.getFreePark()), parkRegion);
        } else {
            log.info("[空车位下发接口] 没有配置车位满禁止入场, 无需下发临时车权限, parkCode[{}]", parkCode);
        }

        ObjectResponse<List<ParkInoutdevice>> listResponse = parkService.getAllChannel(parkId);
        ObjectResponse.notError(listResponse);
        // Only channels assigned to this region are pushed, but each one's display config may
        // still point at another region or at the whole park.
        List<ParkInoutdevice> inOutDeviceList = listResponse.getData().stream()
                .filter(inoutdevice -> inoutdevice.getRegionId() != null && inoutdevice.getRegionId().equals(regionId))
                .collect(Collectors.toList());
        Map<Long, ParkFreespace> freeSpaceMap = new HashMap<>();
        Map<Long, String> freeSpaceNameMap = new HashMap<>();
        for (ParkInoutdevice inoutdevice : inOutDeviceList) {
            final Long regionId1;
            if (Integer.valueOf(1).equals(inoutdevice.getLedLcdSource())) {
                ObjectResponse<LedConfig> objectResponse = ledService.getLedConfigByChannel(inoutdevice.getId());
                if (!ObjectResponse.isSuccess(objectResponse)) continue;
                regionId1 = objectResponse.getData().getRegionFreeSpace();
            } else {
                ObjectResponse<LcdConfig> objectResponse = lcdService.getLcdConfigByChannel(inoutdevice.getId());
                if (!ObjectResponse.isSuccess(objectResponse)) continue;
                regionId1 = objectResponse.getData().getRegionFreeSpace();
            }
            Long regionId2 = regionId1 == null ? 0L : regionId1;
            ParkFreespace parkFreespace = freeSpaceMap.get(regionId2);
            if (parkFreespace == null) {
                if (regionId2 == 0L) {
                    parkFreespace = parkFreeSpaceService.getSpaceByPark(parkId).getData();
                    if (parkFreespace == null) {
                        continue;
                    }
                } else {
                    ParkRegion parkRegion1 = parkRegionDao.selectById(regionId2);
                    if (parkRegion1 == null) {
                        freeSpaceMap.put(regionId2, null);
                        continue;
                    }
                    parkFreespace = new ParkFreespace();
                    parkFreespace.setFreeSpace(parkRegion1.getFreePark());
                    parkFreespace.setRealFreeSpace(parkRegion1.getRealFreePark());
                    parkFreespace.setTotalNum(parkRegion1.getRegionPark());
                    freeSpaceNameMap.put(regionId2, parkRegion1.getRegionName());
                }
                freeSpaceMap.put(regionId2, parkFreespace);
            }
            FreeSpaceRequest freeSpaceRequest = new FreeSpaceRequest();
            freeSpaceRequest.setFreeSpace(parkFreespace.getFreeSpace());
            freeSpaceRequest.setRealFreeSpace(parkFreespace.getRealFreeSpace());
            freeSpaceRequest.setTotalSpace(parkFreespace.getTotalNum());
            freeSpaceRequest.setShowFreeSpace(parkFreespace.getFreeSpace());
            if (regionId2 != 0L) {
                freeSpaceRequest.setShowFreeSpaceName(freeSpaceNameMap.get(regionId2));
            }
            freeSpaceRequest.setTime(DateTools.unixTimestamp());
            sendRequest.setServiceType(P2cDownCmdEnum.剩余空车位.getCmdType());
            sendMsgService.send2Channel(sendRequest, parkCode,
                    inoutdevice.getInandoutCode(), freeSpaceRequest);
            // downItc is called once per channel with the region filter, so each intercom of the
            // region receives one push per channel sent, each carrying that channel's counts.
            downItc(parkId, parkCode, regionId, freeSpaceRequest);
        }
    }

    /**
     * Switches a region between full and not full for all its channels of type 1, using one Redis
     * key per park and region. With fullEmptynum 5: a count of 3 and no key sends rule 0 and sets
     * the key; a later 4 finds the key and sends nothing; a 6 sends rule 1 and removes the key. A
     * null fullEmptynum counts as 0.
     */
    private void handleChannelRule(String parkCode, Long parkId,
                                   int realFreeSpace, ParkRegion parkRegion) {
        // 允许临停车跑
        ObjectResponse<List<ParkInoutdevice>> listResponse = parkService.getChannelByType(parkId, 1);
        // If the channel list can't be fetched the rule step is skipped and the Redis flag stays
        // as it was.
        if (!ObjectResponse.isSuccess(listResponse)) {
            return;
        }

        List<ParkInoutdevice> collect = listResponse.getData().stream()
                .filter(parkInoutdevice ->
                        parkInoutdevice.getRegionId() != null
                                && parkInoutdevice.getRegionId().equals(parkRegion.getId()))
                .collect(Collectors.toList());
        ObjectResponse<ParkConfig> configObjectResponse = parkService.getParkConfig(parkId);
        ObjectResponse.notError(configObjectResponse);
        ParkConfig parkConfig = configObjectResponse.getData();

        final String key = "PARK_FULL_" + parkCode + "_" + parkRegion.getId();
        int fullEmptynum = parkRegion.getFullEmptynum() == null ? 0 : parkRegion.getFullEmptynum();
        // The key is set or removed only when every channel's send succeeds, so a failed send is
        // tried again on the next free-space push.
        if (realFreeSpace <= fullEmptynum && !redisUtils.exists(key)) {
            boolean ret = downChannelRule(parkCode, collect, parkConfig, 0);
            if (ret) {
                redisUtils.set(key, 1);
            }
        } else if (realFreeSpace > fullEmptynum && redisUtils.exists(key)) {
            boolean ret = downChannelRule(parkCode, collect, parkConfig, 1);
            if (ret) {
                redisUtils.remove(key);
            }
        }
    }

    /**
     * The same switch as handleChannelRule for a single channel: rule 0 at or below fullEmptynum,
     * rule 1 above it, each sent once per change of state and recorded only on success.
     */
    private void handleRuleByChannel(String parkCode, Long parkId,
                                     int realFreeSpace, ParkInoutdevice parkInoutdevice, ParkRegion parkRegion) {

        ObjectResponse<ParkConfig> configObjectResponse = parkService.getParkConfig(parkId);
        ObjectResponse.notError(configObjectResponse);
        ParkConfig parkConfig = configObjectResponse.getData();

        // The key of handleChannelRule with the channel id, so each channel of a region keeps its
        // own full flag.
        final String key = "PARK_FULL_" + parkCode + "_" + parkRegion.getId() + "_" + parkInoutdevice.getId();

        int fullEmptynum = parkRegion.getFullEmptynum() == null ? 0 : parkRegion.getFullEmptynum();
        if (realFreeSpace <= fullEmptynum && !redisUtils.exists(key)) {
            boolean ret = downRuleOneChannel(parkCode, parkConfig, 0, parkInoutdevice);
            if (ret) {
                redisUtils.set(key, 1);
            }
        } else if (realFreeSpace > fullEmptynum && redisUtils.exists(key)) {
            boolean ret = downRuleOneChannel(parkCode, parkConfig, 1, parkInoutdevice);
            if (ret) {
                redisUtils.remove(key);
            }
        }
    }


    /**
     * An empty channel list returns true, so the caller still sets or clears the region's Redis
     * flag with nothing sent.
     */
    private boolean downChannelRule(String parkCode,
                                    List<ParkInoutdevice> listResponse, ParkConfig parkConfig, Integer isAllowTempCarRun) {
        boolean ret = true;
        for (ParkInoutdevice parkInoutdevice : listResponse) {
            // Every channel is sent to; one failure makes the method return false, so the Redis flag
            // is left unchanged.
            ret = downRuleOneChannel(parkCode, parkConfig, isAllowTempCarRun, parkInoutdevice) && ret;
        }
        return ret;
    }

    /**
     * Returns false without sending when the channel has no serial number in the cache, no device
     * info, or a device version at or above 版本10; a false result leaves the caller's Redis flag
     * unchanged.
     */
    private boolean downRuleOneChannel(String parkCode, ParkConfig parkConfig, Integer isAllowTempCarRun, ParkInoutdevice parkInoutdevice) {
        String serialNumber;
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, parkInoutdevice.getInandoutCode());
        } catch (ResponseBodyException e) {
            // 相机未连接
            serialNumber = null;
        }
        if (serialNumber == null) {
            return false;
        }

        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(serialNumber);
        if (deviceInfo == null) {
            return false;
        }

        if (P2cVersionEnum.getIndex(deviceInfo.getVersion()) >= P2cVersionEnum.版本10.getIndex()) {
            return false;
        }

        // The flag is written onto the passed ParkInoutdevice before sending, so the caller's
        // channel object keeps the new value afterwards.
        parkInoutdevice.setIsAllowTempcarrun(isAllowTempCarRun);
        return channelRulesService.send2Channel(parkCode, P2cDownCmdEnum.通道权限下发.getCmdType(), parkConfig, parkInoutdevice);
    }

    /**
     * 对讲柱下发空车位
     */
    private void downItc(Long parkId, String parkCode, Long regionId, FreeSpaceRequest freeSpaceRequest) {
        // A null regionId sends to every connected intercom of the park; otherwise only intercoms
        // whose regionId equals it are sent to. An empty or null list sends nothing.
        List<ParkConnectedDeviceVo> parkConnectList = itcCacheHandle.getParkConnectList(parkCode);
        if (CollectionUtils.isEmpty(parkConnectList)) {
            return;
        }

        log.info("准备下发空车位给[{}]车场的对讲柱列表{}", parkCode, parkConnectList);
        parkConnectList
                .stream()
                .filter(vo -> regionId == null || regionId.equals(vo.getRegionId()))
                .forEach(vo -> itcFreeSpaceService.send(parkId, vo.getDeviceNo(), freeSpaceRequest));
    }

    /**
     * A null channelCode sends to every connected intercom of the park; otherwise only intercoms
     * whose channel code equals it are sent to.
     */
    private void downItc2Channel(Long parkId, String parkCode, String channelCode, FreeSpaceRequest freeSpaceRequest) {
        List<ParkConnectedDeviceVo> parkConnectList = itcCacheHandle.getParkConnectList(parkCode);
        if (CollectionUtils.isEmpty(parkConnectList)) {
            return;
        }

        log.info("准备下发空车位给[{}]车场的对讲柱列表{}", parkCode, parkConnectList);
        parkConnectList
                .stream()
                .filter(vo -> channelCode == null || channelCode.equals(vo.getInandoutCode()))
                .forEach(vo -> itcFreeSpaceService.send(parkId, vo.getDeviceNo(), freeSpaceRequest));
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String deviceNo) {
        // Every reply is handled as the free-space command type, whatever device number it came
        // from.
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.剩余空车位.getCmdType());
    }
}
