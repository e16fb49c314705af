/*
 * Spring service that supplies the inherited base CRUD operations for LcdSoundcode rows through
 * LcdSoundcodeDao. It adds no methods of its own, only a logger.
 */
package com.ellerix.park.service.lcd;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.lcd.LcdSoundcodeDao;
import com.ellerix.park.domain.entity.lcd.LcdSoundcode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * LED 语音播报码 服务实现类
 * </p>
 *
 */
@Service
public class LcdSoundcodeServiceImpl extends BaseServiceImpl<LcdSoundcodeDao, LcdSoundcode> {

    private static final Logger log = LoggerFactory.getLogger(LcdSoundcodeServiceImpl.class);
}
