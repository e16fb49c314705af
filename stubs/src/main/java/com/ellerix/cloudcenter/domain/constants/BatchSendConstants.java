package com.ellerix.cloudcenter.domain.constants;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;

/**
 * Stand-in for the cloud centre's batch-send service types: data types 201 (month cards), 202
 * (blacklist) and 203 (VIP cars) map to the down command type that marks a batch as open.
 */
public final class BatchSendConstants {

    private BatchSendConstants() {
    }

    public static Integer convert2BatchBizOpenType(Integer batchServiceType) {
        if (batchServiceType == null) {
            return null;
        }
        switch (batchServiceType) {
            case 201:
                return P2cDownCmdEnum.月卡.getCmdType();
            case 202:
                return P2cDownCmdEnum.黑名单下发.getCmdType();
            case 203:
                return P2cDownCmdEnum.VIP车辆.getCmdType();
            default:
                return batchServiceType;
        }
    }
}
