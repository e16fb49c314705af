package com.ellerix.cloudcenter.api.car;

import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.car.CarClean;
import com.ellerix.park.domain.entity.car.CarRegister;
import java.util.List;

/**
 * Stand-in for the remote interface of car registration and in-park car inventory cleaning.
 */
public interface ICarRegisterService {
    Boolean checkPlateNumIsRegister(Long parkId, String plateNum);

    ObjectResponse<CarRegister> save(CarRegister carRegister);

    Page<CarRegister> getRegisterPage(Long parkId, String plateNum, Integer pageNo, Integer pageSize, Integer type, String startTime, String endTime);

    ObjectResponse<CarRegister> findById(Long id);

    ObjectResponse<Integer> getCurrentRegisterCarNum(Long parkId);

    ObjectResponse<CarRegister> getRegisterOneBy(Long parkId);

    Page<CarClean> getCleanPage(Long parkId, String plateNum, Integer pageNo, Integer pageSize, String startTime, String endTime);

    ObjectResponse<CarClean> getCleanDetail(Long id);

    ObjectResponse<List<CarRegister>> getCarRegisterListBy(Long parkId, String batchCode);

    ObjectResponse<Boolean> batchUpdateCarRegisters(Long parkId, String batchCode);

    ObjectResponse<Boolean> saveAllCarClean(List<CarClean> carCleanList);

    ObjectResponse cleanCar(Long parkId, String batchCode, List<CarClean> carCleanList);
}
