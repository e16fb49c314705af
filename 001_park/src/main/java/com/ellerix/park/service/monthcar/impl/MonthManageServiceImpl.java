package com.ellerix.park.service.monthcar.impl;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.CardStatusConstants;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.response.MonthCardDto;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.MoneyTool;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthOrderDao;
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.dao.monthcar.MonthProductDao;
import com.ellerix.fee.dao.monthcar.MonthRecordDao;
import com.ellerix.fee.dao.monthcar.MonthRegionDao;
import com.ellerix.fee.domain.batchrenew.dto.CalculateMonthRefundAmountDto;
import com.ellerix.fee.domain.batchrenew.dto.CalculateMonthRenewPriceDto;
import com.ellerix.fee.domain.batchrenew.dto.CheckedMonthIdDto;
import com.ellerix.fee.domain.batchrenew.dto.ConflictMonthRecordDto;
import com.ellerix.fee.domain.batchrenew.dto.CountCardStatusDto;
import com.ellerix.fee.domain.batchrenew.dto.CreateMonthRenewTaskDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthPlateNumRegionsDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthRenewDetailDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthRepeatGroupDto;
import com.ellerix.fee.domain.batchrenew.dto.PreviewMonthRenewRecordDto;
import com.ellerix.fee.domain.batchrenew.dto.PreviewMonthRenewTotalDto;
import com.ellerix.fee.domain.batchrenew.dto.ProductListDto;
import com.ellerix.fee.domain.batchrenew.dto.RefundCardInfoDto;
import com.ellerix.fee.domain.batchrenew.vo.CalculateMonthRefundAmountVo;
import com.ellerix.fee.domain.batchrenew.vo.CalculateMonthRenewPriceVo;
import com.ellerix.fee.domain.batchrenew.vo.CancelRenewMonthVo;
import com.ellerix.fee.domain.batchrenew.vo.CheckedMonthIdVo;
import com.ellerix.fee.domain.batchrenew.vo.CountCardStatusVo;
import com.ellerix.fee.domain.batchrenew.vo.CreateMonthRenewTaskVo;
import com.ellerix.fee.domain.batchrenew.vo.MonthRefundVo;
import com.ellerix.fee.domain.batchrenew.vo.MonthRepeatRecordVo;
import com.ellerix.fee.domain.batchrenew.vo.PreviewMonthRenewVo;
import com.ellerix.fee.domain.batchrenew.vo.SubmitMonthRenewVo;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthOrder;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.fee.domain.entity.monthcar.MonthSpace;
import com.ellerix.fee.service.monthcar.MonthProductRegionService;
import com.ellerix.order.domain.entity.Refund;
import com.ellerix.order.service.RefundService;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.monthcar.MonthManageService;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.RefundRequest;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MonthManageServiceImpl implements MonthManageService {

    private static final Logger log = LoggerFactory.getLogger(MonthManageServiceImpl.class);

    @Resource
    private MonthInfoDao monthInfoDao;
    @Autowired
    private MonthOrderDao monthOrderDao;
    @Autowired
    private MonthProductDao monthProductDao;
    @Resource
    private MonthPlateDao monthPlateDao;
    @Autowired
    private MonthRegionDao monthRegionDao;
    @Autowired
    private MonthProductRegionService monthProductRegionService;
    @Autowired
    private SendinfoDao sendInfoDao;
    @Autowired
    private MonthRecordDao monthRecordDao;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private ParkService parkService;
    /**
     * Holds all batch-renewal task state; nothing in this class keeps task data in memory between
     * calls.
     */
    @Autowired
    private RedisUtils redisUtils;
    /**
     * Used only by monthRefund, and only when the refund goes back along the original payment
     * route.
     */
    @Resource
    private IPayCenterService payCenterService;
    @Autowired
    private RefundService refundService;

    /**
     * Key prefix for the working list: the priced, possibly trimmed records that preview,
     * cancelPart, removeConflict and submit read. Each key is this prefix plus the task id.
     */
    private static final String RENEW_TASK = "month:batchRenew:";
    /**
     * Key prefix for the untouched selection stored by createTask; calculatePrice always starts
     * from this list, so re-pricing sees every selected card again.
     */
    private static final String ORIGINAL_RENEW_TASK = "month:batchRenew:original:";
    /**
     * Key prefix for the overlaps found by the last failed submit; calculatePrice, removeConflict,
     * conflictList and submit with the removal flag read it.
     */
    private static final String CONFLICT_MONTH = "month:batchRenew:conflict:";
    /**
     * Value 7200 passed to every redisUtils.expire call here; cacheRenewData re-applies it, so a
     * task stays alive as long as it keeps being edited.
     */
    private static final long EXPIRE_TIME = 60 * 60 * 2L;

    /**
     * Resolves a single park and the list of card ids to renew. A park name is used only when no
     * id is given and must match at most one park; if it matches none, the query falls back to the
     * caller's parks. When the park is still unknown afterwards, the returned rows must all belong
     * to exactly one park, otherwise the call fails.
     */
    @Override
    public CheckedMonthIdDto checkedMonthIdList(CheckedMonthIdVo checkedMonthIdVo, List<Long> userParkIds) {
        Long parkId = checkedMonthIdVo.getParkId();
        String parkName = checkedMonthIdVo.getParkName();
        if (parkId == null && StringUtils.isNotBlank(parkName)) {
            List<Park> parks = parkDao.selectByName(parkName);
            // Two or more parks sharing the name are rejected instead of picking one.
            if (CollectionUtils.isNotEmpty(parks) && parks.size() > 1) {
                throw new ResponseBodyException("400", "请选择一个车场续费");
            }
            if (CollectionUtils.isNotEmpty(parks)) {
                parkId = parks.get(0).getId();
                checkedMonthIdVo.setParkId(parkId);
            }
        }
        // A positive xDay turns into an expiry cut-off of today plus xDay days, so xDay 7 gives
        // the date seven days from now; any other value clears the field so a stale cut-off from
        // the request is not passed to the query.
        Integer xDay = checkedMonthIdVo.getXDay();
        if (xDay != null && xDay > 0) {
            checkedMonthIdVo.setExpireDate(LocalDate.now().plusDays(xDay));
        } else {
            checkedMonthIdVo.setExpireDate(null);
        }
        // Without a park, the query is limited to the parks this user may see.
        if (checkedMonthIdVo.getParkId() == null) {
            checkedMonthIdVo.setUserParkIds(userParkIds);
        }
        List<Map<String, Object>> mapList = monthInfoDao.selectMonthIds(checkedMonthIdVo);
        // Park is derived from the result rows. An empty result also fails here because zero
        // distinct parks is not exactly one; park_id and id are cast to Integer, so the DAO must
        // return them as Integer values.
        if (parkId == null) {
            List<Integer> parkIds = mapList.stream().map(map -> (Integer) map.get("park_id")).distinct().collect(Collectors.toList());
            if (parkIds.size() != 1) {
                throw new ResponseBodyException("400", "请选择一个车场续费");
            }
            parkId = parkIds.get(0).longValue();
        }
        List<Long> list = mapList.stream().map(map -> ((Integer) map.get("id")).longValue()).collect(Collectors.toList());
        List<Long> excludeMonthIds = checkedMonthIdVo.getExcludeMonthIds();
        // Exclusions are applied after the park has been fixed, so excluding every card still
        // returns the park with an empty id list.
        if (CollectionUtils.isNotEmpty(excludeMonthIds)) {
            list.removeIf(excludeMonthIds::contains);
        }
        CheckedMonthIdDto dto = new CheckedMonthIdDto();
        dto.setParkId(parkId);
        dto.setMonthIds(list);
        return dto;
    }

    /**
     * Counts selected cards by status. It loads each card's detail (404 when none are found),
     * partitions ids by status 3, 5 and 6, then overwrites those lists and counts on the summary
     * the DAO computes for the same ids.
     */
    @Override
    public CountCardStatusDto countCardStatus(CountCardStatusVo countCardStatusVo) {
        List<MonthRenewDetailDto> monthRepeatRecordDtos = monthInfoDao.selectByParkIdAndIds(countCardStatusVo.getParkId(), countCardStatusVo.getMonthIds());
        if (CollectionUtils.isEmpty(monthRepeatRecordDtos)) {
            throw new ResponseBodyException("404", "未获取到月卡信息");
        }
        // 已退卡
        List<Long> refundCardIds = monthRepeatRecordDtos.stream().filter(dto -> dto.getCardStatus() == 3).map(MonthRenewDetailDto::getMonthId).collect(Collectors.toList());
        // 已冻结
        List<Long> frozenCardIds = monthRepeatRecordDtos.stream().filter(dto -> dto.getCardStatus() == 5).map(MonthRenewDetailDto::getMonthId).collect(Collectors.toList());
        // 已暂停
        List<Long> pauseCardIds = monthRepeatRecordDtos.stream().filter(dto -> dto.getCardStatus() == 6).map(MonthRenewDetailDto::getMonthId).collect(Collectors.toList());

        CountCardStatusDto countCardStatusDto = monthInfoDao.countCardStatus(countCardStatusVo.getParkId(), countCardStatusVo.getMonthIds());
        countCardStatusDto.setRefundCardIds(refundCardIds);
        countCardStatusDto.setRefundCardCount(refundCardIds.size());
        countCardStatusDto.setFrozenCardIds(frozenCardIds);
        countCardStatusDto.setFrozenCardCount(frozenCardIds.size());
        countCardStatusDto.setPauseCardIds(pauseCardIds);
        countCardStatusDto.setPauseCardCount(pauseCardIds.size());
        // The total covers only these three groups, e.g. 2 refunded, 1 frozen and 0 paused gives
        // 3, not the number of selected cards.
        countCardStatusDto.setTotalCardCount(countCardStatusDto.getRefundCardCount() + countCardStatusDto.getFrozenCardCount() + countCardStatusDto.getPauseCardCount());
        return countCardStatusDto;
    }

    /**
     * Maps each product the DAO returns for the park to an id and name pair, in DAO order; no
     * products gives an empty list.
     */
    @Override
    public List<ProductListDto> productList(Long parkId) {
        List<MonthProduct> monthProducts = monthProductDao.selectAllValidateByParkId(parkId);
        List<ProductListDto> list = new ArrayList<>();
        for (MonthProduct monthProduct : monthProducts) {
            ProductListDto productListDto = new ProductListDto();
            productListDto.setProductId(monthProduct.getId());
            productListDto.setProductName(monthProduct.getName());
            list.add(productListDto);
        }
        return list;
    }

    /**
     * Pages duplicate groups among the selected cards. Rows are grouped by duplicateRecords,
     * paging runs over group ids, and each page entry lists the full detail of every distinct card
     * in that group.
     */
    @Override
    public Page<MonthRepeatGroupDto> repeatList(MonthRepeatRecordVo monthRepeatRecordVo) {
        Long parkId = monthRepeatRecordVo.getParkId();
        List<Long> ids = monthRepeatRecordVo.getMonthIds();
        List<MonthPlateNumRegionsDto> monthPlateNumRegionsDtos = monthInfoDao.selectPlateNumsAndRegionsByParkIdAndIds(parkId, ids);
        if (CollectionUtils.isEmpty(monthPlateNumRegionsDtos)) {
            throw new ResponseBodyException("404", "未获取到月卡信息");
        }
        // duplicateRecords stops scanning at the first different plate, so this relies on the DAO
        // returning rows ordered by plate.
        List<MonthPlateNumRegionsDto> plateNumRegionsDtos = duplicateRecords(monthPlateNumRegionsDtos);
        if (CollectionUtils.isEmpty(plateNumRegionsDtos)) {
            // No duplicates gives an empty page whose rows are null rather than an empty list.
            return Page.instance(0, 0L, null);
        }
        // 按照 groupId 进行分组
        Map<Long, List<MonthPlateNumRegionsDto>> groupCollect = plateNumRegionsDtos.stream().collect(Collectors.groupingBy(MonthPlateNumRegionsDto::getGroupId));
        // 重复数据分页
        Page<Long> groupPage = repeatRecordsWithPaging(groupCollect, monthRepeatRecordVo.getPageNo(), monthRepeatRecordVo.getPageSize());
        // 所有重复的cardId
        List<Long> cardIds = plateNumRegionsDtos.stream().map(MonthPlateNumRegionsDto::getMonthId).distinct().collect(Collectors.toList());
        // Details are loaded once for every duplicated card, not only those on the current page,
        // then indexed by monthId keeping the first row per id.
        List<MonthRenewDetailDto> renewDetailDtos = monthInfoDao.selectByParkIdAndIds(parkId, cardIds);
        Map<Long, MonthRenewDetailDto> collect = renewDetailDtos.stream().collect(Collectors.groupingBy(MonthRenewDetailDto::getMonthId, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        List<MonthRepeatGroupDto> list = new ArrayList<>();
        // groupId
        for (Long groupId : groupPage.getRows()) {
            List<MonthPlateNumRegionsDto> groupDtos = groupCollect.get(groupId);
            MonthRepeatGroupDto monthRepeatGroupDto = new MonthRepeatGroupDto();
            monthRepeatGroupDto.setGroupId(groupId);
            List<Long> distinctMonthIds = new ArrayList<>();
            List<MonthRenewDetailDto> groupRecords = new ArrayList<>();
            for (MonthPlateNumRegionsDto monthPlateNumRegionsDto : groupDtos) {
                // duplicateRecords can add the same monthId to a group more than once, for example
                // when a card with two plates matches two other cards, so only its first
                // occurrence is kept here.
                if (distinctMonthIds.contains(monthPlateNumRegionsDto.getMonthId())) {
                    // 去掉重复月卡
                    continue;
                }
                MonthRenewDetailDto monthRenewDetailDto = collect.get(monthPlateNumRegionsDto.getMonthId());
                // The groupId is written onto the shared detail object from the map, so a card
                // that sits in one group carries that id in the response.
                monthRenewDetailDto.setGroupId(groupId);
                groupRecords.add(monthRenewDetailDto);
                distinctMonthIds.add(monthPlateNumRegionsDto.getMonthId());
            }
            monthRepeatGroupDto.setGroupRecords(groupRecords);
            list.add(monthRepeatGroupDto);
        }
        // Totals count groups, not cards: three groups holding seven cards report total 3.
        return Page.instance(groupPage.getTotalPage(), groupPage.getTotal(), list);
    }

    /**
     * Starts a batch-renewal task. It accepts 1 to 2000 ids, refuses the selection when duplicates
     * remain, loads card details for the park, and stores them under the original-task key with a
     * fresh short id that every later step needs.
     */
    @Override
    public CreateMonthRenewTaskDto createTask(CreateMonthRenewTaskVo createMonthRenewTaskVo) {
        Long parkId = createMonthRenewTaskVo.getParkId();
        List<Long> ids = createMonthRenewTaskVo.getMonthIds();
        if (CollectionUtils.isEmpty(ids)) {
            throw new ResponseBodyException("400", "未选择月卡");
        }
        if (ids.size() > 2000) {
            throw new ResponseBodyException("400", "所选月卡数量不能超过2000");
        }
        List<MonthPlateNumRegionsDto> monthPlateNumRegionsDtos = monthInfoDao.selectPlateNumsAndRegionsByParkIdAndIds(parkId, ids);
        // The duplicate rows from the first pass are run through duplicateRecords again, and the
        // call fails only if that second pass still yields grouped rows.
        List<MonthPlateNumRegionsDto> plateNumRegionsDtos = duplicateRecords(monthPlateNumRegionsDtos);
        if (CollectionUtils.isNotEmpty(duplicateRecords(plateNumRegionsDtos))) {
            throw new ResponseBodyException("400", "检测有重复月卡，请先去除重复月卡");
        }
        List<MonthRenewDetailDto> monthRepeatRecordDtos = monthInfoDao.selectByParkIdAndIds(parkId, ids);
        if (CollectionUtils.isEmpty(monthRepeatRecordDtos)) {
            throw new ResponseBodyException("404", "未获取到月卡信息");
        }
        // 创建任务
        String taskId = UUIDTools.generateShortUuid();
        // The stored list is never edited afterwards; later steps write their filtered copies
        // under the working-task key.
        redisUtils.lRightPushAll(ORIGINAL_RENEW_TASK + taskId, monthRepeatRecordDtos);
        redisUtils.expire(ORIGINAL_RENEW_TASK + taskId, EXPIRE_TIME);
        CreateMonthRenewTaskDto createMonthRenewTaskDto = new CreateMonthRenewTaskDto();
        createMonthRenewTaskDto.setTaskId(taskId);
        return createMonthRenewTaskDto;
    }

    /**
     * Prices the task. It reads the original selection, drops cards listed as conflicts by a
     * previous submit, validates the renew method input, asks RenewalCalculator for the total, and
     * then writes the records under the working-task key. Later steps read afterEndTime and
     * renewalAmount from that cached list.
     */
    @Override
    public CalculateMonthRenewPriceDto calculatePrice(CalculateMonthRenewPriceVo calculateMonthRenewPriceVo) {
        CalculateMonthRenewPriceDto calculateMonthRenewPriceDto = new CalculateMonthRenewPriceDto();
        String taskId = calculateMonthRenewPriceVo.getTaskId();
        // Range 0 to -1 reads the whole Redis list; an empty result means the task expired or
        // never existed.
        List<MonthRenewDetailDto> monthRepeatRecordDtos = redisUtils.lRange(ORIGINAL_RENEW_TASK + taskId, 0, -1, MonthRenewDetailDto.class);
        if (CollectionUtils.isEmpty(monthRepeatRecordDtos)) {
            throw new ResponseBodyException("404", "批量续费已过期，请重新选择月卡");
        }
        // 排除时间冲突
        List<ConflictMonthRecordDto> conflictMonthRecordDtoList = redisUtils.lRange(CONFLICT_MONTH + taskId, 0, -1, ConflictMonthRecordDto.class);
        if (CollectionUtils.isNotEmpty(conflictMonthRecordDtoList)) {
            List<Long> conflictMonthIds = conflictMonthRecordDtoList.stream().map(ConflictMonthRecordDto::getMonthId).collect(Collectors.toList());
            monthRepeatRecordDtos.removeIf(monthRepeatRecordDto -> conflictMonthIds.contains(monthRepeatRecordDto.getMonthId()));
        }

        // 续费套餐
        MonthProduct monthProduct = null;
        // Method 3 rejects an end date before today; a null end date passes this check.
        if (calculateMonthRenewPriceVo.getRenewMethod() == 3) {
            if (calculateMonthRenewPriceVo.getEndDate() != null && calculateMonthRenewPriceVo.getEndDate().isBefore(LocalDate.now())) {
                throw new ResponseBodyException("400", "指定日期不能小于当前时间");
            }
        }
        // Method 2 with a product id must name an existing product; method 2 without one leaves
        // monthProduct null for the calculator.
        if (calculateMonthRenewPriceVo.getRenewMethod() == 2 && calculateMonthRenewPriceVo.getProductId() != null) {
            monthProduct = monthProductDao.selectById(calculateMonthRenewPriceVo.getProductId());
            if (monthProduct == null) {
                throw new ResponseBodyException("400", "指定的续费套餐不存在");
            }
        }
        BigDecimal totalAmount = RenewalCalculator.calculateTotalAmount(calculateMonthRenewPriceVo, monthRepeatRecordDtos, monthProduct);
        // 总金额
        calculateMonthRenewPriceDto.setSumPrice(totalAmount);
        // 缓存续费信息
        cacheRenewData(taskId, monthRepeatRecordDtos);
        // Conflicts are dropped once they have been excluded from this pricing, so the next
        // calculatePrice again includes those cards and the next submit rechecks them.
        redisUtils.remove(CONFLICT_MONTH + taskId);
        return calculateMonthRenewPriceDto;
    }

    /**
     * Shows a page of the working list, optionally filtered by plate and owner substrings,
     * together with the renewal sum of every filtered record.
     */
    @Override
    public PreviewMonthRenewTotalDto preview(PreviewMonthRenewVo previewMonthRenewVo) {
        PreviewMonthRenewTotalDto previewMonthRenewTotalDto = new PreviewMonthRenewTotalDto();
        String taskId = previewMonthRenewVo.getTaskId();
        List<MonthRenewDetailDto> monthRepeatRecordDtos = redisUtils.lRange(RENEW_TASK + taskId, 0, -1, MonthRenewDetailDto.class);
        if (CollectionUtils.isEmpty(monthRepeatRecordDtos)) {
            throw new ResponseBodyException("404", "批量续费已过期，请重新选择月卡");
        }
        if (StringUtils.isNotEmpty(previewMonthRenewVo.getPlateNum())) {
            // Substring match, case-sensitive: a filter "12" keeps a plate containing "123";
            // records with a null plate or owner would fail here.
            monthRepeatRecordDtos = monthRepeatRecordDtos.stream().filter(monthRenewDetailDto -> monthRenewDetailDto.getPlateNum().contains(previewMonthRenewVo.getPlateNum())).collect(Collectors.toList());
        }
        if (StringUtils.isNotEmpty(previewMonthRenewVo.getCardOwner())) {
            monthRepeatRecordDtos = monthRepeatRecordDtos.stream().filter(monthRenewDetailDto -> monthRenewDetailDto.getCardOwner().contains(previewMonthRenewVo.getCardOwner())).collect(Collectors.toList());
        }
        // 重复数据分页
        Page<PreviewMonthRenewRecordDto> duplicatePreviewRecordsWithPaging = previewRecordsWithPaging(monthRepeatRecordDtos, previewMonthRenewVo.getPageNo(), previewMonthRenewVo.getPageSize());
        // previewRecordsWithPaging as written returns an empty page rather than null, so the
        // normal path below handles an empty list.
        if (duplicatePreviewRecordsWithPaging == null) {
            previewMonthRenewTotalDto.setTotal(0L);
            previewMonthRenewTotalDto.setTotalPage(0);
            previewMonthRenewTotalDto.setSumRenewPrice(BigDecimal.valueOf(0L));
            return previewMonthRenewTotalDto;
        }
        previewMonthRenewTotalDto.setTotal(duplicatePreviewRecordsWithPaging.getTotal());
        previewMonthRenewTotalDto.setTotalPage(duplicatePreviewRecordsWithPaging.getTotalPage());
        previewMonthRenewTotalDto.setRows(duplicatePreviewRecordsWithPaging.getRows());
        // 总金额
        previewMonthRenewTotalDto.setSumRenewPrice(BigDecimal.valueOf(monthRepeatRecordDtos.stream().filter(Objects::nonNull).mapToDouble(o -> o.getRenewalAmount().doubleValue()).sum()).setScale(2, RoundingMode.HALF_UP));
        return previewMonthRenewTotalDto;
    }

    /**
     * Removes the given card ids from the working list and rewrites it. Removing every card
     * deletes the working key, so a later submit reports that no eligible records remain instead
     * of reporting the task as expired, because the original key still exists.
     */
    @Override
    public boolean cancelPart(CancelRenewMonthVo cancelRenewMonthVo) {
        String taskId = cancelRenewMonthVo.getTaskId();
        List<MonthRenewDetailDto> monthRepeatRecordDtos = redisUtils.lRange(RENEW_TASK + taskId, 0, -1, MonthRenewDetailDto.class);
        if (CollectionUtils.isEmpty(monthRepeatRecordDtos)) {
            throw new ResponseBodyException("404", "批量续费已过期，请重新选择月卡");
        }
        List<Long> monthIds = cancelRenewMonthVo.getMonthIds();
        monthRepeatRecordDtos.removeIf(monthRepeatRecordDto -> monthIds.contains(monthRepeatRecordDto.getMonthId()));
        cacheRenewData(taskId, monthRepeatRecordDtos);
        return true;
    }

    /**
     * 去除冲突月卡,再次续费
     */
    @Override
    public void removeConflict(String taskId) {
        List<MonthRenewDetailDto> monthRenewDetailDtos = redisUtils.lRange(RENEW_TASK + taskId, 0, -1, MonthRenewDetailDto.class);
        if (CollectionUtils.isEmpty(monthRenewDetailDtos)) {
            throw new ResponseBodyException("404", "批量续费已过期，请重新选择月卡");
        }
        List<ConflictMonthRecordDto> conflictMonthRecordDtoList = redisUtils.lRange(CONFLICT_MONTH + taskId, 0, -1, ConflictMonthRecordDto.class);
        if (CollectionUtils.isEmpty(conflictMonthRecordDtoList)) {
            throw new ResponseBodyException("400", "没有需要移除的冲突记录");
        }
        List<Long> conflictMonthIds = conflictMonthRecordDtoList.stream().map(ConflictMonthRecordDto::getMonthId).collect(Collectors.toList());
        monthRenewDetailDtos.removeIf(monthRepeatRecordDto -> conflictMonthIds.contains(monthRepeatRecordDto.getMonthId()));
        cacheRenewData(taskId, monthRenewDetailDtos);
    }

    /**
     * Applies the working list. It runs in one database transaction that rolls back on any
     * exception; overlap checking runs before any card is written, so a conflict leaves every card
     * untouched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean submit(SubmitMonthRenewVo submitMonthRenewVo, String operaAccount, int source) {
        String taskId = submitMonthRenewVo.getTaskId();
        List<MonthRenewDetailDto> monthRenewDetailDtos = redisUtils.lRange(RENEW_TASK + taskId, 0, -1, MonthRenewDetailDto.class);
        // An empty working list with a surviving original list means pricing or cancelling removed
        // every card; with neither list present the task has expired.
        if (CollectionUtils.isEmpty(monthRenewDetailDtos)) {
            List<MonthRenewDetailDto> originalMonthRenewDetailDtos = redisUtils.lRange(ORIGINAL_RENEW_TASK + taskId, 0, -1, MonthRenewDetailDto.class);
            if (CollectionUtils.isEmpty(originalMonthRenewDetailDtos)) {
                throw new ResponseBodyException("404", "批量续费已过期，请重新选择月卡");
            } else {
                throw new ResponseBodyException("404", "没有符合续费条件的记录");
            }
        }
        // 去除冲突月卡
        if (submitMonthRenewVo.getIsRemoveConflictRecord() == 1) {
            List<ConflictMonthRecordDto> conflictMonthRecordDtoList = redisUtils.lRange(CONFLICT_MONTH + taskId, 0, -1, ConflictMonthRecordDto.class);
            if (CollectionUtils.isEmpty(conflictMonthRecordDtoList)) {
                throw new ResponseBodyException("400", "没有需要移除的冲突记录");
            }
            List<Long> conflictMonthIds = conflictMonthRecordDtoList.stream().map(ConflictMonthRecordDto::getMonthId).collect(Collectors.toList());
            monthRenewDetailDtos.removeIf(monthRepeatRecordDto -> conflictMonthIds.contains(monthRepeatRecordDto.getMonthId()));
            // The trimmed list is cached before the empty check, so it stays trimmed even when
            // this call then fails.
            cacheRenewData(taskId, monthRenewDetailDtos);
            if (CollectionUtils.isEmpty(monthRenewDetailDtos)) {
                throw new ResponseBodyException("404", "请选择要续费的月卡");
            }
        }
        List<Long> monthIds = monthRenewDetailDtos.stream().map(MonthRenewDetailDto::getMonthId).collect(Collectors.toList());
        // Every record of a task shares one park, because createTask loaded them for a single park
        // id.
        Long parkId = monthRenewDetailDtos.get(0).getParkId();
        // 时间冲突的月卡
        List<ConflictMonthRecordDto> conflictList = new ArrayList<>();
        //时间冲突校验
        List<MonthCardDto> monthCardDtos = monthInfoDao.selectMonthCardsByParkId(parkId).stream().filter(monthCardDto -> !monthIds.contains(monthCardDto.getCardId().longValue())).collect(Collectors.toList());
        // 按 plateNum 分组
        Map<String, List<MonthCardDto>> collect = monthCardDtos.stream().collect(Collectors.groupingBy(MonthCardDto::getPlateNum));
        // Looked up once; only its park name goes into conflict rows.
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
        for (MonthRenewDetailDto monthRenewDetailDto : monthRenewDetailDtos) {
            // 待续费的月卡开始时间
            LocalDate afterStartTime = monthRenewDetailDto.getAfterStartTime();
            // 待续费的月卡结束时间
            LocalDate afterEndTime = monthRenewDetailDto.getAfterEndTime();
            // Records without a new end date are not checked; renewMonth skips them as well.
            if (afterEndTime == null) {
                continue;
            }
            List<MonthCardDto> monthCardDtosByPlate = collect.get(monthRenewDetailDto.getPlateNum());
            if (CollectionUtils.isNotEmpty(monthCardDtosByPlate)) {
                for (MonthCardDto monthCardDto : monthCardDtosByPlate) {
                    // 已有月卡开始时间
                    LocalDate card2StartTime = LocalDate.parse(monthCardDto.getStartDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // 已有月卡结束时间
                    LocalDate card2EndTime = LocalDate.parse(monthCardDto.getEndDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // Overlap is inclusive: a renewal covering days 10 to 20 and an existing card
                    // covering days 20 to 30 conflict on day 20.
                    Optional<LocalDate[]> overlap = getOverlap(afterStartTime, afterEndTime, card2StartTime, card2EndTime);
                    if (overlap.isPresent()) {
                        ConflictMonthRecordDto conflictMonthRecordDto = new ConflictMonthRecordDto();
                        conflictMonthRecordDto.setMonthId(monthRenewDetailDto.getMonthId());
                        conflictMonthRecordDto.setPlateNum(monthRenewDetailDto.getPlateNum());
                        conflictMonthRecordDto.setOriginalStartTime(monthRenewDetailDto.getStartTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        conflictMonthRecordDto.setOriginalEndTime(monthRenewDetailDto.getEndTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        conflictMonthRecordDto.setAfterStartTime(afterStartTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        conflictMonthRecordDto.setAfterEndTime(afterEndTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        conflictMonthRecordDto.setCard2StartTime(card2StartTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        conflictMonthRecordDto.setCard2EndTime(card2EndTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        conflictMonthRecordDto.setCard2Id(monthCardDto.getCardId().longValue());
                        conflictMonthRecordDto.setCard2Status(monthCardDto.getCardStatus());
                        conflictMonthRecordDto.setParkName(parkObjectResponse.getData().getParkName());
                        overlap.ifPresent(dates -> {
                            conflictMonthRecordDto.setConflictStartTime(dates[0].format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                            conflictMonthRecordDto.setConflictEndTime(dates[1].format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        });
                        conflictList.add(conflictMonthRecordDto);
                        // Only the first conflicting card per renewed card is recorded, so each
                        // renewed card adds at most one conflict row.
                        break;
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(conflictList)) {
            // The old list is removed first so the key holds only this run's conflicts; the
            // failure code 11014 lets the caller open the conflict list.
            redisUtils.remove(CONFLICT_MONTH + taskId);
            redisUtils.lRightPushAll(CONFLICT_MONTH + taskId, conflictList);
            redisUtils.expire(CONFLICT_MONTH + taskId, EXPIRE_TIME);
            throw new ResponseBodyException("11014", "续费月卡和现有月卡时间冲突");
        }
        // One timestamp is shared by every card updated or created in this submit.
        Date operaTime = new Date();
        for (MonthRenewDetailDto monthRepeatRecordDto : monthRenewDetailDtos) {
            renewMonth(monthRepeatRecordDto, operaAccount, operaTime, source);
        }
        return true;
    }

    /**
     * Pages the stored conflict rows; a missing or empty list is reported as an expired task.
     */
    @Override
    public Page<ConflictMonthRecordDto> conflictList(String taskId, Integer pageNo, Integer pageSize) {
        List<ConflictMonthRecordDto> conflictMonthRecordDtoList = redisUtils.lRange(CONFLICT_MONTH + taskId, 0, -1, ConflictMonthRecordDto.class);
        if (CollectionUtils.isEmpty(conflictMonthRecordDtoList)) {
            throw new ResponseBodyException("404", "批量续费已过期，请重新选择月卡");
        }
        // 冲突数据分页
        return conflictRecordsWithPaging(conflictMonthRecordDtoList, pageNo, pageSize);
    }

    /**
     * Builds refund details for one card. Cards with status 4 are refused, the displayed
     * refundable amount is the full pay money, and originalRouteRefund is set to 1 when the card's
     * last paid open or renewal order has a payment code starting with ICE.
     */
    @Override
    public RefundCardInfoDto refundCardInfo(Long parkId, Long cardId) {
        List<MonthRenewDetailDto> monthRenewDetailDtos = monthInfoDao.selectByParkIdAndIds(parkId, Collections.singletonList(cardId));
        if (CollectionUtils.isEmpty(monthRenewDetailDtos)) {
            throw new ResponseBodyException("404", "月卡不存在");
        }
        MonthRenewDetailDto monthRenewDetailDto = monthRenewDetailDtos.get(0);
        if (monthRenewDetailDto.getCardStatus() == 4) {
            throw new ResponseBodyException("400", "已过期月卡无法退款");
        }
        RefundCardInfoDto refundCardInfoDto = new RefundCardInfoDto();
        BeanUtils.copyProperties(monthRenewDetailDto, refundCardInfoDto);
        refundCardInfoDto.setCardId(monthRenewDetailDto.getMonthId());
        refundCardInfoDto.setStartTime(monthRenewDetailDto.getStartTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        refundCardInfoDto.setEndTime(monthRenewDetailDto.getEndTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        long remainDays;
        // Status 2 counts the whole span with both ends included: start day 1 and end day 30 give
        // 30. Other statuses count from today with the end day excluded: today day 10 and end day
        // 30 give 20.
        if (monthRenewDetailDto.getCardStatus() == 2) {
            remainDays = getRemainDaysByLocalDate(monthRenewDetailDto.getStartTime(), monthRenewDetailDto.getEndTime()) + 1;
        } else {
            remainDays = getRemainDaysByLocalDate(LocalDate.now(), monthRenewDetailDto.getEndTime());
        }
        refundCardInfoDto.setRemainDays(remainDays);
        // 是否原路退回 0不是 1是
        refundCardInfoDto.setOriginalRouteRefund(0);
        // 默认等于支付金额
        refundCardInfoDto.setRefundableAmount(monthRenewDetailDto.getPayMoney());
        if (this.originalRouteRefund(cardId)) {
            refundCardInfoDto.setOriginalRouteRefund(1);
        }
        return refundCardInfoDto;
    }

    /**
     * Replaces the working list with the given records and refreshes the original list's expiry.
     * An empty list leaves the working key deleted, which is how cancelPart and submit tell "no
     * eligible records" from "expired".
     */
    private void cacheRenewData(String taskId, List<MonthRenewDetailDto> monthRepeatRecordDtos) {
        redisUtils.remove(RENEW_TASK + taskId);
        if (CollectionUtils.isNotEmpty(monthRepeatRecordDtos)) {
            redisUtils.lRightPushAll(RENEW_TASK + taskId, monthRepeatRecordDtos);
            redisUtils.expire(RENEW_TASK + taskId, EXPIRE_TIME);
        }
        redisUtils.expire(ORIGINAL_RENEW_TASK + taskId, EXPIRE_TIME);
    }

    /**
     * True only when a paid order exists for the card's latest open or renewal record and its
     * payment code starts with the ICE prefix.
     */
    private boolean originalRouteRefund(Long cardId) {
        MonthOrder monthOrder = this.getMonthOrder(cardId);
        if (Objects.nonNull(monthOrder) && monthOrder.getEpayment().startsWith("ICE")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first record, in the order the DAO returns them, whose operation type is 1 or 2,
     * which monthRefund uses as the latest open or renewal record; null when none exists.
     */
    private MonthRecord getMonthRecord(Long cardId) {
        List<MonthRecord> monthRecords = monthRecordDao.selectByMonthId(cardId);
        if (CollectionUtils.isNotEmpty(monthRecords)) {
            Optional<MonthRecord> lastPayRecord = monthRecords.stream().filter(monthRecord -> Arrays.asList(1, 2).contains(monthRecord.getCardOpertype())).findFirst();
            if (lastPayRecord.isPresent()) {
                return lastPayRecord.get();
            }
        }
        return null;
    }

    /**
     * Null when there is no open or renewal record or that record's pay method is 0; otherwise the
     * order linked to that record's id, which may also be null.
     */
    private MonthOrder getMonthOrder(Long cardId) {
        MonthRecord monthRecord = this.getMonthRecord(cardId);
        if (monthRecord == null || Integer.valueOf(0).equals(monthRecord.getPayMethod())) {
            return null;
        }
        return monthOrderDao.selectByMonthRecordId(monthRecord.getId());
    }

    /**
     * Day count with the end excluded; it is negative when the end comes before the start.
     */
    private static long getRemainDaysByLocalDate(LocalDate startDate, LocalDate endDate) {
        return ChronoUnit.DAYS.between(startDate, endDate);
    }

    /**
     * Both Dates are reduced to calendar days in the system zone, so time of day is ignored: 23:00
     * on day 1 to 01:00 on day 2 counts as 1.
     */
    private static long getValidateDaysByDate(Date startDate, Date endDate) {
        LocalDate localDate1 = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate localDate2 = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return ChronoUnit.DAYS.between(localDate1, localDate2);
    }

    /**
     * Computes a refund without changing anything. Type 1 returns the card: status 2 refunds the
     * whole pay money, otherwise the days from today to the end date are refunded. Any other type
     * shortens validity: the days from the new end date to the old end date are refunded. The
     * share of pay money is then taken over the card's full inclusive span.
     */
    @Override
    public CalculateMonthRefundAmountDto calculateRefundAmount(CalculateMonthRefundAmountVo calculateMonthRefundAmountVo) {
        CalculateMonthRefundAmountDto calculateMonthRefundAmountDto = new CalculateMonthRefundAmountDto();
        Long cardId = calculateMonthRefundAmountVo.getCardId();
        MonthInfo monthInfo = monthInfoDao.load(cardId);
        if (monthInfo == null) {
            throw new ResponseBodyException("404", "月卡不存在");
        }
        // A card also counts as expired when its end time is before the start of today, even if
        // its status is not 4.
        if (monthInfo.getCardStatus() == 4 || monthInfo.getEndTime().compareTo(DateUtil.beginOfDay(new Date())) < 0) {
            throw new ResponseBodyException("400", "过期月卡不可退款或退卡");
        }
        long refundDays = 0L;
        if (calculateMonthRefundAmountVo.getRefundType() == 1) {
            if (monthInfo.getCardStatus() == 2) {
                calculateMonthRefundAmountDto.setRefundAmount(monthInfo.getPayMoney());
                return calculateMonthRefundAmountDto;
            }
            refundDays = getValidateDaysByDate(new Date(), monthInfo.getEndTime());
            if (refundDays < 0) {
                throw new ResponseBodyException("400", "退卡日期必须在月卡有效期内");
            }
            // Ending today gives zero refund days and a zero amount rather than an error.
            if (refundDays == 0) {
                calculateMonthRefundAmountDto.setRefundAmount(BigDecimal.valueOf(0L));
                return calculateMonthRefundAmountDto;
            }
        } else {
            Date newEndTime = DateTools.getParse("yyyy-MM-dd", calculateMonthRefundAmountVo.getNewEndTime());
            refundDays = getValidateDaysByDate(newEndTime, monthInfo.getEndTime());
            // The new end date must come at least one day before the current end date.
            if (refundDays <= 0) {
                throw new ResponseBodyException("400", "新截止日期必须在月卡有效期内");
            }
        }
        long betweenDay = getValidateDaysByDate(monthInfo.getStartTime(), monthInfo.getEndTime()) + 1;
        // Non-positive only when the stored end date precedes the start date.
        if (betweenDay <= 0) {
            calculateMonthRefundAmountDto.setRefundAmount(BigDecimal.valueOf(0L));
            return calculateMonthRefundAmountDto;
        }
        log.info("[月卡退款] 退款天数[{}] 月卡有效天数[{}] 支付金额[{}]", refundDays, betweenDay, monthInfo.getPayMoney());
        BigDecimal refundableAmount;
        // 退卡
        if (calculateMonthRefundAmountVo.getRefundType() == 1) {
            // Card return truncates the daily price to five decimals first: pay 300 over 30 days
            // is 10.00000 per day, and 19 remaining days give 190.00.
            refundableAmount = BigDecimal.valueOf(refundDays).multiply(monthInfo.getPayMoney().divide(BigDecimal.valueOf(betweenDay), 5, RoundingMode.DOWN));
        } else {
            // 缩短有效期
            refundableAmount = BigDecimal.valueOf(refundDays).divide(BigDecimal.valueOf(betweenDay), 5, RoundingMode.DOWN).multiply(monthInfo.getPayMoney());
        }
        // The amount never exceeds what was paid for the card.
        if (refundableAmount.compareTo(monthInfo.getPayMoney()) > 0) {
            refundableAmount = monthInfo.getPayMoney();
        }
        calculateMonthRefundAmountDto.setRefundAmount(refundableAmount.setScale(2, RoundingMode.HALF_UP));
        return calculateMonthRefundAmountDto;
    }

    /**
     * Performs a refund. After validating the card, amount and dates, it either calls the pay
     * center along the original route or records an offline refund, then reduces the card's pay
     * money, updates its status or end date, and writes a month record, a SendInfo row and a
     * Refund row inside one database transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void monthRefund(MonthRefundVo monthRefundVo, String operaAccount, int source) {
        Long cardId = monthRefundVo.getCardId();
        MonthInfo monthInfo = monthInfoDao.load(cardId);
        if (monthInfo == null) {
            throw new ResponseBodyException("404", "月卡不存在");
        }
        if (monthInfo.getCardStatus() == 3) {
            throw new ResponseBodyException("400", "请勿重复退卡");
        }
        if (monthInfo.getCardStatus() == 4 || monthInfo.getEndTime().compareTo(DateUtil.beginOfDay(new Date())) < 0) {
            throw new ResponseBodyException("400", "月卡已过期");
        }
        long productId = monthInfo.getProductId();
        String newEndTime = monthRefundVo.getNewEndTime();
        String refundAmount = monthRefundVo.getRefundAmount();
        //校验退款金额
        if (NumberUtils.parseDouble(monthRefundVo.getRefundAmount()) < 0.0) {
            throw new ResponseBodyException("400", "退费金额不能小于0元");
        }
        if (new BigDecimal(refundAmount).compareTo(monthInfo.getPayMoney()) > 0) {
            throw new ResponseBodyException("400", "退费金额不能大于支付金额");
        }
        // 效验时间
        if (monthRefundVo.getRefundType() == 2) {
            // The new end date is compared as a Date against the stored start and end times, so a
            // value equal to either bound passes this check.
            if (DateTools.getParse("yyyy-MM-dd", monthRefundVo.getNewEndTime()).compareTo(monthInfo.getStartTime()) < 0 || DateTools.getParse("yyyy-MM-dd", monthRefundVo.getNewEndTime()).compareTo(monthInfo.getEndTime()) > 0) {
                throw new ResponseBodyException("400", "新截止日期必须在月卡有效期内【不含开始和结束日期】");
            }
        }
        List<String> plateNums = monthInfoDao.selectPlateNums(cardId);
        if (CollectionUtils.isEmpty(plateNums)) {
            throw new ResponseBodyException("400", "月卡未绑定车牌");
        }
        MonthProduct monthProduct = monthProductDao.selectById(productId);
        if (monthProduct == null) {
            throw new ResponseBodyException("404", "月卡套餐不存在");
        }
        MonthRecord monthRecord = new MonthRecord();
        String tradeNo = CodeTools.GenerateTradeNo();
        int refundWay;
        // 原路退回
        if (monthRefundVo.getRefundMethod() == 1) {
            MonthOrder monthOrder = this.getMonthOrder(cardId);
            if (monthOrder == null) {
                throw new ResponseBodyException("400", "仅云泊支付支持原路退回");
            }
            tradeNo = monthOrder.getTradeNo();
            // A pay method that toPrimitive turns into 0 is recorded as refund way 1; any other
            // value, such as 3, is kept as is.
            refundWay = NumberUtils.toPrimitive(monthOrder.getPayMethod()) == 0 ? 1 : monthOrder.getPayMethod();
            // A zero amount skips the pay-center call and is recorded with refund status 3
            // directly.
            if (NumberUtils.parseDouble(monthRefundVo.getRefundAmount()) <= 0.0) {
                monthRecord.setRefundStatus(3);
            } else {
                ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(monthInfo.getParkId());
                RefundRequest request = new RefundRequest();
                request.setParkCode(parkObjectResponse.getData().getParkCode());
                request.setTradeNo(monthOrder.getTradeNo());
                request.setOutTradeNo(monthOrder.getOutTradeNo());
                // Each refund gets its own trade number, the letter R followed by a newly
                // generated trade number.
                request.setRefundTradeNo("R" + CodeTools.GenerateTradeNo());
                request.setPrice(MoneyTool.fromYuanToFen(monthRefundVo.getRefundAmount()));
                if (StringUtils.isBlank(monthRefundVo.getRemark())) {
                    request.setOrderNote(monthRefundVo.getRefundType() == 1 ? "退卡" : "缩短有效期");
                } else {
                    request.setOrderNote(monthRefundVo.getRemark());
                }
                ObjectResponse<RefundResponse> refundResponse = payCenterService.refund(request);
                // A failed pay-center response throws before anything is written to the database,
                // carrying the pay center's message.
                if (!ObjectResponse.isSuccess(refundResponse)) {
                    throw new ResponseBodyException("400", "退款失败[" + refundResponse.getMsg() + "]");
                }
                final RefundResponse data = refundResponse.getData();
                monthRecord.setRefundStatus(data.getRefundStatus());
                monthRecord.setRefundNo(data.getRefundTradeNo());
            }
        } else {
            // Offline refunds use way 1 and status 3, no payment trade number, and a generated
            // R-prefixed refund number.
            refundWay = 1;
            monthRecord.setRefundStatus(3);
            tradeNo = "";
            monthRecord.setRefundNo("R" + CodeTools.GenerateTradeNo());
        }
        String pj = String.join(",", plateNums);
        // 修改月卡
        MonthInfo monthInfoUpdate = new MonthInfo();
        monthInfoUpdate.setId(cardId);
        monthInfoUpdate.setOperAccount(operaAccount);
        monthInfoUpdate.setUpdateTime(new Date());
        // 更新支付金额
        monthInfoUpdate.setPayMoney(monthInfo.getPayMoney().subtract(new BigDecimal(refundAmount)));
        if (monthRefundVo.getRefundType() == 1) {
            monthInfoUpdate.setCardStatus(3);
        } else {
            // 新结束时间在今天之前即为过期
            if (LocalDate.parse(newEndTime).isBefore(LocalDate.now())) {
                monthInfoUpdate.setCardStatus(4);
            }
            // 只有缩短有效期才更新结束时间
            monthInfoUpdate.setEndTime(DateTools.getParse("yyyy-MM-dd", newEndTime));
        }
        monthInfoDao.update(monthInfoUpdate);
        //添加月卡记录
        monthRecord.setMonthId(cardId);
        if (monthRefundVo.getRefundType() == 1) {
            monthRecord.setCardOpertype(MonthRecord.CardOpertype.退卡.getType());
        } else {
            monthRecord.setCardOpertype(MonthRecord.CardOpertype.缩短有效期.getType());
        }

        monthRecord.setIsOverdue(0);
        List<Integer> regionIds = new ArrayList<>();
        if (monthProduct.getSupportRegion() == 1) {
            regionIds = monthProductRegionService.getRegionIds(monthProduct.getId());
        }
        monthRecord.setProductId(productId);
        monthRecord.setParkId(monthProduct.getParkId());
        monthRecord.setCardProperty(monthInfo.getCardProperty());
        monthRecord.setCardOwner(monthInfo.getCardOwner());
        monthRecord.setPhone(monthInfo.getPhone());
        monthRecord.setPlotCount(monthInfo.getPlotCount());
        // 购买数量
        monthRecord.setCount(1);
        // 收款金额
        monthRecord.setPayMoney(0d);
        // 取最近的续费或者开卡记录
        MonthRecord openOrRenewMonthRecord = getMonthRecord(cardId);
        if (openOrRenewMonthRecord != null) {
            monthRecord.setPayMethod(NumberUtils.toPrimitive(openOrRenewMonthRecord.getPayMethod(), 2));
            monthRecord.setPayChannel(openOrRenewMonthRecord.getPayChannel());
        }
        monthRecord.setOperAccount(operaAccount);
        // 操作类型为缩短有效期
        if (monthRefundVo.getRefundType() == 2) {
            if (StringUtils.isBlank(monthRefundVo.getRemark())) {
                // For shortened validity the remark shows the original start date and the new end
                // date, appended to any caller remark.
                monthRecord.setRemark("退款后月卡生效时间：" + DateTools.getFormat("yyyy-MM-dd", monthInfo.getStartTime()) + "-" + newEndTime);
            } else {
                monthRecord.setRemark(monthRefundVo.getRemark() + "；退款后月卡生效时间：" + DateTools.getFormat("yyyy-MM-dd", monthInfo.getStartTime()) + "-" + newEndTime);
            }
        } else {
            monthRecord.setRemark(monthRefundVo.getRemark());
        }
        if (CollectionUtils.isNotEmpty(regionIds)) {
            String rg = StrUtil.join(",", regionIds);
            monthRecord.setRegionId(rg);
        }
        List<String> spaces = monthInfoDao.selectSpaces(monthInfo.getId());
        if (CollectionUtils.isNotEmpty(spaces)) {
            String sj = String.join(",", spaces);
            monthRecord.setSpaceNum(sj);
        }
        monthRecord.setPlateNum(pj);
        // Start and end come from the card as loaded before the update, so they show the old
        // period; for type 2 the after fields carry the new one.
        monthRecord.setStartTime(monthInfo.getStartTime());
        monthRecord.setEndTime(monthInfo.getEndTime());
        // 缩短有效期更新时间
        if (monthRefundVo.getRefundType() == 2) {
            monthRecord.setAfterStartTime(monthInfo.getStartTime());
            monthRecord.setAfterEndTime(DateTools.getParse("yyyy-MM-dd", monthRefundVo.getNewEndTime()));
        }
        monthRecord.setRefundMethod(refundWay);
        monthRecord.setRefund(NumberUtils.parseDouble(refundAmount));
        // The newest record for this card by id supplies addAmount and addDay, carried over
        // unchanged.
        MonthRecord monthRecordLast = monthRecordDao.selectOne(Wrappers.lambdaQuery(MonthRecord.class).eq(MonthRecord::getMonthId, cardId).orderByDesc(MonthRecord::getId).last("limit 1"));
        if (monthRecordLast != null) {
            monthRecord.setAddAmount(monthRecordLast.getAddAmount());
            monthRecord.setAddDay(monthRecordLast.getAddDay());
        }
        monthRecord.setCreateTime(new Date());
        monthRecord.setUpdateTime(new Date());
        monthRecordDao.insert(monthRecord);
        // Built after the insert so it uses the id the insert assigned to the new record.
        SendInfo sendInfo = new SendInfo(monthRecord.getParkId(), monthRecord.getId(), DownServiceEnum.月卡.getServiceType());
        sendInfoDao.insert(sendInfo);
        log.info("[添加月卡记录] monthRecord:{}", monthRecord);
        /**退款记录*/
        Refund refund = new Refund();
        // .退卡
        if (monthRefundVo.getRefundType() == 1) {
            // Refund type 1 marks a card return and 3 a shortened validity.
            refund.setType(1);
        } else {
            // .缩短有效期
            refund.setType(3);
        }
        refund.setParkId(monthInfo.getParkId());
        refund.setPlateNum(pj);
        refund.setRefundPrice(new BigDecimal(monthRefundVo.getRefundAmount()));
        refund.setRefundStatus(monthRecord.getRefundStatus());
        refund.setRefundWay(refundWay);
        // The refund points at the month record by its id, stored as a string.
        refund.setOrderNum(String.valueOf(monthRecord.getId()));
        refund.setDetailTime(monthRecord.getUpdateTime());
        refund.setPayTradeNo(tradeNo);
        refund.setRefundTradeNo(monthRecord.getRefundNo());
        refund.setOperator(operaAccount);
        refund.setRefundSource(source);
        refundService.save(refund);
        log.info("[添加退款记录] refund:{}", refund);
    }

    /**
     * Applies one priced record. Records with no new end date, no change of end date or no renewal
     * amount are skipped and still count as success. Otherwise the card is extended in place when
     * the product is unchanged and the new period follows on; if not, a new card row is opened
     * with copied plates, spaces and regions. In both cases a month record and a SendInfo row are
     * written.
     */
    public boolean renewMonth(MonthRenewDetailDto monthRenewDetailDto, String operaAccount, Date operaTime, int source) {
        if (monthRenewDetailDto.getAfterEndTime() == null || monthRenewDetailDto.getEndTime().isEqual(monthRenewDetailDto.getAfterEndTime()) || monthRenewDetailDto.getRenewalAmount() == null) {
            log.info("跳过无需续费{}", monthRenewDetailDto);
            return true;
        }
        long productId = monthRenewDetailDto.getProductId();
        long monthInfoId = monthRenewDetailDto.getMonthId();
        MonthProduct monthProduct = monthProductDao.selectById(productId);
        List<Integer> regionIds = new ArrayList<>();
        if (monthProduct.getSupportRegion() == 1) {
            regionIds = monthProductRegionService.getRegionIds(monthProduct.getId());
        }
        List<String> spaces = monthInfoDao.selectSpaces(monthInfoId);
        //车牌
        String plateNums = monthRenewDetailDto.getPlateNum();
        log.info("续费车牌号[{}]", plateNums);
        MonthInfo monthInfo = monthInfoDao.load(monthRenewDetailDto.getMonthId());
        //套餐是否相同,续费时间是否间隔大于1天
        boolean diffProduct = NumberUtils.toPrimitive(monthRenewDetailDto.getOriginalProductId()) != NumberUtils.toPrimitive(monthRenewDetailDto.getProductId());
        // Hutool counts whole days between the current end and the new start: end at day 30 and
        // new start at day 31 gives 1 and extends in place, while a new start at day 33 gives 3
        // and opens a new card.
        boolean discreteDate = DateUtil.between(monthInfo.getEndTime(), convertLocalDateToDate(monthRenewDetailDto.getAfterStartTime()), DateUnit.DAY) > 1;
        //新开月卡判定
        boolean isOpenCard = diffProduct || discreteDate;
        if (!isOpenCard) {
            // 套餐相同且时间连续, 直接更新
            monthInfo.setId(monthInfo.getId());
            // 如果过期, 变更为生效
            Integer cardStatus = monthRenewDetailDto.getCardStatus();
            // An expired card whose new end is today or later becomes active again; otherwise its
            // status is left as it was.
            if (cardStatus == 4 && !monthRenewDetailDto.getAfterEndTime().isBefore(LocalDate.now())) {
                monthInfo.setCardStatus(CardStatusConstants.生效中);
            }
            monthInfo.setOperAccount(operaAccount);
            monthInfo.setEndTime(convertLocalDateToDate(monthRenewDetailDto.getAfterEndTime()));
            monthInfo.setUpdateTime(operaTime);
            // Pay money accumulates: 300 already paid plus a 150 renewal stores 450.
            monthInfo.setPayMoney(NumberUtils.decimalAdd(monthInfo.getPayMoney(), monthRenewDetailDto.getRenewalAmount()));
            monthInfoDao.update(monthInfo);
        } else {
            // 新开月卡
            monthInfo.setId(null);
            Date startDate = convertLocalDateToDate(monthRenewDetailDto.getAfterStartTime());
            Date endDate = convertLocalDateToDate(monthRenewDetailDto.getAfterEndTime());
            monthInfo.setProductId(productId);
            monthInfo.setStartTime(startDate);
            monthInfo.setEndTime(endDate);
            // A card whose end day is already over is created as expired, one starting later than
            // now as pending, and any other as active; using the end of the end day keeps a card
            // ending today active.
            if (DateUtil.endOfDay(endDate).getTime() <= System.currentTimeMillis()) {
                monthInfo.setCardStatus(CardStatusConstants.已过期);
            } else if (startDate.getTime() > System.currentTimeMillis()) {
                monthInfo.setCardStatus(CardStatusConstants.待生效);
            } else {
                monthInfo.setCardStatus(CardStatusConstants.生效中);
            }
            // 购买数量
            monthInfo.setCount(1);
            // 金额
            monthInfo.setPayMoney(monthRenewDetailDto.getRenewalAmount() == null ? BigDecimal.ZERO : monthRenewDetailDto.getRenewalAmount());
            monthInfo.setOperAccount(operaAccount);
            monthInfo.setCreateTime(operaTime);
            monthInfo.setUpdateTime(operaTime);
            monthInfoDao.insert(monthInfo);
            log.info("[新开月卡] monthInfo:{}", JsonUtils.toString(monthInfo));
            // 过期月卡按新开卡处理, 原卡标记删除
            if (monthRenewDetailDto.getCardStatus() == 4) {
                MonthInfo updateEntity = new MonthInfo();
                updateEntity.setId(monthRenewDetailDto.getMonthId());
                updateEntity.setDeleteStatus(1);
                updateEntity.setOperAccount("system");
                monthInfoDao.updateById(updateEntity);
                log.info("[月卡续费] 过期月卡按新开卡, 更新过期卡为删除, id[{}]", monthRenewDetailDto.getMonthId());

            }
            // 车牌
            for (String s : monthRenewDetailDto.getPlateNum().split(",")) {
                MonthPlate monthPlate = new MonthPlate();
                monthPlate.setMonthId(monthInfo.getId());
                monthPlate.setParkId(monthInfo.getParkId());
                monthPlate.setPlateNum(s);
                monthPlateDao.insert(monthPlate);
            }
            //车位
            spaces.forEach(space -> {
                MonthSpace monthSpace = new MonthSpace();
                monthSpace.setMonthId(monthInfo.getId());
                monthSpace.setSpaceNum(space);
                monthPlateDao.insertSpace(monthSpace);
            });
            // 区域
            if (CollectionUtils.isNotEmpty(regionIds)) {
                regionIds.forEach(regionId -> {
                    MonthRegion regionRecord = new MonthRegion();
                    regionRecord.setMonthId(monthInfo.getId());
                    regionRecord.setRegionId((long) regionId);
                    monthRegionDao.insert(regionRecord);
                });
            } else {
                // A card with no region ids still gets one region row, with region id 0.
                MonthRegion monthRegion = new MonthRegion();
                monthRegion.setMonthId(monthInfo.getId());
                //区域有全部区域标记
                monthRegion.setRegionId(0L);
                monthRegionDao.insert(monthRegion);
            }

        }

        //添加月卡记录
        MonthRecord monthRecord = new MonthRecord();
        // This is the new card's id when a card was opened and the original id when it was
        // extended, so the record follows the row that changed.
        monthRecord.setMonthId(monthInfo.getId());
        monthRecord.setCardOpertype(isOpenCard ? MonthRecord.CardOpertype.新增.getType() : MonthRecord.CardOpertype.续费.getType());
        monthRecord.setIsOverdue(0);
        monthRecord.setProductId(productId);
        monthRecord.setParkId(monthProduct.getParkId());
        monthRecord.setCardProperty(monthInfo.getCardProperty());
        monthRecord.setCardOwner(monthInfo.getCardOwner());
        monthRecord.setPhone(monthInfo.getPhone());
        monthRecord.setPlotCount(monthInfo.getPlotCount());
        // 购买数量
        monthRecord.setCount(1);
        // 收款金额
        monthRecord.setPayMoney(monthRenewDetailDto.getRenewalAmount().doubleValue());
        // 支付方式 现金
        monthRecord.setPayMethod(MonthRecord.PayMethod.现金.getType());
        // 来源
        monthRecord.setPayChannel(source);
        monthRecord.setOperAccount(operaAccount);
        // The remark prints both dates in LocalDate's ISO form, joined by a hyphen.
        monthRecord.setRemark("续费时间：" + monthRenewDetailDto.getAfterStartTime() + "-" + monthRenewDetailDto.getAfterEndTime());
        if (CollectionUtils.isNotEmpty(regionIds)) {
            String rg = StrUtil.join(",", regionIds);
            monthRecord.setRegionId(rg);
        }
        if (CollectionUtils.isNotEmpty(spaces)) {
            String sj = String.join(",", spaces);
            monthRecord.setSpaceNum(sj);
        }
        monthRecord.setPlateNum(plateNums);
        monthRecord.setStartTime(monthInfo.getStartTime());
        monthRecord.setEndTime(monthInfo.getEndTime());
        monthRecord.setRenewDays(monthRenewDetailDto.getRenewDays());
        monthRecord.setDailyFee(monthRenewDetailDto.getDailyFee());
        monthRecord.setEndTime(monthInfo.getEndTime());
        monthRecord.setCreateTime(operaTime);
        monthRecord.setUpdateTime(operaTime);
        monthRecordDao.insert(monthRecord);
        SendInfo sendInfo = new SendInfo(monthRecord.getParkId(), monthRecord.getId(), DownServiceEnum.月卡.getServiceType());
        sendInfoDao.insert(sendInfo);
        log.info("[添加月卡记录] monthRecord:{}", JsonUtils.toString(monthRecord));
        return true;
    }

    /**
     * Converts every record for display, then returns one page of them. Page numbers start at 1; a
     * page beyond the last gives an empty row list with correct totals, so an empty input gives
     * zero pages and never null.
     */
    public Page<PreviewMonthRenewRecordDto> previewRecordsWithPaging(List<MonthRenewDetailDto> records, int pageNo, int pageSize) {
        List<PreviewMonthRenewRecordDto> list = new ArrayList<>();
        for (MonthRenewDetailDto record : records) {
            PreviewMonthRenewRecordDto previewMonthRenewRecordDto = new PreviewMonthRenewRecordDto();
            BeanUtils.copyProperties(record, previewMonthRenewRecordDto);
            previewMonthRenewRecordDto.setPaymoney(record.getProductMoney());
            previewMonthRenewRecordDto.setCurrEndTime(record.getEndTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            if (record.getAfterEndTime() != null) {
                previewMonthRenewRecordDto.setAfterEndTime(record.getAfterEndTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            }
            list.add(previewMonthRenewRecordDto);
        }
        int totalRecords = list.size();
        // Pages are rounded up: 45 records at size 20 give 3 pages, and page 3 covers indices 40
        // to 44.
        int totalPages = totalRecords == 0 ? 0 : (int) Math.ceil((double) totalRecords / pageSize);
        if (pageNo > totalPages) {
            return Page.instance(totalPages, totalRecords, new ArrayList<>());
        }
        // 计算当前页的起始和结束索引
        int fromIndex = (pageNo - 1) * pageSize;
        int toIndex = Math.min(fromIndex + pageSize, totalRecords);
        // 获取当前页的数据
        List<PreviewMonthRenewRecordDto> pageData = list.subList(fromIndex, toIndex);
        return Page.instance(totalPages, totalRecords, pageData);
    }

    /**
     * Same paging rules as previewRecordsWithPaging, applied directly to the stored conflict rows.
     */
    public Page<ConflictMonthRecordDto> conflictRecordsWithPaging(List<ConflictMonthRecordDto> records, int pageNo, int pageSize) {
        int totalRecords = records.size();
        int totalPages = totalRecords == 0 ? 0 : (int) Math.ceil((double) totalRecords / pageSize);
        if (pageNo > totalPages) {
            return Page.instance(totalPages, totalRecords, new ArrayList<>());
        }
        // 计算当前页的起始和结束索引
        int fromIndex = (pageNo - 1) * pageSize;
        int toIndex = Math.min(fromIndex + pageSize, totalRecords);
        // 获取当前页的数据
        List<ConflictMonthRecordDto> pageData = records.subList(fromIndex, toIndex);
        return Page.instance(totalPages, totalRecords, pageData);
    }

    /**
     * Pages the group ids of the map in its iteration order, using the same rounding and
     * out-of-range rules as the other paging helpers.
     */
    public Page<Long> repeatRecordsWithPaging(Map<Long, List<MonthPlateNumRegionsDto>> listMap, int pageNo, int pageSize) {
        ArrayList<Long> result = new ArrayList<>(listMap.keySet());
        int totalRecords = result.size();
        int totalPages = totalRecords == 0 ? 0 : (int) Math.ceil((double) totalRecords / pageSize);
        if (pageNo > totalPages) {
            return Page.instance(totalPages, totalRecords, new ArrayList<>());
        }
        // 计算当前页的起始和结束索引
        int fromIndex = (pageNo - 1) * pageSize;
        int toIndex = Math.min(fromIndex + pageSize, totalRecords);

        // 获取当前页的数据
        List<Long> groupIds = result.subList(fromIndex, toIndex);
        return Page.instance(totalPages, totalRecords, groupIds);
    }

    /**
     * Finds duplicate cards among rows sorted by plate. For each unprocessed row it collects later
     * rows with the same plate whose regions overlap it and gives the set one group id; a set
     * containing a monthId that is already grouped reuses that group's id. Only rows that land in
     * a group of two or more are returned.
     */
    private List<MonthPlateNumRegionsDto> duplicateRecords(List<MonthPlateNumRegionsDto> records) {

        List<MonthPlateNumRegionsDto> result = new ArrayList<>();
        // Advances for every new set, even one that reused an existing id, so group ids can have
        // gaps.
        long groupId = 1L;  // 用来标记重复组

        Set<Integer> processedIndices = new HashSet<>();  // 用于标记已处理过的索引
        Map<Long, Long> monthIdGroupIdMap = new HashMap<>();  // 记录 monthId 与组号的映射

        for (int i = 0; i < records.size(); i++) {
            if (processedIndices.contains(i)) {
                continue;
            }

            MonthPlateNumRegionsDto current = records.get(i);
            String currentPlateNum = current.getPlateNum();
            List<MonthPlateNumRegionsDto> duplicates = new ArrayList<>();
            duplicates.add(current);
            processedIndices.add(i);

            // 检查后续记录中是否有重复的 plateNum（并且还要检查 regionName 是否有交集）
            for (int j = i + 1; j < records.size(); j++) {
                if (processedIndices.contains(j)) {
                    continue;
                }

                MonthPlateNumRegionsDto other = records.get(j);
                // Stopping at the first other plate is correct only while equal plates are
                // adjacent.
                if (!currentPlateNum.equals(other.getPlateNum())) {
                    break;  // 由于按排序列返回数据所以当车牌不一致时既可以退出了
                }

                // 如果 plateNum 相同，检查 plateNum 和 regionName 是否有交集
                if (hasPlateMatch(current, other) && hasRegionMatch(current, other)) {
                    duplicates.add(other);
                    processedIndices.add(j);
                }
            }

            // 如果找到重复记录，就分配同一个 groupId
            if (duplicates.size() > 1) {
                List<Long> monthIds = duplicates.stream().map(MonthPlateNumRegionsDto::getMonthId).collect(Collectors.toList());

                // 检查是否有相同的 monthId，并使用相同的 groupId
                Long thisGroupId = monthIds.stream()
                        .map(monthIdGroupIdMap::get)
                        .filter(Objects::nonNull)
                        .findFirst()
                        .orElse(groupId);

                // 为所有相关的 monthId 分配相同的 groupId
                for (MonthPlateNumRegionsDto dto : duplicates) {
                    monthIdGroupIdMap.put(dto.getMonthId(), thisGroupId);
                    dto.setGroupId(thisGroupId);
                    result.add(dto);
                }

                groupId++;
            }
        }
        return result;
    }

    // 判断 plateNum 是否相同
    private boolean hasPlateMatch(MonthPlateNumRegionsDto record1, MonthPlateNumRegionsDto record2) {
        return record1.getPlateNum().equals(record2.getPlateNum());
    }

    // 判断 regionName 是否有交集
    private boolean hasRegionMatch(MonthPlateNumRegionsDto record1, MonthPlateNumRegionsDto record2) {
        // Any record whose joined region names contain the whole-park name overlaps every other
        // record.
        if (record1.getRegionNames().contains("全车场") || record2.getRegionNames().contains("全车场")) {
            return true;
        }
        // Names are split on commas and compared exactly, without trimming spaces.
        String[] regionNames1 = record1.getRegionNames().split(",");
        String[] regionNames2 = record2.getRegionNames().split(",");

        for (String regionName1 : regionNames1) {
            for (String regionName2 : regionNames2) {
                if (regionName1.equals(regionName2)) {
                    return true;  // 如果 regionName 有交集
                }
            }
        }
        return false;
    }

    /**
     * Returns the shared inclusive range of two date ranges, or empty when one ends before the
     * other starts: days 5 to 15 and 10 to 20 give 10 to 15, and days 5 to 10 and 10 to 20 give 10
     * to 10.
     */
    public static Optional<LocalDate[]> getOverlap(LocalDate start1, LocalDate end1, LocalDate start2, LocalDate end2) {
        // 判断是否有交集
        if (end1.isBefore(start2) || end2.isBefore(start1)) {
            return Optional.empty(); // 没有交集
        }

        // 计算交集的开始时间：取 max(start1, start2)
        LocalDate overlapStart = start1.isAfter(start2) ? start1 : start2;

        // 计算交集的结束时间：取 min(end1, end2)
        LocalDate overlapEnd = end1.isBefore(end2) ? end1 : end2;

        // 返回交集范围
        return Optional.of(new LocalDate[]{overlapStart, overlapEnd});
    }

    /**
     * Maps a calendar day to midnight at the start of that day in the system zone, matching how
     * getValidateDaysByDate reads Dates back.
     */
    private static Date convertLocalDateToDate(LocalDate localDate) {

        LocalDateTime localDateTime = localDate.atStartOfDay();
        // 将LocalDateTime转换为ZonedDateTime，指定系统默认时区
        ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());
        // 将ZonedDateTime转换为Instant
        Instant instant = zonedDateTime.toInstant();
        // 将Instant转换为Date
        return Date.from(instant);
    }
}
