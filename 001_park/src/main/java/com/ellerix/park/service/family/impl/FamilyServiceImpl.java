/*
 * Keeps the family cars of each park, a per-park recharge rule, and a history row for every
 * change, and pushes each add, delete or import to the park through PncDownHandle. Add and import
 * first check that the park config has dataCollection 2 and that a rule exists. Add, delete and
 * import then require the park's Redis marker through wsOnline, write the FamilyCar row, call
 * downFamilyCarParam with the row's generated id, and finally write a FamilyCarRecord through
 * saveCarRecord. Durations are held in seconds, derived from hour values on the request or the
 * rule. updateFamilyCarDuration deducts time reported at exit for the current month, and carExport
 * turns stored seconds and dates into display strings.
 */
package com.ellerix.park.service.family.impl;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.github.pagehelper.Page;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.PageResult;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.pnc.FamilyCarRequest;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.db.utils.PageHelperUtils;
import com.ellerix.park.Listener.ExcelHeadValidatorListener;
import com.ellerix.park.dao.family.FamilyCarCfgDao;
import com.ellerix.park.dao.family.FamilyCarDao;
import com.ellerix.park.dao.family.FamilyCarRecordDao;
import com.ellerix.park.domain.dto.family.FamilyCarCfgDto;
import com.ellerix.park.domain.dto.family.FamilyCarDto;
import com.ellerix.park.domain.dto.family.FamilyCarImport;
import com.ellerix.park.domain.dto.family.FamilyCarOrderDto;
import com.ellerix.park.domain.dto.family.IndexedCarImport;
import com.ellerix.park.domain.entity.family.FamilyCar;
import com.ellerix.park.domain.entity.family.FamilyCarCfg;
import com.ellerix.park.domain.entity.family.FamilyCarRecord;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.request.family.FamilyCarCfgParam;
import com.ellerix.park.domain.request.family.FamilyCarOrderParam;
import com.ellerix.park.domain.request.family.FamilyCarParam;
import com.ellerix.park.service.family.FamilyService;
import com.ellerix.park.service.handle.PncDownHandle;
import com.ellerix.third.utils.RedisUtils;
import com.ellerix.user.domain.vo.SaasLoginUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.multipart.MultipartFile;

/**
 * Holds no state beyond its injected collaborators. Lombok builds the constructor from the final
 * instance fields, so adding one adds a constructor argument.
 */
@Service
@RequiredArgsConstructor
public class FamilyServiceImpl implements FamilyService {

    private static final Logger log = LoggerFactory.getLogger(FamilyServiceImpl.class);

    private final ParkDao parkDao;
    private final FamilyCarDao familyCarDao;
    private final FamilyCarCfgDao familyCarCfgDao;
    private final FamilyCarRecordDao familyCarRecordDao;
    private final ParkConfigDao parkConfigDao;
    /**
     * Sends requests to the park side; only sendFamilyCar uses it.
     */
    private final PncDownHandle downHandle;
    /**
     * Read only by wsOnline, which checks for the park's field in the "pnc:protocol" hash.
     */
    private final RedisUtils redisUtils;

