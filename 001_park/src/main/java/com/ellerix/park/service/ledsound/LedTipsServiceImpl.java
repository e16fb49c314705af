/*
 * Spring service bean that binds the LED tips DAO and entity to the generic base service type,
 * declaring only a logger of its own.
 */
package com.ellerix.park.service.ledsound;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.ledsound.LedTipsDao;
import com.ellerix.park.domain.entity.led.LedTips;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LedTipsServiceImpl extends BaseServiceImpl<LedTipsDao, LedTips> {
    private static final Logger log = LoggerFactory.getLogger(LedTipsServiceImpl.class);
}
