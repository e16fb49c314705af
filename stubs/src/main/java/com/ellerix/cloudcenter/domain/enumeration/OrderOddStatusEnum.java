package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's abnormal-exit statuses of an order (order_info odd_status).
 */
@Getter
public enum OrderOddStatusEnum {
    其他(0),
    未找到入场记录(1),
    非正常出场(2),
    重复入场(3),
    手动出场(4),
    免费放行(5),
    车辆盘点(6);

    private final Integer val;

    OrderOddStatusEnum(Integer val) {
        this.val = val;
    }
}
