package com.ellerix.park.service.makeup;

/**
 * @Description  重发接口
 */
public interface IRepeatTask {

    /**
     * 重发任务
     * @return true 重发成功 false 重发失败
     * */
    public boolean run();
}