    /**
     * Adds one family car for the month in param. The checks run in this order: config
     * dataCollection must be 2, a rule must exist, wsOnline must pass, and no row may exist for
     * the same park, month and plate. Each failed check returns a 400, except wsOnline, which
     * throws into the catch. The insert comes before the push because downFamilyCarParam sends the
     * id that the insert generates.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<?> carAdd(FamilyCarParam param) {
        try {
            // If the park has no config row, the next line fails with a NullPointerException, and
            // the catch turns it into an error response.
            ParkConfig parkConfig = parkConfigDao.selectOne(Wrappers.lambdaQuery(ParkConfig.class).in(ParkConfig::getParkId, param.getParkId()));

            // 🚨 校验车场是否为端网云类型
            if (parkConfig.getDataCollection() != 2) {
                log.warn("车场ID: {} 不是端网云类型", parkConfig.getParkId());
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "不是端网云类型");
            }

            // 🚨 检查是否有亲情车规则
            FamilyCarCfg cfg = familyCarCfgDao.selectOne(Wrappers.lambdaQuery(FamilyCarCfg.class).eq(FamilyCarCfg::getParkId, param.getParkId()).last("limit 1"));
            // The limit 1 keeps selectOne from failing when a park has several rule rows. Only the
            // rule's presence matters here; none of its values are used in this method.
            if (cfg == null) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "车场未配置亲情车规则，请先添加规则");
            }

            // 🚨 校验状态
            wsOnline(param.getParkId());

            // 🚨 检查是否已添加
            FamilyCar carDto = familyCarDao.getFamilyCarListByParkIdAndPlateNum(param.getParkId(), param.getRechargeMonth(), param.getPlateNum());
            // The duplicate check is per month, so the same plate can be added again for a
            // different month.
            if (carDto != null) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "亲情车已添加");
            }

            FamilyCar car = getFamilyCar(param);

            // MyBatis-Plus writes the generated key back into car, and the push and the record
            // below rely on that id.
            familyCarDao.insert(car);

            // 🚨 推送到平台
            downFamilyCarParam(car.getParkId(), car.getId(), 1, car.getPlateNum(), car.getBeginTime(), car.getEndTime(), car.getRechargeDuration());

            // 🚨 记录
            saveCarRecord(car, param.getUserName(), 1, 1);
            return ObjectResponse.success();
        } catch (Exception e) {
            // The exception is caught here, so Spring's rollbackFor never sees it. Marking the
            // transaction rollback-only is what undoes the insert and the history row when a later
            // step throws.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            log.error("处理亲情车过程中发生未知错误", e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * Maps the request to a new active row (status 1, processStatus 1) with nothing used yet.
     * rechargeDuration arrives in hours and is stored in seconds as both the total and the
     * remaining time: 10 hours gives 10 * 60 * 60 = 36000. Begin and end are widened to whole days
     * in the server zone. A null rechargeDuration fails on unboxing.
     */
    public static FamilyCar getFamilyCar(FamilyCarParam param) {
        FamilyCar car = new FamilyCar();
        car.setParkId(param.getParkId());
        car.setPlateNum(param.getPlateNum());
        car.setProcessStatus(1);
        car.setName(param.getName());
        car.setPhone(param.getPhone());
        car.setAddress(param.getAddress());
        car.setRechargeMonth(param.getRechargeMonth());
        car.setBeginTime(getStartOfDay(param.getBeginTime()));
        car.setEndTime(getEndOfDay(param.getEndTime()));
        car.setRechargeDuration(param.getRechargeDuration() * 60 * 60);
        car.setElapsedDuration(0);
        // 以秒为单位
        car.setRemainingDuration(param.getRechargeDuration() * 60 * 60);
        car.setStatus(1);
        return car;
    }

    @Override
    public PageResult<FamilyCarDto> getCarList(FamilyCarParam param) {
        // The month filter is always replaced with the current server month, so this list never
        // shows other months whatever the caller sends.
        param.setRechargeMonth(new SimpleDateFormat("yyyy-MM").format(new Date()));
        // The DAO query is passed as a lambda, so PageHelperUtils runs it with the page number and
        // size.
        Page<FamilyCarDto> page = PageHelperUtils.page(param.getPageNum(), param.getPageSize(),
                () -> familyCarDao.getFamilyCarList(param));
        return PageResult.fromPages(page);
    }

