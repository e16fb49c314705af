/*
 * Spring service that supplies the inherited base CRUD operations for LcdBrightness rows through
 * LcdBrightnessDao. It adds no methods of its own, only a logger.
 */
package com.ellerix.park.service.lcd;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.lcd.LcdBrightnessDao;
import com.ellerix.park.domain.entity.lcd.LcdBrightness;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * LED屏幕亮度表 服务实现类
 * </p>
 *
 */
@Service
public class LcdBrightnessServiceImpl extends BaseServiceImpl<LcdBrightnessDao, LcdBrightness> {

    private static final Logger log = LoggerFactory.getLogger(LcdBrightnessServiceImpl.class);
}
