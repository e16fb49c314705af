package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.LocalReconciliationRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that triggers the daily bill reconciliation of parks.
 */
public interface ReconciliationService {
    ObjectResponse execute(LocalReconciliationRequest localReconciliationRequest);
}
