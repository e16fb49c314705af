/*
 * Implements ICarRegisterService over CarRegisterService for registered vehicles and
 * CarCleanService for inventory-count rows. A register with batch code "0" is not yet counted; the
 * plate check, the counts, the smallest-id lookup and the type 1 page filter all select on that
 * value. cleanCar is the write flow: it stamps a park's uncounted registers with a new batch code,
 * exits the listed orders through OrderService, then saves the clean rows asynchronously. Five
 * register reads carry @DS_SLAVE, and the other methods do not.
 */
package com.ellerix.park.service.car.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.car.ICarRegisterService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.car.CarClean;
import com.ellerix.park.domain.entity.car.CarRegister;
import com.ellerix.park.service.car.CarCleanService;
import com.ellerix.park.service.car.CarRegisterService;
import com.ellerix.third.anno.DS_SLAVE;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("iCarRegisterServiceImpl")
public class ICarRegisterServiceImpl implements ICarRegisterService {
    @Autowired
    private CarRegisterService carRegisterService;
    @Autowired
    private CarCleanService carCleanService;
    @Autowired
    private OrderService orderService;

    /**
     * Returns true when at least one uncounted register exists for this park and exact plate, so a
     * plate stops counting as registered once cleanCar stamps its batch code.
     */
    @DS_SLAVE
    @Override
    public Boolean checkPlateNumIsRegister(Long parkId, String plateNum) {
        int count = Math.toIntExact(carRegisterService.count(
                Wrappers.lambdaQuery(CarRegister.class)
                        .eq(CarRegister::getParkId, parkId)
                        .eq(CarRegister::getPlateNum, plateNum)
                        .eq(CarRegister::getBatchCode, "0")
        ));
        return count > 0;
    }

    @Override
    public ObjectResponse<CarRegister> save(CarRegister carRegister) {
        return carRegisterService.save(carRegister) ? ObjectResponse.success(carRegister) : ObjectResponse.failed(CodeConstantsEnum.ERROR);
    }

    /**
     * Pages a park's registers, newest id first. A null or empty plateNum, startTime or endTime
     * adds no filter, and the time bounds are inclusive. MyBatis-Plus derives the page count: a
     * total of 45 at size 20 gives 3 pages, which Page.instance receives with 45 and the records.
     */
    @DS_SLAVE
    @Override
    public Page<CarRegister> getRegisterPage(Long parkId, String plateNum, Integer pageNo, Integer pageSize, Integer type, String startTime, String endTime) {
        IPage<CarRegister> page = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>();
        page.setCurrent(pageNo);
        page.setSize(pageSize);
        LambdaQueryWrapper<CarRegister> queryWrapper = Wrappers.lambdaQuery(CarRegister.class);
        queryWrapper.eq(CarRegister::getParkId, parkId);
        queryWrapper.orderByDesc(CarRegister::getId);
        if (StringUtils.isNotEmpty(plateNum)) {
            queryWrapper.eq(CarRegister::getPlateNum, plateNum);
        }
        // type is unboxed here, so a null type throws NullPointerException; any value other than 1
        // selects registers already stamped with a batch code.
        if (type == 1) {
            //type：1 未盘点 2已盘点
            queryWrapper.eq(CarRegister::getBatchCode, "0");
        } else {
            queryWrapper.ne(CarRegister::getBatchCode, "0");
        }

        if (StringUtils.isNotEmpty(startTime)) {
            queryWrapper.ge(CarRegister::getCreateTime, startTime);
        }
        if (StringUtils.isNotEmpty(endTime)) {
            queryWrapper.le(CarRegister::getCreateTime, endTime);
        }
        IPage<CarRegister> page1 = carRegisterService.page(page, queryWrapper);
        return Page.instance(Math.toIntExact(page1.getPages()), page1.getTotal(), page1.getRecords());
    }

