package com.ellerix.third.service.third;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.third.SendInfoService;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;

import java.util.List;

import org.springframework.stereotype.Service;

/** Stand-in for the third service's send-queue service over MyBatis-Plus. */
@Service
public class SendInfoServiceImpl extends BaseServiceImpl<SendinfoDao, SendInfo> implements SendInfoService {

    @Override
    public void insert(SendInfo sendInfo) {
        baseMapper.insert(sendInfo);
    }

    @Override
    public void update(SendInfo sendInfo) {
        baseMapper.updateById(sendInfo);
    }

    @Override
    public void updateSuccessByServiceIds(List<Long> serviceIds, Integer serviceType, String message) {
        if (serviceIds == null || serviceIds.isEmpty()) {
            return;
        }
        SendInfo update = new SendInfo();
        update.setStatus(SendInfo.StatusEnum._SUCCESS.getCode());
        update.setRemark(message);
        baseMapper.update(update, Wrappers.<SendInfo>lambdaUpdate()
                .in(SendInfo::getServiceId, serviceIds)
                .eq(SendInfo::getServiceType, serviceType));
    }
}
