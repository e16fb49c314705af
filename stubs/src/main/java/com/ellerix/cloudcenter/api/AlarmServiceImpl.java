package com.ellerix.cloudcenter.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's alarm centre: logs and records each lane alarm as
 * "{kind}:{parkCode}:{channelCode}".
 */
@Service
public class AlarmServiceImpl implements AlarmService {

    private static final Logger log = LoggerFactory.getLogger(AlarmServiceImpl.class);

    private final List<String> alarms = new CopyOnWriteArrayList<>();

    public List<String> alarms() {
        return alarms;
    }

    @Override
    public void switchFailHandler(String parkCode, Long parkId, String channelCode) {
        alarms.add("switchFail:" + parkCode + ":" + channelCode);
        log.warn("[告警中心] 开闸失败告警 parkCode[{}] parkId[{}] channelCode[{}]", parkCode, parkId, channelCode);
    }

    @Override
    public void queryFeeFailHandler(String parkCode, Long parkId, String channelCode) {
        alarms.add("queryFeeFail:" + parkCode + ":" + channelCode);
        log.warn("[告警中心] 查费失败告警 parkCode[{}] parkId[{}] channelCode[{}]", parkCode, parkId, channelCode);
    }
}
