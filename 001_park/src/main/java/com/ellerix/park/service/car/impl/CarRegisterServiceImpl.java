/*
 * Spring service implementing CarRegisterService over CarRegisterMapper, forwarding get, add,
 * modify and remove to the inherited getById, save, updateById and removeById without checks.
 * ICarRegisterServiceImpl calls getCarRegisterById for findById and uses this bean's inherited
 * count, page, list, update and selectLimitOne for its register queries.
 */
package com.ellerix.park.service.car.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.car.CarRegisterMapper;
import com.ellerix.park.domain.entity.car.CarRegister;
import com.ellerix.park.service.car.CarRegisterService;

import org.springframework.stereotype.Service;

@Service
public class CarRegisterServiceImpl extends BaseServiceImpl<CarRegisterMapper, CarRegister> implements CarRegisterService {

    @Override
    public CarRegister getCarRegisterById(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean addCarRegister(CarRegister carRegister) {
        return this.save(carRegister);
    }

    @Override
    public Boolean modifyCarRegister(CarRegister carRegister) {
        return this.updateById(carRegister);
    }

    @Override
    public Boolean removeCarRegisterById(Long id) {
        return this.removeById(id);
    }
}
