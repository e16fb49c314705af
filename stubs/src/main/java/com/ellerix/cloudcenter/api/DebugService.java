package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.BarriergateOperRequest;
import com.ellerix.cloudcenter.domain.request.EnterDebugRequest;
import com.ellerix.cloudcenter.domain.request.ExitDebugRequest;
import com.ellerix.cloudcenter.domain.request.PayDebugRequest;
import com.ellerix.cloudcenter.domain.request.ShowSayDebugRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface of the lane debug assistant (simulated enter, exit, pay, show/say and gate operations).
 */
public interface DebugService {
    ObjectResponse enterDebug(EnterDebugRequest enterDebugRequest, String topic);

    ObjectResponse exitDebug(ExitDebugRequest exitDebugRequest);

    ObjectResponse payDebug(PayDebugRequest payDebugRequest);

    ObjectResponse showSayDebug(ShowSayDebugRequest showSayDebugRequest);

    ObjectResponse barriergateOper(BarriergateOperRequest barriergateOperRequest);
}
