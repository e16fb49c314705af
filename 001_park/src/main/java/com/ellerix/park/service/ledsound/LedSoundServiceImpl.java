/*
 * Spring service bean that binds the LED sound DAO and entity to the generic base service type,
 * declaring nothing of its own beyond a logger.
 */
package com.ellerix.park.service.ledsound;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.ledsound.LedSoundDao;
import com.ellerix.park.domain.entity.led.LedSound;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LedSoundServiceImpl extends BaseServiceImpl<LedSoundDao, LedSound> {
    private static final Logger log = LoggerFactory.getLogger(LedSoundServiceImpl.class);
}
