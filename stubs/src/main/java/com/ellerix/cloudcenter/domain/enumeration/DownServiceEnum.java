package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's down services: the service type of a send record and the service
 * name sent to a PNC park.
 */
@Getter
public enum DownServiceEnum {
    月卡(7, "monthCard"),
    黑名单下发(8, "blacklist"),
    预缴费(11, "prepay"),
    计费规则(18, "chargeRule"),
    订单修改(40, "orderModify"),
    欠费记录删除(41, "notPayDelete"),
    缴费查询(42, "queryFee"),
    支付码下发(43, "payCode"),
    小票领取下发(44, "getticketSuccess"),
    一位多车出入场下发(45, "carSpaceStatus"),
    亲情车免费时长(46, "familyCarFreeTime"),
    ETC支付状态查询(47, "etcPayStatus");

    private final Integer serviceType;
    private final String serviceName;

    DownServiceEnum(Integer serviceType, String serviceName) {
        this.serviceType = serviceType;
        this.serviceName = serviceName;
    }
}
