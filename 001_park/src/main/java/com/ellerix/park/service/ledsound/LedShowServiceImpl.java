/*
 * Spring service bean that binds the LED show DAO and entity to the generic base service type,
 * declaring only a logger of its own.
 */
package com.ellerix.park.service.ledsound;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.ledsound.LedShowDao;
import com.ellerix.park.domain.entity.led.LedShow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LedShowServiceImpl extends BaseServiceImpl<LedShowDao, LedShow> {
    private static final Logger log = LoggerFactory.getLogger(LedShowServiceImpl.class);

}
