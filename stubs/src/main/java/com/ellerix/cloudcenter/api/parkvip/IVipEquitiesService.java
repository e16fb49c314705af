package com.ellerix.cloudcenter.api.parkvip;

/**
 * Stand-in for the remote interface that counts the use of a VIP park's equities.
 */
public interface IVipEquitiesService {
    void countEquities(String parkCode, String plateNum, Integer type);
}