    /**
     * Soft-deletes by setting processStatus 0 rather than removing the row, then pushes operation
     * type 0 and records operate 2. This method declares no transaction and marks none for
     * rollback. An unknown id yields a null car, and the catch returns an error response.
     */
    @Override
    public ObjectResponse<?> delCar(Long id, String userName) {
        try {
            FamilyCar car = familyCarDao.selectById(id);
            // wsOnline runs before the update, so a park without the Redis marker leaves the row
            // untouched.
            wsOnline(car.getParkId());
            car.setProcessStatus(0);
            familyCarDao.updateById(car);
            // 🚨 下发平台
            downFamilyCarParam(car.getParkId(), id, 0, car.getPlateNum(), car.getBeginTime(), car.getEndTime(), car.getRechargeDuration());

            // 🚨记录
            saveCarRecord(car, userName, 0, 2);
            return ObjectResponse.success();
        } catch (Exception e) {
            log.error("处理亲情车过程中发生未知错误", e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * Imports family cars for a single park from the first sheet of an Excel file. It returns at
     * the first failing check: empty sheet or more than 10000 rows, more than one park name,
     * unknown park, dataCollection not 2, wsOnline, repeated plates, blank or bad fields, no
     * access, no rule. If some rows already exist and cover is false, it returns code 4399 with
     * their count so the caller can ask the user and retry with cover true. Otherwise every row is
     * inserted or overwritten, pushed and recorded, and a summary comes back under code 5199.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, IOException.class})
    public ObjectResponse<?> carImport(MultipartFile file, Boolean cover, SaasLoginUser user) {
        try {
            // 使用监听器读取并校验Excel数据
            ExcelHeadValidatorListener<FamilyCarImport> importFamilyCarListener = new ExcelHeadValidatorListener<>(FamilyCarImport.class);
            EasyExcel.read(file.getInputStream(),
                            FamilyCarImport.class,
                            importFamilyCarListener)
                    .sheet()
                    .doRead();

            // The listener gathers rows during doRead, so this list is only complete after doRead
            // returns.
            List<FamilyCarImport> importedData = importFamilyCarListener.getDataList();
            if (importedData.isEmpty()) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "导入数据为空");
            }

            if (importedData.size() > 10000) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "单次导入记录数不能超过 10000 条，请检查文件并重新选择后导入。");
            }

            // 提取并验证车场名称
            Set<String> parkNames = importedData.stream().map(FamilyCarImport::getParkName).collect(Collectors.toSet());
            // A blank or null park name counts as its own value in the set. A sheet with one name
            // plus blank cells is therefore rejected here, before checkImportIsNull can report the
            // blanks.
            if (parkNames.size() != 1) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "仅支持单个车场导入亲情车");
            }
            // 查询车场实体
            Park park = parkDao.selectParkByName(importedData.get(0).getParkName());
            if (park == null) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "指定的车场名称在系统中不存在");
            }

            // The config is dereferenced without a null check; a park with no config row ends in
            // the generic catch.
            ParkConfig parkConfig = parkConfigDao.selectByParkId(park.getId());
            // 🚨 校验车场是否为端网云类型
            if (parkConfig.getDataCollection() != 2) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "不是端网云类型");
            }
            // 🚨 校验状态
            wsOnline(park.getId());
            // 校验导入数据是否重复
            String errMsgIsRepeat = checkImportRepeat(importedData);
            // Both checkers return an empty string when all rows pass, so a non-blank result means
            // at least one message was built.
            if (StringUtils.isNotBlank(errMsgIsRepeat)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), errMsgIsRepeat);
            }
            // 校验导入数据是否为空
            String errMsgIsNull = checkImportIsNull(importedData);
            if (StringUtils.isNotBlank(errMsgIsNull)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), errMsgIsNull);
            }

            List<Long> userAccessibleParkIds = user.getParkIds();
            // A null list skips the access check, -1 in the list grants every park, and otherwise
            // the park's id must be in the list.
            if (userAccessibleParkIds != null && !userAccessibleParkIds.contains(-1L) && !userAccessibleParkIds.contains(park.getId())) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "您无权操作车场: " + park.getParkName());
            }

            // 检查是否有亲情车规则
            FamilyCarCfg cfg = familyCarCfgDao.selectOne(Wrappers.lambdaQuery(FamilyCarCfg.class).eq(FamilyCarCfg::getParkId, park.getId()));
            // Unlike carAdd, this query has no limit 1. The rule's rechargeDuration is applied to
            // every imported row below.
            if (cfg == null) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "车场: " + park.getParkName() + " 未配置亲情车规则");
            }

            // 逐条查询已存在的亲情车记录
            List<FamilyCar> existingCars = new ArrayList<>();
            // Runs one query per row, each with that row's own month, so up to 10000 lookups can
            // run. A row counts as existing only for its own month.
            for (FamilyCarImport carImport : importedData) {
                FamilyCar existingCar = familyCarDao.getFamilyCarListByParkIdAndPlateNum(park.getId(), carImport.getRechargeMonth(), carImport.getPlateNum());
                if (existingCar != null) {
                    existingCars.add(existingCar);
                }
            }

            // 如果不允许覆盖，直接返回存在数量提示
            if (!existingCars.isEmpty() && !cover) {
                // Returned before any write, so nothing needs rolling back when the caller has not
                // agreed to overwrite.
                return ObjectResponse.failed("4399", "检测到" + existingCars.size() + "条记录在平台中已存在，是否覆盖平台原有记录？");
            }

            // 将现有记录转换为Map以便快速查找
            Map<String, FamilyCar> existingCarMap = existingCars.stream()
                    .collect(Collectors.toMap(car -> car.getParkId() + "_" + car.getPlateNum(), Function.identity(), (existingCar, newCar) -> existingCar));

            // The map key is parkId_plate without the month. checkImportRepeat has already
            // rejected repeated plates, so each key holds at most one existing row, and the
            // keep-first merge only guards against a repeat. The two counters feed the summary
            // message.
            AtomicInteger insertCount = new AtomicInteger(0);
            AtomicInteger updateCount = new AtomicInteger(0);

            // 遍历导入数据并执行插入或更新
            for (FamilyCarImport carImport : importedData) {
                // Converts the rule's hours to seconds as getFamilyCar does: a rule of 8 gives
                // 28800.
                Integer rechargeDuration = cfg.getRechargeDuration() * 60 * 60;
                String carKey = park.getId() + "_" + carImport.getPlateNum();
                FamilyCar existingCar = existingCarMap.get(carKey);

                // Rows that reach this point passed the yyyy-MM regex, so YearMonth.parse with its
                // default ISO format succeeds.
                if (existingCar == null) {
                    // 情况一：亲情车不存在，执行插入
                    YearMonth yearMonth = YearMonth.parse(carImport.getRechargeMonth());

                    // 获取指定月份的第一天
                    LocalDateTime startOfMonth = yearMonth.atDay(1).atStartOfDay();
                    // The bounds are computed in the server's default zone, running from day 1 at
                    // 00:00:00 to the month's last day at 23:59:59. These are the same edges
                    // getStartOfDay and getEndOfDay give for a single day.
                    Date startDate = Date.from(startOfMonth.atZone(ZoneId.systemDefault()).toInstant());

                    // 获取指定月份的最后一天
                    LocalDateTime endOfMonth = yearMonth.atEndOfMonth().atTime(23, 59, 59);
                    Date endDate = Date.from(endOfMonth.atZone(ZoneId.systemDefault()).toInstant());

                    FamilyCar newCar = new FamilyCar();
                    newCar.setParkId(park.getId());
                    newCar.setPlateNum(carImport.getPlateNum());
                    newCar.setName(carImport.getName());
                    newCar.setPhone(carImport.getPhone());
                    newCar.setProcessStatus(1);
                    newCar.setRechargeMonth(carImport.getRechargeMonth());
                    newCar.setRechargeDuration(rechargeDuration);
                    newCar.setElapsedDuration(0);
                    newCar.setBeginTime(startDate);
                    newCar.setEndTime(endDate);
                    newCar.setRemainingDuration(rechargeDuration);
                    newCar.setStatus(1);
                    // Must run before downFamilyCarParam, which reads the key generated by this
                    // insert.
                    familyCarDao.insert(newCar);

                    // 下发平台
                    downFamilyCarParam(newCar.getParkId(), newCar.getId(), 1, newCar.getPlateNum(),
                            newCar.getBeginTime(), newCar.getEndTime(), newCar.getRechargeDuration());

                    insertCount.incrementAndGet();
                    // 记录
                    saveCarRecord(newCar, user.getUserName(), 1, 1);
                } else {
                    // 情况二：亲情车已存在，执行覆盖更新
                    existingCar.setRechargeMonth(carImport.getRechargeMonth());
                    // Overwriting resets the allowance to the rule's full value with nothing used.
                    // It keeps the stored name, phone, processStatus and begin/end times, so the
                    // push below sends the period already on the row.
                    existingCar.setRechargeDuration(rechargeDuration);
                    existingCar.setElapsedDuration(0);
                    existingCar.setRemainingDuration(rechargeDuration);
                    existingCar.setStatus(1);
                    familyCarDao.updateById(existingCar);

                    // 下发平台
                    downFamilyCarParam(existingCar.getParkId(), existingCar.getId(), 1, existingCar.getPlateNum(),
                            existingCar.getBeginTime(), existingCar.getEndTime(), existingCar.getRechargeDuration());

                    updateCount.incrementAndGet();
                    // Records the row's stored processStatus, whereas the insert branch records 1.
                    saveCarRecord(existingCar, user.getUserName(), existingCar.getProcessStatus(), 1);
                }
            }

            // 最终操作结果
            String successMessage = "导入成功。总计处理 " + importedData.size() +
                    " 条记录，其中新增 " + insertCount.get() +
                    " 条，覆盖更新 " + updateCount.get() + " 条。";
            // Every row takes exactly one branch, so the new and updated counts always add up to
            // the total.
            return ObjectResponse.failed("5199", successMessage);
        } catch (IOException e) {
            log.error("读取上传文件失败", e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR.getCode(), "文件读取异常");
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            log.error("处理亲情车导入过程中发生未知错误", e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR.getCode(), e.getMessage());
        }
    }

    @Override
    public List<FamilyCarDto> carExport(List<FamilyCarDto> dtoList) {
        // Fills the display fields in place and returns the same list. Any status other than 1
        // shows as expired. A null status, duration or date fails on unboxing or formatting.
        dtoList.forEach(dto -> {
            // Dates are shown without time, so the validity reads as start day 至 end day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String begin = sdf.format(dto.getBeginTime());
            String end = sdf.format(dto.getEndTime());
            dto.setAgingStr(begin + "至" + end);
            if (dto.getStatus() == 1) {
                dto.setStatusStr("正常");
            } else {
                dto.setStatusStr("已过期");
            }
            dto.setRechargeDurationStr(convertSecondsToHms(dto.getRechargeDuration()));
            dto.setElapsedDurationStr(convertSecondsToHms(dto.getElapsedDuration()));
            dto.setRemainingDurationStr(convertSecondsToHms(dto.getRemainingDuration()));
        });
        return dtoList;
    }

    @Override
    public ObjectResponse<?> carCfgAdd(FamilyCarCfgParam param) {
        // Works as an upsert keyed by parkId. An existing rule is overwritten field by field and
        // keeps its id; otherwise a new row is inserted. rechargeDuration is stored in hours, and
        // import multiplies it by 3600 when it is used.
        FamilyCarCfg carCfg = familyCarCfgDao.selectOne(Wrappers.lambdaQuery(FamilyCarCfg.class).eq(FamilyCarCfg::getParkId, param.getParkId()));
        if (carCfg != null) {
            carCfg.setOperationTime(new Date());
            carCfg.setRechargeDuration(param.getRechargeDuration());
            carCfg.setAutoRechargeDate(param.getAutoRechargeDate());
            carCfg.setIsClearTime(param.getIsClearTime());
            carCfg.setUserName(param.getUserName());
            familyCarCfgDao.updateById(carCfg);
            return ObjectResponse.success();
        }
        FamilyCarCfg cfg = new FamilyCarCfg();
        cfg.setParkId(param.getParkId());
        cfg.setUserName(param.getUserName());
        cfg.setRechargeDuration(param.getRechargeDuration());
        cfg.setAutoRechargeDate(param.getAutoRechargeDate());
        cfg.setIsClearTime(param.getIsClearTime());
        cfg.setOperationTime(new Date());
        familyCarCfgDao.insert(cfg);
        return ObjectResponse.success();
    }

    @Override
    public PageResult<FamilyCarCfgDto> carCfgList(FamilyCarCfgParam param) {
        Page<FamilyCarCfgDto> page = PageHelperUtils.page(param.getPageNum(), param.getPageSize(),
                () -> familyCarCfgDao.getFamilyCarCfgList(param));
        return PageResult.fromPages(page);
    }

    @Override
    public ObjectResponse<?> carCfgUpdate(FamilyCarCfgParam param) {
        // Updates by parkId with an entity built only from the fields set here, so userName is
        // left as it was. If the park has no rule, no row matches, nothing is inserted, and
        // success is still returned.
        FamilyCarCfg carCfg = new FamilyCarCfg();
        carCfg.setRechargeDuration(param.getRechargeDuration());
        carCfg.setAutoRechargeDate(param.getAutoRechargeDate());
        carCfg.setIsClearTime(param.getIsClearTime());
        carCfg.setOperationTime(new Date());
        familyCarCfgDao.update(carCfg, Wrappers.lambdaUpdate(FamilyCarCfg.class).eq(FamilyCarCfg::getParkId, param.getParkId()));
        return ObjectResponse.success();
    }

    @Override
    public PageResult<FamilyCarOrderDto> carRecordList(FamilyCarOrderParam param) {
        // Paged the same way as getCarList, but the caller's filters are passed through unchanged.
        Page<FamilyCarOrderDto> page = PageHelperUtils.page(param.getPageNum(), param.getPageSize(),
                () -> familyCarRecordDao.getFamilyCarOrderList(param));
        return PageResult.fromPages(page);
    }

    @Override
    public int saveCarRecord(FamilyCar familyCar, String userName, Integer processStatus, Integer operate) {
        FamilyCarRecord record = new FamilyCarRecord();
        BeanUtils.copyProperties(familyCar, record);
        // Clearing the copied id makes the insert generate a new key; the car's own id is kept in
        // carId instead.
        record.setId(null);
        record.setCarId(familyCar.getId());
        record.setOperator(userName);
        record.setOperatorTime(new Date());
        record.setProcessStatus(processStatus);

        switch (operate) {
            case 0:
                record.setStatus(0);
                break;
            case 1:
                record.setStatus(1);
                break;
            case 2:
                record.setStatus(2);

                break;
        }
        return familyCarRecordDao.insert(record);
    }

    /**
     * Deducts parking time used by a family car when it exits. Only exits in the current server
     * month count, and only the first row the query returns for that park, plate and current month
     * is changed. Elapsed time is capped at the total and remaining time is floored at zero. With
     * total 36000, elapsed 30000, remaining 6000 and a use of 9000, elapsed becomes 36000 and
     * remaining 0. Errors, including a null exitTime failing on unboxing, are only logged.
     */
    @Override
    public void updateFamilyCarDuration(Long parkId, String plateNum, Integer familyCarDuration, Long exitTime) {
        log.info("更新亲情车时长接收参数：parkId {}，plateNum：{}，familyCarDuration：{}，exitTime：{}", parkId, plateNum, familyCarDuration, exitTime);
        try {
            if (!isTimestampInCurrentMonth(exitTime)) {
                return;
            }
            if (familyCarDuration == null) {
                return;
            }
            FamilyCarParam param = new FamilyCarParam();
            param.setParkIds(Collections.singletonList(parkId));
            param.setPlateNum(plateNum);
            param.setRechargeMonth(new SimpleDateFormat("yyyy-MM").format(new Date()));
            List<FamilyCarDto> list = familyCarDao.getFamilyCarList(param);
            if (list.isEmpty()) {
                return;
            }
            FamilyCarDto dto = list.get(0);

            // 计算已用时长
            Integer elapse = dto.getElapsedDuration() + familyCarDuration > dto.getRechargeDuration() ? dto.getRechargeDuration() : dto.getElapsedDuration() + familyCarDuration;

            // 计算剩余时长
            Integer remain = Math.max(dto.getRemainingDuration() - familyCarDuration, 0);

            // Elapsed and remaining are each derived from their own stored value, so they only sum
            // to the total if they already did before.
            dto.setElapsedDuration(elapse);
            dto.setRemainingDuration(remain);
            // The DTO is passed straight to updateById, and only the two duration fields were
            // changed on it.
            familyCarDao.updateById(dto);
        } catch (Exception e) {
            log.error("亲情车扣取时长发生错误", e);
        }
    }

    /**
     * Gathers every problem across all rows into one comma-separated message instead of stopping
     * at the first. Row numbers start at 2 so they match sheet rows when one header row comes
     * first; column 1 is the park, 2 the plate, 5 the month. A plate longer than 8 characters is
     * rejected. A month that fails the regex also fails isCurrentOrFutureYearMonth, so a one-digit
     * month gets both the format message and the past-month message.
     */
    private String checkImportIsNull(List<FamilyCarImport> imports) {
        StringBuilder builder = new StringBuilder();
        AtomicInteger atom = new AtomicInteger(2);
        String regex = "^(19|20)\\d\\d-(0[1-9]|1[0-2])$";
        Pattern pattern = Pattern.compile(regex);

        imports.forEach(i -> {
            if (StringUtils.isBlank(i.getParkName())) {
                builder.append("第").append(atom.get()).append("行").append("第1列：车场名称为空,");
            }
            if (StringUtils.isBlank(i.getPlateNum())) {
                builder.append("第").append(atom.get()).append("行").append("第2列：车牌号为空,");
            } else if (i.getPlateNum().length() > 8) {
                builder.append("第").append(atom.get()).append("行").append("第2列：车牌号超长,");
            }
            if (StringUtils.isBlank(i.getRechargeMonth())) {
                builder.append("第").append(atom.get()).append("行").append("第5列：当前充值周期为空,");
            } else {
                Matcher matcher = pattern.matcher(i.getRechargeMonth());
                if (!matcher.matches()) {
                    builder.append("第").append(atom.get()).append("行").append("第5列：当前充值周期格式不正确,");
                }

                // 校验日期是否是当前月或者未来月份
                if (!isCurrentOrFutureYearMonth(i.getRechargeMonth())) {
                    builder.append("第").append(atom.get()).append("行").append("第5列：不允许充值当前年月之前的日期,");
                }
            }
            atom.incrementAndGet();
        });
        return builder.toString();
    }

    /**
     * Reports each plate that appears on more than one row, listing its row numbers counted from 2
     * as in checkImportIsNull. A plate on rows 3 and 7 gives one message containing [3, 7]. Plates
     * are compared as exact strings, so rows with a null plate share the null key and are reported
     * together. HashMap iteration leaves the message order unspecified.
     */
    public String checkImportRepeat(List<FamilyCarImport> imports) {
        // 错误信息
        StringBuilder builder = new StringBuilder();
        // 创建一个索引计数器
        AtomicInteger atom = new AtomicInteger(2);
        // 创建一个Map来存储车牌号及其出现的行号
        Map<String, List<Integer>> plateLineMap = new HashMap<>();

        // 遍历并同时获取索引
        imports.forEach(fci -> {
            IndexedCarImport indexedCarImport = new IndexedCarImport();
            indexedCarImport.setLineNumber(atom.get()); // 设置当前行号
            indexedCarImport.setFamilyCarImport(fci); // 设置导入对象

            // 处理车牌号重复
            plateLineMap.computeIfAbsent(fci.getPlateNum(), k -> new ArrayList<>()).add(atom.get());
            atom.incrementAndGet();
        });

        // 检查哪些车牌号出现了多次
        plateLineMap.forEach((plate, lines) -> {
            if (lines.size() > 1) {
                builder.append("车牌号：").append(plate).append(
                        "，在以下行号").append(lines).append("重复。");
            }
        });
        return builder.toString();
    }

    /**
     * Splits the seconds into hours, minutes and seconds: 3725 gives 1 hour, 125 left over, hence
     * 2 minutes and 5 seconds. A negative input returns the message string as the result rather
     * than throwing.
     */
    public static String convertSecondsToHms(long totalSeconds) {
        // 检查输入是否为负数
        if (totalSeconds < 0) {
            return "输入的秒数不能为负数";
        }

        // 计算小时
        long hours = totalSeconds / 3600;

        // 计算剩余的秒数
        long remainingSeconds = totalSeconds % 3600;

        // 计算分钟
        long minutes = remainingSeconds / 60;

        // 计算剩余的秒数
        long seconds = remainingSeconds % 60;

        // 格式化输出
        return String.format("%d 小时 %d 分钟 %d 秒", hours, minutes, seconds);
    }

    /**
     * Keeps the calendar day the date falls on in the server zone and sets the time to 23:59:59. A
     * null input returns null.
     */
    public static Date getEndOfDay(Date inputDate) {
        // 检查输入日期是否为 null
        if (inputDate == null) {
            return null;
        }

        // 将 Date 转换为 LocalDate
        Instant inputInstant = inputDate.toInstant();
        LocalDate localDate = inputInstant.atZone(ZoneId.systemDefault()).toLocalDate();

        // 获取当天的终点时间（23:59:59）
        LocalDateTime endOfDay = localDate.atTime(23, 59, 59);

        // 将 LocalDateTime 转换为 Date
        Instant endInstant = endOfDay.atZone(ZoneId.systemDefault()).toInstant();
        return Date.from(endInstant);
    }
    /**
     * Same as getEndOfDay, except the time is set to 00:00:00 of that day.
     */
    public static Date getStartOfDay(Date inputDate) {
        // 检查输入日期是否为 null
        if (inputDate == null) {
            return null;
        }

        // 将 Date 转换为 LocalDate
        Instant inputInstant = inputDate.toInstant();
        LocalDate localDate = inputInstant.atZone(ZoneId.systemDefault()).toLocalDate();

        // 获取当天的起始时间（00:00:00）
        LocalDateTime startOfDay = localDate.atStartOfDay();

        // 将 LocalDateTime 转换为 Date
        Instant startInstant = startOfDay.atZone(ZoneId.systemDefault()).toInstant();
        return Date.from(startInstant);
    }

    /**
     * Passes the request to downHandle.signAndSend, together with the service name of the
     * DownServiceEnum constant, and returns its reply.
     */
    private String sendFamilyCar(Long parkId, FamilyCarRequest request) {
        return downHandle.signAndSend(parkId, DownServiceEnum.亲情车免费时长.getServiceName(), request);
    }

    /**
     * Builds the push request for one car and returns the send reply. Callers pass operation type
     * 1 for add and import and 0 for delete. duration is sent as given, which is seconds at every
     * call site here.
     */
    @Override
    public String downFamilyCarParam(Long parkId, Long id, Integer operationType, String plateNum, Date startDate, Date endDate, Integer duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        FamilyCarRequest request = new FamilyCarRequest();
        request.setOperationType(operationType);
        request.setPlateNum(plateNum);
        // Formatting drops the time of day. A null start or end date throws here, before anything
        // is sent.
        request.setStartDate(formatter.format(startDate));
        request.setEndDate(formatter.format(endDate));
        request.setDuration(duration);
        request.setId(id);
        return sendFamilyCar(parkId, request);
    }

    /**
     * Treats any value under the park's id in the "pnc:protocol" hash as proof of a live link,
     * without inspecting the value. It throws rather than returning, so callers' catch blocks
     * handle it; in carAdd and carImport those blocks also mark the transaction for rollback.
     */
    private void wsOnline(Long parkId) {
        String protocolValue = redisUtils.hGet("pnc:protocol", parkId.toString(), String.class);
        if (protocolValue == null) {
            throw new RuntimeException("本地中心服务与云端服务器连接异常，无法导入/删除/添加");
        }
    }

    /**
     * The input is seconds since the epoch. Both instants are placed in the server zone and only
     * their year and month are compared.
     */
    public boolean isTimestampInCurrentMonth(long timestampInSeconds) {
        Instant instant = Instant.ofEpochSecond(timestampInSeconds);
        Instant now = Instant.now();

        // 将Instant转换为LocalDateTime
        LocalDateTime targetDateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
        LocalDateTime currentDateTime = LocalDateTime.ofInstant(now, ZoneId.systemDefault());

        // 检查是否在同一年和月
        boolean sameYear = targetDateTime.getYear() == currentDateTime.getYear();
        boolean sameMonth = targetDateTime.getMonth() == currentDateTime.getMonth();

        return sameYear && sameMonth;
    }

    /**
     * The current month counts as valid. Only DateTimeParseException is caught, and it returns
     * false after printing to stderr; checkImportIsNull calls this only with non-blank values.
     */
    public boolean isCurrentOrFutureYearMonth(String yearMonthStr) {
        try {
            // 获取当前的年月
            YearMonth currentYearMonth = YearMonth.now();

            // 定义期望的日期格式
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM");

            // 解析传入的日期字符串为YearMonth对象
            YearMonth targetYearMonth = YearMonth.parse(yearMonthStr, formatter);

            // 检查传入日期是否为当前月份或未来月份
            return !targetYearMonth.isBefore(currentYearMonth);
        } catch (DateTimeParseException e) {
            // 解析失败时返回false，例如日期格式不正确
            System.err.println("日期格式不正确，请使用 yyyy-MM 格式。");
            return false;
        }
    }
}
