/*
 * Data access that fetches the third-party access info record for a given access type.
 */
package com.ellerix.park.dao.access;

import com.ellerix.park.domain.entity.AccessInfo;

import org.apache.ibatis.annotations.Param;

/**
 *	第三方停车场接入相关信息表 DAO
 */
public interface AccessInfoDao {

    AccessInfo selectByType(@Param("accessType") Integer accessType);
}
