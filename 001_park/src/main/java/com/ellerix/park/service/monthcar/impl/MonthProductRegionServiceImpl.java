/*
 * Looks up the regions a monthly-card product applies to by reading the product-region link rows
 * through the DAO and keeping only their region ids.
 */
package com.ellerix.park.service.monthcar.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.fee.dao.monthcar.MonthProductRegionDao;
import com.ellerix.fee.domain.entity.monthcar.MonthProductRegion;
import com.ellerix.fee.service.monthcar.MonthProductRegionService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 月卡套餐适用区域
 */
@Service
public class MonthProductRegionServiceImpl implements MonthProductRegionService {

    @Autowired
    private MonthProductRegionDao monthProductRegionDao;

    @Override
    public List<Integer> getRegionIds(Long productId) {
        // Gives one region id per matching link row, in query order, so duplicate link rows give
        // duplicate ids and a product with no rows gives an empty list.
        return monthProductRegionDao.selectList(Wrappers.lambdaQuery(MonthProductRegion.class)
                .eq(MonthProductRegion::getProductId, productId))
                .stream().map(MonthProductRegion::getRegionId).collect(Collectors.toList());
    }
}
