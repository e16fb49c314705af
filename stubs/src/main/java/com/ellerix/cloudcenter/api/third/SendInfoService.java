package com.ellerix.cloudcenter.api.third;

import com.ellerix.third.domain.entity.third.SendInfo;
import java.util.List;

/**
 * Stand-in for the remote interface of down-send records.
 */
public interface SendInfoService {
    void insert(SendInfo sendInfo);

    void update(SendInfo sendInfo);

    void updateSuccessByServiceIds(List<Long> serviceIds, Integer serviceType, String message);
}
