package com.ellerix.order.service;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.order.domain.entity.OrderTags;

import java.util.List;

/** Stand-in for the order service's order tag service. */
public interface OrderTagsService extends IBaseService<OrderTags> {

    List<OrderTags> getListByOrderNum(String orderNum, Integer tagId);
}
