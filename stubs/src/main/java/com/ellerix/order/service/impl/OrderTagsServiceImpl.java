package com.ellerix.order.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderTagsDao;
import com.ellerix.order.domain.entity.OrderTags;
import com.ellerix.order.service.OrderTagsService;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the order service's order tag service, over this service's order_tags table.
 */
@Service
public class OrderTagsServiceImpl extends BaseServiceImpl<OrderTagsDao, OrderTags> implements OrderTagsService {

    @Override
    public List<OrderTags> getListByOrderNum(String orderNum, Integer tagId) {
        return list(Wrappers.lambdaQuery(OrderTags.class)
                .eq(OrderTags::getOrderNum, orderNum)
                .eq(tagId != null, OrderTags::getTagId, tagId));
    }

    public boolean addOrderTags(OrderTags orderTags) {
        return save(orderTags);
    }
}
