package com.ellerix.park.service.park.impl;

import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 车场分区
 */
@Service
public class ParkRegionServiceImpl extends BaseServiceImpl<ParkRegionDao, ParkRegion> {
}
