/*
 * Base for exit reporting services: adds a parameter check over exit requests on top of the shared
 * service base.
 */
package com.ellerix.park.service.report.pnc;

import com.ellerix.cloudcenter.domain.request.ExitCommonRequest;
import com.ellerix.park.service.AbstractService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractExitService extends AbstractService {
    private static final Logger log = LoggerFactory.getLogger(AbstractExitService.class);

    /**
     * 参数校验
     * @param request
     * @return 是否成功
     */
    protected boolean verifyParams(ExitCommonRequest request){
        // The base check runs first; whenever it returns normally, this method reports true.
        super.verifyParams(request);
        return true;
    }
}
