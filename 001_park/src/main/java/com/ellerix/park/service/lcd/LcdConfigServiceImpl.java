package com.ellerix.park.service.lcd;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.lcd.LcdConfigDao;
import com.ellerix.park.domain.entity.lcd.LcdConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 车道LCD设置 服务实现类
 * </p>
 *
 */
@Service
public class LcdConfigServiceImpl extends BaseServiceImpl<LcdConfigDao, LcdConfig> {

    /**
     * Unused here; this class only inherits generic CRUD, while cached per-channel config lookups
     * live in LcdServiceImpl.
     */
    private static final Logger log = LoggerFactory.getLogger(LcdConfigServiceImpl.class);
}
