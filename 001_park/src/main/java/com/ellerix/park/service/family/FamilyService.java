/*
 * Declares the family-car operations: keeping the car list (add, page, delete, import from a file,
 * export), paging and editing the rule configs, paging the operation records and saving one,
 * deducting free time at exit, and sending a car's parameters to the park. Edits return
 * ObjectResponse<?>, list queries return a PageResult of DTOs, and saveCarRecord and
 * downFamilyCarParam return an int and a String.
 */
package com.ellerix.park.service.family;

import com.ellerix.cloudcenter.domain.PageResult;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.dto.family.FamilyCarCfgDto;
import com.ellerix.park.domain.dto.family.FamilyCarDto;
import com.ellerix.park.domain.dto.family.FamilyCarOrderDto;
import com.ellerix.park.domain.entity.family.FamilyCar;
import com.ellerix.park.domain.request.family.FamilyCarCfgParam;
import com.ellerix.park.domain.request.family.FamilyCarOrderParam;
import com.ellerix.park.domain.request.family.FamilyCarParam;
import com.ellerix.user.domain.vo.SaasLoginUser;

import java.util.Date;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 亲情车：车辆、规则、操作记录、免费时长扣减及下发端网云车场
 */
public interface FamilyService {

    ObjectResponse<?> carAdd(FamilyCarParam param);

    PageResult<FamilyCarDto> getCarList(FamilyCarParam param);

    ObjectResponse<?> delCar(Long id, String userName);

    ObjectResponse<?> carImport(MultipartFile file, Boolean cover, SaasLoginUser user);

    List<FamilyCarDto> carExport(List<FamilyCarDto> dtoList);

    ObjectResponse<?> carCfgAdd(FamilyCarCfgParam param);

    PageResult<FamilyCarCfgDto> carCfgList(FamilyCarCfgParam param);

    ObjectResponse<?> carCfgUpdate(FamilyCarCfgParam param);

    PageResult<FamilyCarOrderDto> carRecordList(FamilyCarOrderParam param);

    int saveCarRecord(FamilyCar familyCar, String userName, Integer processStatus, Integer operate);

    /**
     * 出场时扣减亲情车免费时长，familyCarDuration 以秒计，exitTime 为秒级时间戳
     */
    void updateFamilyCarDuration(Long parkId, String plateNum, Integer familyCarDuration, Long exitTime);

    String downFamilyCarParam(Long parkId, Long id, Integer operationType, String plateNum, Date startDate, Date endDate, Integer duration);
}
