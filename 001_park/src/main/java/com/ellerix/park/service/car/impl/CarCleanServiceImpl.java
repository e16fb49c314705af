/*
 * Spring service implementing CarCleanService over CarCleanMapper. Each method forwards to the
 * inherited getById, save, updateById or removeById with no checks of its own.
 * ICarRegisterServiceImpl uses this bean for clean-row pages, details and batch saves.
 */
package com.ellerix.park.service.car.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.car.CarCleanMapper;
import com.ellerix.park.domain.entity.car.CarClean;
import com.ellerix.park.service.car.CarCleanService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 车辆盘点表 服务实现类
 * </p>
 */
@Service
public class CarCleanServiceImpl extends BaseServiceImpl<CarCleanMapper, CarClean> implements CarCleanService {

	@Override
	public CarClean getCarCleanById(Long id) {
		return this.getById(id);
	}


	@Override
	public Boolean addCarClean(CarClean carClean) {
		return this.save(carClean);
	}


	@Override
	public Boolean modifyCarClean(CarClean carClean) {
		return this.updateById(carClean);
	}


	@Override
	public Boolean removeCarCleanById(Long id) {
		return this.removeById(id);
	}
}
