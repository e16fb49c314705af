/*
 * Before retrying a callback, closes older connections for the same park-and-serial key and for
 * the bare serial number, then hands a retry lambda to ScheduleUtils on the given executor. Each
 * run of the lambda calls IRepeatTask.run(). It returns true on success, false once the one-minute
 * window has passed, and null for any other failed attempt.
 */
package com.ellerix.park.service.makeup;

import com.ellerix.common.thread.ScheduleUtils;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description  回调补抛， ws 实现
 **/
public class WsRepeatPush {
    private static final Logger log = LoggerFactory.getLogger(WsRepeatPush.class);

    // 补抛任务的时间
    private static final int OFF_SET_TIME = 60 * 1000;

    private static final int PRE_TIME = 500;
    private static final int INTERVAL_TIME = 500;

    private P2cDownHandle p2cDownHandle;
    private String parkCode;
    private String serialNumber;

    public WsRepeatPush(P2cDownHandle p2cDownHandle, String parkCode, String serialNumber) {
        this.p2cDownHandle = p2cDownHandle;
        this.parkCode = parkCode;
        this.serialNumber = serialNumber;
    }

    public void push(ScheduledThreadPoolExecutor scheduler, IRepeatTask repeatTask) {

        // 剔除当前使用一个设备编码 或者 一个序列号开启多个连接的情况
        p2cDownHandle.closeAllOld(parkCode + "_" + serialNumber);
        p2cDownHandle.closeAll(serialNumber);


        // The deadline is fixed once, before scheduling, so every attempt is measured against the
        // same moment rather than against its own start.
        long maxTimeMillis = System.currentTimeMillis() + OFF_SET_TIME;

        ScheduleUtils.scheduleFixTimesWithFixDelay(scheduler, (index) -> {
                    if (repeatTask.run()) {
                        log.info("[{}_{}]第{}次重发成功", parkCode, serialNumber, index);
                        return true;
                    }

                    // The deadline is checked only after a failed run, so an attempt that succeeds
                    // after the window has passed still returns true.
                    if (System.currentTimeMillis() > maxTimeMillis) {
                        log.info("[{}_{}]第{}次重发达到最大时间", parkCode, serialNumber, index);
                        return false;
                    }

                    log.info("[{}_{}]第{}次重发失败", parkCode, serialNumber, index);
                    return null;
                },
                100, PRE_TIME, INTERVAL_TIME);
    }

}
