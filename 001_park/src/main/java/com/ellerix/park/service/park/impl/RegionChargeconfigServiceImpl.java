/*
 * Exposes the generic base-service operations for region charge configuration records through
 * their DAO, and adds no methods of its own.
 */
package com.ellerix.park.service.park.impl;

import com.ellerix.basics.dao.park.RegionChargeconfigDao;
import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class RegionChargeconfigServiceImpl extends BaseServiceImpl<RegionChargeconfigDao, RegionChargeconfig> {
}
