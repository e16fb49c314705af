package com.ellerix.order.service.impl;

import cn.hutool.core.date.DateUtil;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.order.OrderCarInfoService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.third.utils.DateRangeUtils;
import org.springframework.stereotype.Service;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the order service's order car details service, over this service's order_car_info
 * table and its quarterly history tables.
 */
@Service
public class OrderCarInfoServiceImpl extends BaseServiceImpl<OrderCarInfoDao, OrderCarInfo> implements OrderCarInfoService {

    @Override
    public OrderCarInfo getByOrderNum(String orderNum) {
        return baseMapper.selectByOrderNum(orderNum);
    }

    @Override
    public OrderCarInfo getByOrderNumWithHistory(String orderNum) {
        OrderCarInfo carInfo = baseMapper.selectByOrderNum(orderNum);
        if (carInfo != null) {
            return carInfo;
        }
        List<String> tables = DateRangeUtils.getYearQuarterRangeTableName(DateUtil.offsetDay(DateUtil.date(), -90));
        return baseMapper.selectWithHistoryByOrderNum(tables, orderNum);
    }

    @Override
    public int updateByIdWithHistory(OrderCarInfo orderCarInfo) {
        int n = baseMapper.updateById(orderCarInfo);
        if (n > 0) {
            return n;
        }
        for (String table : DateRangeUtils.getYearQuarterRangeTableName(DateUtil.offsetDay(DateUtil.date(), -90))) {
            n = baseMapper.updateHistoryById(table, orderCarInfo);
            if (n > 0) {
                return n;
            }
        }
        return 0;
    }

    public ObjectResponse<List<OrderCarInfo>> getCarInfoList(Collection<String> orderNums, Long parkId) {
        return ObjectResponse.success(list(Wrappers.lambdaQuery(OrderCarInfo.class)
                .in(OrderCarInfo::getOrderNum, orderNums)));
    }
}
