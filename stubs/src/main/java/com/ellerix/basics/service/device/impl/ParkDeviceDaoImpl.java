package com.ellerix.basics.service.device.impl;

import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import org.springframework.stereotype.Service;

/** Stand-in for the platform's MyBatis-Plus service over the park device table (batch updates). */
@Service
public class ParkDeviceDaoImpl extends BaseServiceImpl<ParkDeviceDao, ParkDevice> {
}
