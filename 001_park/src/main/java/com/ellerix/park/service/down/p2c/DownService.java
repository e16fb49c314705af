/*
 * Gives every send form a default that throws ResponseBodyException with code 406. An
 * implementation overrides only the forms it supports, and a call to any other form fails rather
 * than doing nothing.
 */
package com.ellerix.park.service.down.p2c;

import java.util.List;

import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;

/**
 * A down command to a park's devices, single or batch; a command without a form here is not sent.
 */
public interface DownService<T, R> {

    /**
     * The default throws instead of returning a failed response, so callers must catch
     * ResponseBodyException to see the 406.
     */
    default ObjectResponse<R> send(SendRequest sendRequest, String parkCode) {
        throw new ResponseBodyException("406", "无需下发");
    }

    default ObjectResponse<R> batchSend(List<SendRequest> sendRequestList, Long parkId, String parkCode) {
        throw new ResponseBodyException("406", "无需下发");
    }

    default ObjectResponse<Void> batchSend(BatchSendVO vo) {
        throw new ResponseBodyException("406", "无需下发");
    }

    default ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        throw new ResponseBodyException("406", "无需下发");
    }
}
