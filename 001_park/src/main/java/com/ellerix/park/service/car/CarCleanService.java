/*
 * Contract for CarClean inventory-count rows on IBaseService: get and remove by id, add and modify
 * by entity.
 */
package com.ellerix.park.service.car;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.car.CarClean;

/**
 * <p>
 * 车辆盘点表 服务类
 * </p>
 */
public interface CarCleanService extends IBaseService<CarClean> {

    CarClean getCarCleanById(Long id);

    Boolean addCarClean(CarClean carClean);

    Boolean modifyCarClean(CarClean carClean);

    Boolean removeCarCleanById(Long id);
}