    /**
     * A null lookup becomes ERROR_404 rather than a success that carries no data.
     */
    @DS_SLAVE
    @Override
    public ObjectResponse<CarRegister> findById(Long id) {
        CarRegister carRegister = carRegisterService.getCarRegisterById(id);
        if (carRegister == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(carRegister);
    }

    /**
     * Uses the same filter as checkPlateNumIsRegister without the plate; Math.toIntExact throws
     * ArithmeticException if the count exceeds int range.
     */
    @DS_SLAVE
    @Override
    public ObjectResponse<Integer> getCurrentRegisterCarNum(Long parkId) {
        return ObjectResponse.success(Math.toIntExact(carRegisterService.count(
                Wrappers.lambdaQuery(CarRegister.class)
                        .eq(CarRegister::getParkId, parkId)
                        .eq(CarRegister::getBatchCode, "0")
        )));
    }

    /**
     * selectLimitOne receives an ascending id order, so the first row under that order is the
     * smallest uncounted id; no row gives ERROR_404.
     */
    @DS_SLAVE
    @Override
    public ObjectResponse<CarRegister> getRegisterOneBy(Long parkId) {
        CarRegister carRegister = carRegisterService.selectLimitOne(
                Wrappers.lambdaQuery(CarRegister.class)
                        .eq(CarRegister::getParkId, parkId)
                        .eq(CarRegister::getBatchCode, "0")
                        .orderByAsc(CarRegister::getId));
        if (carRegister == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(carRegister);
    }

    /**
     * Pages only clean rows of type 1, with the same optional plate filter, inclusive time filters
     * and page conversion as getRegisterPage.
     */
    @Override
    public Page<CarClean> getCleanPage(Long parkId, String plateNum, Integer pageNo, Integer pageSize, String startTime, String endTime) {
        IPage<CarClean> page = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>();
        page.setCurrent(pageNo);
        page.setSize(pageSize);
        LambdaQueryWrapper<CarClean> queryWrapper = Wrappers.lambdaQuery(CarClean.class);
        queryWrapper.eq(CarClean::getParkId, parkId);
        queryWrapper.eq(CarClean::getType, 1);
        queryWrapper.orderByDesc(CarClean::getId);
        if (StringUtils.isNotEmpty(plateNum)) {
            queryWrapper.eq(CarClean::getPlateNum, plateNum);
        }
        if (StringUtils.isNotEmpty(startTime)) {
            queryWrapper.ge(CarClean::getCreateTime, startTime);
        }
        if (StringUtils.isNotEmpty(endTime)) {
            queryWrapper.le(CarClean::getCreateTime, endTime);
        }
        IPage<CarClean> page1 = carCleanService.page(page, queryWrapper);
        return Page.instance(Math.toIntExact(page1.getPages()), page1.getTotal(), page1.getRecords());
    }

    @Override
    public ObjectResponse<CarClean> getCleanDetail(Long id) {
        CarClean carClean = carCleanService.getCarCleanById(id);
        if (carClean == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(carClean);
    }

    /**
     * Matches the batch code exactly, so "0" lists the uncounted registers. A null or empty result
     * returns failed() with no code rather than an empty success.
     */
    @Override
    public ObjectResponse<List<CarRegister>> getCarRegisterListBy(Long parkId, String batchCode) {
        List<CarRegister> registers = carRegisterService.list(
                Wrappers.lambdaQuery(CarRegister.class)
                        .eq(CarRegister::getParkId, parkId)
                        .eq(CarRegister::getBatchCode, batchCode)
        );
        if (CollectionUtils.isEmpty(registers)) {
            return ObjectResponse.failed();
        }
        return ObjectResponse.success(registers);
    }

    /**
     * Moves every uncounted register of the park to batchCode in one update. Both outcomes are
     * wrapped as success, so callers must read the Boolean data, not isSuccess, to learn what
     * update reported.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public ObjectResponse<Boolean> batchUpdateCarRegisters(Long parkId, String batchCode) {
        LambdaUpdateWrapper<CarRegister> wrapper = Wrappers.lambdaUpdate();
        wrapper.set(CarRegister::getBatchCode, batchCode);
        wrapper.eq(CarRegister::getParkId, parkId);
        wrapper.eq(CarRegister::getBatchCode, "0");
        return carRegisterService.update(wrapper) ? ObjectResponse.success(Boolean.TRUE) : ObjectResponse.success(Boolean.FALSE);
    }

    /**
     * Like batchUpdateCarRegisters, reports the saveBatch outcome only through the Boolean data.
     */
    @Override
    public ObjectResponse<Boolean> saveAllCarClean(List<CarClean> carCleanList) {
        return carCleanService.saveBatch(carCleanList) ? ObjectResponse.success(Boolean.TRUE) : ObjectResponse.success(Boolean.FALSE);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public ObjectResponse cleanCar(Long parkId, String batchCode, List<CarClean> carCleanList) {
        ObjectResponse<Boolean> updateObject = batchUpdateCarRegisters(parkId, batchCode);
        // A success response whose data is false, which batchUpdateCarRegisters returns when
        // update reports false, throws here; rollbackFor covers the exception, and clear is
        // skipped.
        if (ObjectResponse.isSuccess(updateObject) && !updateObject.getData()) {
            throw new ResponseBodyException("10005", "盘点失败,请稍后重试");
        }
        //待盘点记录剔除
        clear(carCleanList);
        return ObjectResponse.success();
    }

    /**
     * Saves the clean rows on CompletableFuture.runAsync, which uses the common ForkJoinPool. That
     * save runs outside cleanCar's transaction, and its result or exception never reaches the
     * caller, so a failed save undoes nothing. A null list throws NullPointerException at
     * stream().
     */
    public void clear(List<CarClean> carCleanList) {
        List<String> orderNums = carCleanList.stream().map(CarClean::getOrderNum).filter(Objects::nonNull).collect(Collectors.toList());
        // Null order numbers are dropped above. An exception here propagates out of cleanCar,
        // rolls back the register update and skips the clean-row save.
        orderService.batchExitOrder(orderNums, OrderOddStatusEnum.车辆盘点.getVal(), null);
        //落库待盘点数据
        CompletableFuture.runAsync(() -> saveAllCarClean(carCleanList));
    }
}
