package com.ellerix.cloudcenter.api;

/**
 * Stand-in for the platform's remote interface that records lane alarms (gate-open failures, lane fee query failures).
 */
public interface AlarmService {
    void switchFailHandler(String parkCode, Long parkId, String channelCode);

    void queryFeeFailHandler(String parkCode, Long parkId, String channelCode);
}
