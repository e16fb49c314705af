/*
 * Builds a paged list of a user's park entry/exit channels and attaches a snapshot image URL to
 * each row. The public getChannelList resolves the user's parks, loads one page of channels
 * through a Redis-cached query, then picks an image for each row from its device state. For an
 * online device it asks the camera for a soft trigger, stores the returned trigger number in Redis
 * under SOFT_CHANNEL_PRE, and after a short wait reads the captured image from CacheHandle. A
 * per-channel Redis lock keeps concurrent requests from triggering the same camera repeatedly;
 * requests that lose the lock reuse the stored trigger number.
 */
package com.ellerix.park.rpc;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.TypeReference;
import com.github.pagehelper.PageHelper;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.api.park.IParkInOutDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.park.ParkInOutDeviceDto;
import com.ellerix.cloudcenter.domain.response.ParkDto;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.oss.OssService;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.handle.PublicHandle;
import com.ellerix.redis.handle.RedisHandle;
import com.ellerix.third.anno.DS_SLAVE;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;

@Slf4j
@Service("iParkInOutDeviceServiceImpl")
@RefreshScope
public class IParkInOutDeviceServiceImpl implements IParkInOutDeviceService {

    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    private ParkService parkService;
    @Autowired
    private OssService ossService;
    @Autowired
    private ManageService manageService;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private PublicHandle publicHandle;
    @Autowired
    private CacheHandle cacheHandle;

    /**
     * Fallback image for a channel that has a trigger number but whose soft image is still missing
     * after the wait.
     */
    @Value("${channel.default.image}")
    private String badImagePath;
    @Value("${channel.default.offline.image}")
    private String offlineImagePath;
    @Value("${channel.default.no.device.image}")
    private String noDeviceImagePath;

    /**
     * Prefix of the Redis key that caches channel pages; the rest of the key is the userId, the
     * joined park ids, the page number and the page size.
     */
    public static final String STATISTICS_TIME = "channel:catch:";

    @Autowired
    private RedisHandle redisHandle;
    /**
     * Redis key prefix holding the latest soft-trigger number for a channel; refreshImage writes
     * it and the image lookups read it.
     */
    private static final String SOFT_CHANNEL_PRE = "SOFT:CHANNEL:";
    /**
     * Prefix of the per-channel lock key; the channel code is appended with no separator.
     */
    private static final String LOCK_KEY = "LOCK:CHANNEL:SOFT";

    /**
     * Returns not-found when the park lookup fails or the filtered park list is empty.
     */
    @Override
    public ObjectResponse<Page<ParkInOutDeviceDto>> getChannelList(Integer pageNo, Integer pageSize, Integer userId, String parkCode) {
        // 查询用户所属停车场列表
        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(userId);
        if (ObjectResponse.isSuccess(parkList)) {
            List<ParkDto> listData = parkList.getData();
            if(StringUtils.isNotEmpty(parkCode)){
                // A parkCode that matches none of the user's parks empties the list, which leads
                // to the not-found response below.
                listData = parkList.getData().stream().filter(parkDto -> parkDto.getParkCode().equals(parkCode)).collect(Collectors.toList());
            }

            if(CollectionUtil.isEmpty(listData)){
                return ObjectResponse.returnNotFoundIfNull(null);
            }
            // filled from a parallel stream, so it must be thread-safe
            List<String> waitChannels = Collections.synchronizedList(new ArrayList<>());
            Page<ParkInOutDeviceDto> parkInOutDeviceDtoPage = this.getChannelList(listData,userId,pageNo,pageSize);
            //组装数据
            parkInOutDeviceDtoPage.getRows().parallelStream().forEach(parkInOutDeviceDto -> {
                // Rows with no device, or with a delFlag other than 0, get the no-device image;
                // any status other than 1 counts as offline.
                if (Objects.nonNull(parkInOutDeviceDto.getDeviceId()) && parkInOutDeviceDto.getDelFlag() == 0) {
                    if (1 == parkInOutDeviceDto.getStatus()) {
                        // Only the request that wins this lock triggers the camera. The expiry is
                        // 60*1000*5 = 300000 in RedisUtils' unit, and later requests within that
                        // window go to the else branch.
                        if(redisUtils.tryLock(LOCK_KEY + parkInOutDeviceDto.getChannelCode(),UUIDTools.getUuid(),Long.valueOf(60*1000L*5))){
                            refreshImage(waitChannels, parkInOutDeviceDto);
                        }else {
                            // Requests that lose the lock reuse the trigger number stored by the
                            // winner; if none is stored yet, the row keeps whatever image URL it
                            // already had.
                            String triggerNo = redisUtils.get(SOFT_CHANNEL_PRE + parkInOutDeviceDto.getChannelCode(),String.class);
                            if(StringUtils.isNotEmpty(triggerNo)){
                                String softImage = cacheHandle.getSoftImage(triggerNo);
                                if(StringUtils.isNotEmpty(softImage)){
                                    parkInOutDeviceDto.setImageUrl(ossService.getImageUrl(softImage));
                                }else{
                                    // A trigger number exists but its image is not cached, so this
                                    // request triggers the camera again.
                                    refreshImage(waitChannels, parkInOutDeviceDto);
                                }
                            }
                        }
                    } else {
                        parkInOutDeviceDto.setImageUrl(ossService.getImageUrl(offlineImagePath));
                    }
                } else {
                    parkInOutDeviceDto.setImageUrl(ossService.getImageUrl(noDeviceImagePath));
                }
                log.debug("组装数据 channelName {} parkInOutDeviceDto {}", parkInOutDeviceDto.getChannelName(),parkInOutDeviceDto);
            });

            // The pause gives the asynchronous camera triggers time to produce images before they
            // are read; rows not in waitChannels keep the URL set above.
            if(!waitChannels.isEmpty()){
                // ThreadUtil.sleep takes milliseconds, so the request blocks for two seconds.
                ThreadUtil.sleep(2000);
                parkInOutDeviceDtoPage.getRows().forEach(parkInOutDeviceDto -> {
                    if(waitChannels.contains(parkInOutDeviceDto.getChannelCode())){
                        setChannelImage(parkInOutDeviceDto);
                    }
                });
            }
            return ObjectResponse.success(parkInOutDeviceDtoPage);
        }
        return ObjectResponse.returnNotFoundIfNull(null);
    }

