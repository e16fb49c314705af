/*
 * Spring service that supplies the inherited base CRUD operations for LcdShow display rows through
 * LcdShowDao. It adds no methods of its own, only a logger.
 */
package com.ellerix.park.service.lcd;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.lcd.LcdShowDao;
import com.ellerix.park.domain.entity.lcd.LcdShow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 车道屏幕内容表 服务实现类
 * </p>
 *
 */
@Service
public class LcdShowServiceImpl extends BaseServiceImpl<LcdShowDao, LcdShow> {

    private static final Logger log = LoggerFactory.getLogger(LcdShowServiceImpl.class);
}
