/*
 * Stores and queries recovery-service applications through the generic base service, and for trial
 * applications (apply type 1) also creates the matching recovery record inside the same
 * transaction. Every application gets an order number and an apply time. A trial is marked as
 * opened at once and given a window of trialDays days starting today, and it is refused if the
 * park already has a recovery record. Paging and the service-charge total share one private query
 * builder that filters by status 1, by optional query lists and by the caller's park ids, and that
 * can derive a record status in SQL from open status and dates.
 */
package com.ellerix.park.service.park.impl;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.Page;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.park.ParkRecoveryApplyMapper;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.domain.entity.park.ParkRecoveryApply;
import com.ellerix.park.domain.request.ParkRecoveryApplyQuery;
import com.ellerix.park.service.park.ParkRecoveryApplyService;
import com.ellerix.park.service.park.ParkRecoveryService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@RefreshScope
@Service
public class ParkRecoveryApplyServiceImpl extends BaseServiceImpl<ParkRecoveryApplyMapper, ParkRecoveryApply> implements ParkRecoveryApplyService {

    private final ParkRecoveryService parkRecoveryService;
    
    /**
     * Length of a trial in days, counting the start day. The end date is today plus trialDays - 1,
     * so a value of 7 covers today and the following six days.
     */
    @Value("${park.recovery.trialDays}")
    private Integer trialDays;

    public ParkRecoveryApplyServiceImpl(ParkRecoveryService parkRecoveryService) {
        this.parkRecoveryService = parkRecoveryService;
    }

    @Override
    public ParkRecoveryApply getParkRecoveryApplyById(final Long id) {
        return getById(id);
    }

    @Override
    public Boolean addParkRecoveryApply(final ParkRecoveryApply entity) {
        return save(entity);
    }

    @Override
    public Boolean modifyParkRecoveryApply(final ParkRecoveryApply entity) {
        return updateById(entity);
    }

    @Override
    public Boolean removeParkRecoveryApplyById(final Long id) {
        return removeById(id);
    }

