package com.ellerix.park.service.impl.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.domain.request.OfflineExitRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.DownTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ManageServiceImplTest extends DownTestBase {

    @Autowired
    private ManageService manageService;

    @Test
    void lanesOfParksWithoutAManagedConnectionAreRefused() {
        Park pnc = park("MG", 2);
        OfflineExitRequest exit = new OfflineExitRequest();
        exit.setParkCode(pnc.getParkCode());
        exit.setAisleCode("X1");
        exit.setPlateNum("粤A90001");
        exit.setOrderNum("MG-ORDER-1");
        ResponseBodyException refused = assertThrows(ResponseBodyException.class, () -> manageService.offLineExit(exit));
        assertEquals("402", refused.getErrCode());

        Park noConfig = park("MN", null);
        OpenBrakeRequest open = new OpenBrakeRequest();
        open.setParkCode(noConfig.getParkCode());
        open.setAisleCode("E1");
        assertThrows(ResponseBodyException.class, () -> manageService.requestOpenBrake(open));

        open.setParkCode("MISSING" + System.nanoTime());
        assertThrows(ResponseBodyException.class, () -> manageService.requestOpenBrake(open));
    }
}
