package com.ellerix.fee.service.monthcar;

import java.util.List;

/** Stand-in for the fee service's month product to region binding service. */
public interface MonthProductRegionService {

    List<Integer> getRegionIds(Long productId);
}