    /**
     * 增值服务申请
     *
     * @param parkRecoveryApply 增值服务信息
     * @return 返回增值服务申请结果
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean parkRecoveryApply(ParkRecoveryApply parkRecoveryApply) {
        // The apply type must not be null, because the Integer is unboxed for this comparison.
        if (parkRecoveryApply.getApplyType() == 1) {
            parkRecoveryApply.setOpenStatus(1);
            parkRecoveryApply.setOpenBy(parkRecoveryApply.getOperator());
            parkRecoveryApply.setOpenTime(new Date());
            parkRecoveryApply.setStartTime(DateUtil.format(new Date(), DatePattern.NORM_DATE_FORMAT));
            // Dates are kept as yyyy-MM-dd strings, so later comparisons work on whole days.
            parkRecoveryApply.setEndTime(DateUtil.format(DateUtil.offsetDay(new Date(), trialDays - 1), DatePattern.NORM_DATE_FORMAT));

            // The check runs before anything is saved, so a park that already has a recovery
            // record gets no second trial and nothing is written.
            ParkRecovery parkRecoveryByParkId = parkRecoveryService.getParkRecoveryByParkId(parkRecoveryApply.getParkId());
            if (Objects.nonNull(parkRecoveryByParkId)) {
                throw new ResponseBodyException(CodeConstantsEnum.ERROR_402.getCode(), "该项目已经试用过。");
            }
        }
        parkRecoveryApply.setOrderNum(CodeTools.GenerateOrderNum());
        parkRecoveryApply.setApplyTime(new Date());

        /**
         * 试用需自动开通
         */
        if (addParkRecoveryApply(parkRecoveryApply) && parkRecoveryApply.getApplyType() == 1) {
            ParkRecovery parkRecovery = new ParkRecovery();
            // Copies the same-named properties, then recomputes the dates for the recovery record.
            BeanUtils.copyProperties(parkRecoveryApply, parkRecovery);
            parkRecovery.setStartTime(DateUtil.format(new Date(), DatePattern.NORM_DATE_FORMAT));
            parkRecovery.setEndTime(DateUtil.format(DateUtil.offsetDay(new Date(), trialDays - 1), DatePattern.NORM_DATE_FORMAT));
            parkRecoveryService.save(parkRecovery);
        }
        return Boolean.TRUE;
    }

    @Override
    public Page<ParkRecoveryApply> getParkRecoveryApplyPage(ParkRecoveryApplyQuery parkRecoveryApplyQuery, List<Long> parkIds) {
        // The MyBatis-Plus page type is written out in full because the return type is a different
        // class that is also named Page.
        final com.baomidou.mybatisplus.extension.plugins.pagination.Page<ParkRecoveryApply> page = this.page(this.getWrapper(parkRecoveryApplyQuery, parkIds),
                parkRecoveryApplyQuery.getPageNo(),
                parkRecoveryApplyQuery.getPageSize()
        );
        // The page count is narrowed from long to int for the common page wrapper.
        return com.ellerix.common.domain.Page.instance((int)page.getPages(), page.getTotal(), page.getRecords());
    }

    @Override
    public BigDecimal totalServiceCharge(ParkRecoveryApplyQuery parkRecoveryApplyQuery, List<Long> parkIds) {
        LambdaQueryWrapper<ParkRecoveryApply> wrapper = this.getWrapper(parkRecoveryApplyQuery, parkIds);
        // Only the charge column is loaded, because the sum needs nothing else.
        wrapper.select(ParkRecoveryApply::getServiceCharge);
        List<ParkRecoveryApply> recordList = list(wrapper);
        // An empty result sums to zero.
        return CollectionUtils.isNotEmpty(recordList) ? recordList.stream().map(ParkRecoveryApply::getServiceCharge).reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO;
    }

    @Override
    public ParkRecoveryApply getParkRecoveryApplyByOrder(String orderNum) {
        // MyBatis-Plus getOne throws when more than one row matches, so order numbers are expected
        // to be unique.
        return getOne(Wrappers.lambdaQuery(ParkRecoveryApply.class)
                .eq(ParkRecoveryApply::getOrderNum,orderNum));
    }

    /**
     * This overload takes a park id instead of an order number. It returns the first application
     * with pay model 3 whose date window covers the current moment, or null if there is none.
     */
    @Override
    public ParkRecoveryApply getParkRecoveryApplyByOrder(Long parkId) {
        List<ParkRecoveryApply> applyList = this.list(Wrappers.lambdaQuery(ParkRecoveryApply.class)
                .eq(ParkRecoveryApply::getParkId, parkId)
                .eq(ParkRecoveryApply::getPayModel, 3));
        if (CollectionUtils.isEmpty(applyList)) {
            return null;
        }

        Date currentDate = new Date();
        Optional<ParkRecoveryApply> applyOptional = applyList.stream().
                filter(apply -> DateUtil.compare(currentDate, DateUtil.parse(apply.getStartTime())) >= 0 &&
                        DateUtil.compare(currentDate, DateUtil.offsetDay(DateUtil.parse(apply.getEndTime()), 1)) < 0).findFirst();
        return applyOptional.orElse(null);
    }

    @Override
    public Integer getApplyCount(List<Long> parkIds) {
        // Counts applications that are not yet opened (open status 0). The park filter applies
        // only to a non-empty list without -1, so -1 or an empty list counts across all parks.
        // toIntExact throws if the count overflows int.
        return Math.toIntExact(this.count(Wrappers.lambdaQuery(ParkRecoveryApply.class)
                .eq(ParkRecoveryApply::getOpenStatus, 0)
                .in(CollectionUtils.isNotEmpty(parkIds) && !parkIds.contains(-1L), ParkRecoveryApply::getParkId, parkIds)));
    }

    @Override
    public ParkRecoveryApply getParkRecoveryApplyByParkId(Long parkId) {
        return selectLimitOne(Wrappers.lambdaQuery(ParkRecoveryApply.class)
                .eq(ParkRecoveryApply::getParkId, parkId)
                .orderByDesc(ParkRecoveryApply::getParkId));
    }

    @Override
    public ParkRecoveryApply getValidateRecoveryApplyByParkId(Long parkId) {
        // Both bounds are compared as yyyy-MM-dd strings, and their text order matches date order.
        // An application is therefore valid from its start day through its end day inclusive.
        final String todayDate = DateTools.getFormat("yyyy-MM-dd", new Date());
        return selectLimitOne(Wrappers.lambdaQuery(ParkRecoveryApply.class)
                .eq(ParkRecoveryApply::getParkId, parkId)
                .le(ParkRecoveryApply::getStartTime, todayDate)
                .ge(ParkRecoveryApply::getEndTime, todayDate)
                .orderByDesc(ParkRecoveryApply::getParkId));
    }

    /**
     * Each list filter is added only when its list is non-empty, and the open-time range only when
     * both bounds are present.
     */
    private LambdaQueryWrapper<ParkRecoveryApply> getWrapper(ParkRecoveryApplyQuery parkRecoveryApplyQuery, List<Long> parkIds) {
        LambdaQueryWrapper<ParkRecoveryApply> wrapper = Wrappers.lambdaQuery(ParkRecoveryApply.class);
        wrapper.eq(ParkRecoveryApply::getStatus, 1);
        wrapper.in(CollectionUtils.isNotEmpty(parkRecoveryApplyQuery.getParkId()), ParkRecoveryApply::getParkId, parkRecoveryApplyQuery.getParkId());
        wrapper.in(CollectionUtils.isNotEmpty(parkRecoveryApplyQuery.getInstitutionId()), ParkRecoveryApply::getInstitutionId, parkRecoveryApplyQuery.getInstitutionId());
        wrapper.in(CollectionUtils.isNotEmpty(parkRecoveryApplyQuery.getApplyType()), ParkRecoveryApply::getApplyType, parkRecoveryApplyQuery.getApplyType());

        wrapper.between(StringUtils.isNotEmpty(parkRecoveryApplyQuery.getOpenStartTime()) && StringUtils.isNotEmpty(parkRecoveryApplyQuery.getOpenEndTime()),
                ParkRecoveryApply::getOpenTime, parkRecoveryApplyQuery.getOpenStartTime(), parkRecoveryApplyQuery.getOpenEndTime());

        // parkIds must not be null. A -1 in the list turns off park scoping entirely.
        wrapper.in(!parkIds.contains(-1L), ParkRecoveryApply::getParkId, parkIds);

        String currentDate = DateUtil.formatDate(new Date());
        if (CollectionUtils.isNotEmpty(parkRecoveryApplyQuery.getRecordStatus())) {
            StringJoiner recordStatus = new StringJoiner(",");
            parkRecoveryApplyQuery.getRecordStatus().stream().map(Object::toString).forEach(recordStatus::add);
            // 记录状态由开通状态和起止日期算出后再按查询条件过滤
            wrapper.last(String.format(" and case when open_status = 0 then 1 when start_time > '%s' then 1" +
                    " when start_time <= '%s' and end_time >= '%s' then 2 when  end_time < '%s' then 3 end" +
                    " in (%s) order by id desc ", currentDate, currentDate, currentDate, currentDate, recordStatus));
        } else {
            // Without a status filter, the newest applications come first.
            wrapper.orderByDesc(ParkRecoveryApply::getId);
        }
        return wrapper;
    }
}
