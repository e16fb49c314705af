package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.pay.Notification4PayRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the pay centre's remote interface of payment notifications to this service.
 */
public interface INotifyService {
    ObjectResponse<Void> payNotify(Notification4PayRequest bizContent);
}
