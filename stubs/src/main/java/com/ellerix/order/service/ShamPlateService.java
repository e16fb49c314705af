package com.ellerix.order.service;

import com.ellerix.park.domain.entity.ShamPlate;

/** Stand-in for the order service's cloned-plate (套牌) record service. */
public interface ShamPlateService {

    void addShamPlate(ShamPlate shamPlate);
}
