package com.ellerix.third.service.third;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import org.springframework.stereotype.Service;

/** Stand-in for the third service's send-queue service over MyBatis-Plus. */
@Service
public class SendInfoServiceImpl extends BaseServiceImpl<SendinfoDao, SendInfo> {
}
