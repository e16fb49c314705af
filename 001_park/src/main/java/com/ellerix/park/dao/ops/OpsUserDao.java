package com.ellerix.park.dao.ops;

import com.ellerix.user.domain.entity.ops.OpsUser;

/**
 * 后台用户表持久层接口
 */
public interface OpsUserDao {

    /**
     * 查询有权限操作该停车场的用户
     *
     * @return
     */
    OpsUser selectPermissionUserByParkId(Long parkId);
}
