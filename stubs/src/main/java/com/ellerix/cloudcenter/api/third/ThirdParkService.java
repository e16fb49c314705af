package com.ellerix.cloudcenter.api.third;

import com.ellerix.third.domain.entity.third.ThirdInfo;

/**
 * Stand-in for the remote interface of parks' third-party (no-sense pay) configs.
 */
public interface ThirdParkService {
    ThirdInfo selectNoSenConfig(Long parkId);
}
