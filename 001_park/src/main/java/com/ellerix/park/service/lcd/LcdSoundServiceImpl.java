/*
 * Spring service that supplies the inherited base CRUD operations for LcdSound voice rows through
 * LcdSoundDao. It adds no methods of its own, only a logger.
 */
package com.ellerix.park.service.lcd;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.lcd.LcdSoundDao;
import com.ellerix.park.domain.entity.lcd.LcdSound;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 车道语音播报内容表 服务实现类
 * </p>
 *
 */
@Service
public class LcdSoundServiceImpl extends BaseServiceImpl<LcdSoundDao, LcdSound> {

    private static final Logger log = LoggerFactory.getLogger(LcdSoundServiceImpl.class);
}
