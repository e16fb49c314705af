package com.ellerix.park.service.park.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.device.HeartbeatOfflineDao;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.basics.service.device.HeartbeatOfflineService;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 心跳离线记录
 */
@Service
public class HeartbeatOfflineServiceImpl extends BaseServiceImpl<HeartbeatOfflineDao, HeartbeatOffline> implements HeartbeatOfflineService {

    private static final String CENTER = "CENTER";

    /**
     * 车场中心未恢复的最后一条离线记录
     */
    @Override
    public List<HeartbeatOffline> getNoFinishLastByParkId(List<Long> parkIds) {
        return lastOfEachDevice(noFinish().in(HeartbeatOffline::getParkId, parkIds)
                .eq(HeartbeatOffline::getDeviceNo, CENTER));
    }

    /**
     * 车场计费电脑未恢复的最后一条离线记录
     */
    @Override
    public List<HeartbeatOffline> getNoFinishChargeLastByChargeId(Long parkId, List<String> chargeIds) {
        return lastOfEachDevice(noFinish().eq(HeartbeatOffline::getParkId, parkId)
                .in(HeartbeatOffline::getDeviceNo, chargeIds));
    }

    private LambdaQueryWrapper<HeartbeatOffline> noFinish() {
        return Wrappers.<HeartbeatOffline>lambdaQuery().isNull(HeartbeatOffline::getReconnectTime)
                .orderByDesc(HeartbeatOffline::getId);
    }

    private List<HeartbeatOffline> lastOfEachDevice(LambdaQueryWrapper<HeartbeatOffline> query) {
        Map<String, HeartbeatOffline> last = new LinkedHashMap<>();
        for (HeartbeatOffline offline : baseMapper.selectList(query)) {
            last.putIfAbsent(offline.getParkId() + "_" + offline.getDeviceNo(), offline);
        }
        return new ArrayList<>(last.values());
    }
}