    /**
     * Sets a URL only when a trigger number is stored; the bad-image fallback applies when the
     * number exists but its image is missing.
     */
    private void setChannelImage(ParkInOutDeviceDto parkInOutDeviceDto) {
        String triggerNo = redisUtils.get(SOFT_CHANNEL_PRE + parkInOutDeviceDto.getChannelCode(),String.class);
        if(StringUtils.isNotEmpty(triggerNo)){
            String softImage = cacheHandle.getSoftImage(triggerNo);
            if(StringUtils.isNotEmpty(softImage)){
                parkInOutDeviceDto.setImageUrl(ossService.getImageUrl(softImage));
            }else{
                parkInOutDeviceDto.setImageUrl(ossService.getImageUrl(badImagePath));
            }
        }
    }

    /**
     * The channel is queued for the delayed read even if the trigger call fails; setChannelImage
     * then finds an earlier trigger number or none.
     */
    private void refreshImage(List<String> waitChannels, ParkInOutDeviceDto parkInOutDeviceDto) {
        ObjectResponse<String> result = manageService.getCarInfoFromCameraAsync(parkInOutDeviceDto.getParkCode(), parkInOutDeviceDto.getProtocolVer(), parkInOutDeviceDto.getSerialNumber(), parkInOutDeviceDto.getChannelCode(), parkInOutDeviceDto.getChannelType());
        if(ObjectResponse.isSuccess(result)){
            log.debug("软触发完成 channelName {} triggerNo {}", parkInOutDeviceDto.getChannelName(), result.getData());
            redisUtils.set(SOFT_CHANNEL_PRE + parkInOutDeviceDto.getChannelCode(),result.getData(),Long.valueOf(60*5L));
        }
        waitChannels.add(parkInOutDeviceDto.getChannelCode());
    }

    @DS_SLAVE
    private Page<ParkInOutDeviceDto> getChannelList(List<ParkDto> parkList,Integer userId, Integer pageNo, Integer pageSize){
        // The ids keep the park list order, so the same parks in a different order give a
        // different cache key.
        List<Long> parkIds = parkList.stream().map(ParkDto::getId).collect(Collectors.toList());
        // Collectors.toMap throws IllegalStateException if two parks share an id.
        Map<Long,ParkDto> parkDtoMap = parkList.stream().collect(Collectors.toMap(ParkDto::getId, Function.identity()));
        // For user 7, parks 3 and 5, and page 1 of size 10, the key is channel:catch:7:3,5:1:10.
        String redisKey = STATISTICS_TIME + userId + ":" + StrUtil.join(",", parkIds) + ":" + pageNo + ":" + pageSize;
        Page<ParkInOutDeviceDto> result = redisHandle.cacheObject(redisKey, new TypeReference<Page<ParkInOutDeviceDto>>() {}, () -> {
            // PageHelper pages the single DAO query run inside doSelectPage, and the returned page
            // carries its rows, total and page count.
            com.github.pagehelper.Page<ParkInOutDeviceDto> parkInOutDeviceDtoPage = PageHelper.startPage(pageNo,pageSize).doSelectPage(() -> {
                parkInoutdeviceDao.getChannelList(parkIds);
            });

            parkInOutDeviceDtoPage.getResult().forEach(parkInOutDeviceDto -> {
                // The park code and name come from the park list already loaded, not from the
                // channel query.
                ParkDto parkDto = parkDtoMap.get(Long.valueOf(parkInOutDeviceDto.getParkId()));
                parkInOutDeviceDto.setParkCode(parkDto.getParkCode());
                parkInOutDeviceDto.setParkName(parkDto.getParkName());
            });

            Page<ParkInOutDeviceDto> resultPage = Page.instance(parkInOutDeviceDtoPage.getPages(), parkInOutDeviceDtoPage.getTotal(), parkInOutDeviceDtoPage.getResult() );
            return resultPage;
        }, 30000L);
        return result;
    }

}
