package com.ellerix.cloudcenter.domain.parkvip;

/**
 * Stand-in for the cloud centre's states of an account authorised on a VIP park.
 */
public enum ParkuserAuthStatus {

    apply(1, "申请中"),
    success(2, "已授权"),
    cancel(3, "已取消");

    private final Integer type;
    private final String desc;

    ParkuserAuthStatus(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }
}
