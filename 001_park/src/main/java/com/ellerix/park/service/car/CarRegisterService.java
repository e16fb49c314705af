/*
 * Contract for CarRegister registered-vehicle rows on IBaseService: get and remove by id, add and
 * modify by entity, with writes returning Boolean.
 */
package com.ellerix.park.service.car;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.car.CarRegister;

/**
 * <p>
 * 登记车辆 服务类
 * </p>
 */
public interface CarRegisterService extends IBaseService<CarRegister> {

    CarRegister getCarRegisterById(Long id);

    Boolean addCarRegister(CarRegister carRegister);

    Boolean modifyCarRegister(CarRegister carRegister);

    Boolean removeCarRegisterById(Long id);
}
