/*
 * Exposes the pay-code download as a Spring service by passing the request and park code straight
 * to PncPayCodeServiceImpl and returning its response unchanged, with no checks or state of its
 * own.
 */
package com.ellerix.park.service.impl;

import com.ellerix.cloudcenter.api.IDownPncPayCodeService;
import com.ellerix.cloudcenter.domain.request.DownPayCodeRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.down.pnc.impl.PncPayCodeServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DownPncPayCodeServiceImpl implements IDownPncPayCodeService {

    @Autowired
    private PncPayCodeServiceImpl pncPayCodeService;

    @Override
    public ObjectResponse<String> downPayCode(DownPayCodeRequest downPayCodeRequest,String parkCode) {
        return pncPayCodeService.downPayCode(downPayCodeRequest,parkCode);
    }
}
