/*
 * Spring service that supplies the inherited base CRUD operations for LcdTips rows through
 * LcdTipsDao. It adds no methods of its own, only a logger.
 */
package com.ellerix.park.service.lcd;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.lcd.LcdTipsDao;
import com.ellerix.park.domain.entity.lcd.LcdTips;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * LED屏幕广告表 服务实现类
 */
@Service
public class LcdTipsServiceImpl extends BaseServiceImpl<LcdTipsDao, LcdTips> {

    private static final Logger log = LoggerFactory.getLogger(LcdTipsServiceImpl.class);
}
