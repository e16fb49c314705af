/*
 * Reports and changes a park's VIP membership state, and lists the parks a user may see along with
 * their VIP state and order totals. Single-park calls resolve the park code through ParkService
 * and then read that park's ParkVip row by park id. openVip creates or extends the ParkVip row and
 * writes a VipBuyerRecord inside one transaction, using the trade number to recognise a purchase
 * that was already applied. The list and count methods first fetch the user's permitted parks from
 * ParkService and then query only within those park ids. getParkVipListWithMoney caches each
 * result page in Redis under a key built from the user, the page and the park code.
 */
package com.ellerix.park.rpc;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.csp.sentinel.annotation.SentinelResource;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.github.pagehelper.PageHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.park.BasePark;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.sentinel.ExceptionUtils;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.parkvip.IParkVipService;
import com.ellerix.cloudcenter.api.parkvip.IParkVipUserService;
import com.ellerix.cloudcenter.domain.order.SumOrderMoneyDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkTypeNumDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkVip;
import com.ellerix.cloudcenter.domain.parkvip.ParkVipDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkVipEnum;
import com.ellerix.cloudcenter.domain.parkvip.Vip;
import com.ellerix.cloudcenter.domain.parkvip.VipBuyerRecord;
import com.ellerix.cloudcenter.domain.parkvip.VipProductRule;
import com.ellerix.cloudcenter.domain.pay.OpenParkVipDto;
import com.ellerix.cloudcenter.domain.response.ParkDto;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.park.dao.parkvip.ParkVipMapper;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.parkvip.CallPhoneNumService;
import com.ellerix.park.service.parkvip.ParkVipService;
import com.ellerix.park.service.parkvip.VipBuyerRecordService;
import com.ellerix.park.service.parkvip.VipProductRuleService;
import com.ellerix.park.service.parkvip.VipService;
import com.ellerix.redis.handle.RedisHandle;
import com.ellerix.third.anno.DS_SLAVE;
import com.ellerix.third.utils.RedisUtils;
import com.ellerix.user.dao.SaasUserDao;
import com.ellerix.user.domain.entity.user.SaasUser;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("iParkVipServiceImpl")
public class IParkVipServiceImpl implements IParkVipService {

    private static final Logger log = LoggerFactory.getLogger(IParkVipServiceImpl.class);

    @Autowired
    private ParkVipService parkVipService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    private VipService vipService;
    @Autowired
    private VipProductRuleService vipProductRuleService;
    @Autowired
    private CallPhoneNumService callPhoneNumService;
    @Autowired
    private VipBuyerRecordService vipBuyerRecordService;
    @Autowired
    private ParkVipMapper parkVipMapper;
    @Autowired
    private IParkVipUserService parkVipUserService;
    @Autowired
    private SaasUserDao saasUserDao;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private RedisHandle redisHandle;

    private static final String LOCK_KEY = "LOCK:VIP";
    /**
     * Prefix of the Redis cache key used by getParkVipListWithMoney, followed by
     * userId:pageNo:pageSize:parkCode; for example, user 7, page 1, size 10 and no park code give
     * "statistics:time:7:1:10:".
     */
    public static final String STATISTICS_TIME = "statistics:time:";


    /**
     * 判断车场是否为vip
     *
     * @param parkCode
     * @return
     */
    @Override
    public ObjectResponse<Boolean> judgeParkVip(String parkCode) {
        log.info("[判断车场是否vip]|parkCode[{}]", parkCode);
        // A park code that is not found leaves park null, and that reports false.
        ObjectResponse<Park> parkResponse = parkService.findByParkCode(parkCode);
        Park park = parkResponse.getData();
        if (park == null) {
            return ObjectResponse.success(Boolean.FALSE);
        }
        // The query appends "limit 1", so one row is used even if a park has several ParkVip rows;
        // which row is returned then depends on database order.
        ParkVip parkVip = parkVipService.getOne(Wrappers.lambdaQuery(ParkVip.class)
                .eq(ParkVip::getParkId, park.getId())
                .last("limit 1"));
        // Only status 1 counts as an active VIP; any other status, or no row at all, reports
        // false.
        if (Objects.nonNull(parkVip)  && parkVip.getStatus() == 1) {
            return ObjectResponse.success(Boolean.TRUE);
        }
        return ObjectResponse.success(Boolean.FALSE);
    }

    /**
     * 获取车场会员信息
     * @param parkCode 车场编号
     * @return 车场会员信息
     */
    public ObjectResponse<ParkVipDto> getParkVipInfo(String parkCode){
        // Rejects null, empty and undefined-marker codes before any lookup, so callers get a 400
        // failure rather than an empty result.
        if(StrUtil.isEmptyOrUndefined(parkCode)){
            return ObjectResponse.failed("400","parkCode不能为空");
        }
        Park park = parkService.findByParkCode(parkCode).getData();
        if(park == null){
            return ObjectResponse.failed("400","parkCode不存在");
        }
        ParkVip parkVip = parkVipService.getOne(Wrappers.lambdaQuery(ParkVip.class)
                .eq(ParkVip::getParkId, park.getId())
                .last("limit 1"));
        List<ParkInoutdevice> parkInoutdevices = parkInoutdeviceDao.selectByParkId(park.getId());
        // Defaults that apply when no VIP data overrides them: expiration is now, expired-day
        // count is 0, and the channel number is the count of the park's in/out devices.
        ParkVipDto parkVipDto = new ParkVipDto();
        parkVipDto.setParkName(park.getParkName());
        parkVipDto.setParkCode(park.getParkCode());
        parkVipDto.setExpirationTime(new Date());
        parkVipDto.setExpirationDayNum(0);
        parkVipDto.setChannelNum(parkInoutdevices.size());
        // Maps the stored state to the response status: no row gives 1; an active row with
        // firstOpen set gives 2; an active row without it gives 3; any other status gives 4,
        // together with the number of days since expiry.
        if (Objects.isNull(parkVip)) {
            parkVipDto.setStatus(1);
        } else if (1 == parkVip.getStatus()) {
            if(parkVip.getFirstOpen()){
                parkVipDto.setStatus(2);
                parkVipDto.setPhoneNum(parkVip.getPhoneNum());
                parkVipDto.setExpirationTime(parkVip.getExpirationTime());
            }else{
                parkVipDto.setStatus(3);
                parkVipDto.setPhoneNum(parkVip.getPhoneNum());
                parkVipDto.setExpirationTime(parkVip.getExpirationTime());
            }
        } else {
            parkVipDto.setStatus(4);
            parkVipDto.setExpirationTime(parkVip.getExpirationTime());
            // With isReset false, whole elapsed days are counted without truncating to midnight,
            // so an expiry 36 hours ago gives 1; toIntExact throws if the count exceeds the int
            // range.
            parkVipDto.setExpirationDayNum(Math.toIntExact(DateUtil.betweenDay(parkVip.getExpirationTime(), DateUtil.date(), Boolean.FALSE)));
        }
        return ObjectResponse.success(parkVipDto);
    }

    /**
     * 开通车场VIP
     *
     * @param openParkVipDto
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<Void> openVip(OpenParkVipDto openParkVipDto) {
        // Any exception below is caught, logged, and the transaction is marked rollback-only, so
        // rows saved earlier in this call are undone and a failed response is returned instead of
        // a thrown exception.
        try {
            // 0.判断是否已经开通
            VipBuyerRecord byTradeNo = vipBuyerRecordService.getByTradeNo(openParkVipDto.getTradeNo());
            // The purchase record is the last row written, so a trade number that already has a
            // record means this purchase was applied before; success is returned with no changes.
            if(Objects.nonNull(byTradeNo)){
                log.warn("[该笔订单已经开通]|tradeNo[{}]", openParkVipDto.getTradeNo());
                return ObjectResponse.success();
            }
            // 1.查询车场和VIP信息
            Park park = parkService.findByParkCode(openParkVipDto.getParkCode()).getData();
            // An unknown park code leaves park null, and the next line then throws, which ends in
            // the catch block with a failed response.
            ParkVip parkVip = parkVipService.getParkVipByParkId(park.getId());
            // Picks one enabled Vip whose target type is 1; its id is stamped on both the ParkVip
            // row and the purchase record.
            Vip vip = vipService.getOne(Wrappers.lambdaQuery(Vip.class)
                    .eq(Vip::getTargetType, 1)
                    .and(query -> query.eq(Vip::getStatus, 1))
                    .last("limit 1"));
            // 2.查询本次购买方案
            VipProductRule vipProductRule = vipProductRuleService.getById(openParkVipDto.getProductId());
            // ParkVipEnum turns the product type into a day count for the expiry and a description
            // for the record remark.
            Integer productType = vipProductRule.getProductType();
            Boolean firstOpen = openParkVipDto.getFirstOpen();
            if (Objects.isNull(parkVip)) {
                // 车场首次开通
                parkVip = new ParkVip();
                parkVip.setParkId(Math.toIntExact(park.getId()));
                parkVip.setVipId(vip.getId());
                DateTime startDate = DateUtil.date();
                parkVip.setEffectiveTime(startDate);
                // Expiry is the end of the day reached after adding the product's days; for
                // example, opening at 10:00 on day D with a 30-day product expires at the end of
                // day D+30.
                parkVip.setExpirationTime(DateUtil.endOfDay(DateUtil.offsetDay(startDate, ParkVipEnum.getDay(productType))));
                parkVip.setDayNum(ParkVipEnum.getDay(productType));
                // A new row gets its phone number from CallPhoneNumService; a renewal keeps the
                // number already stored.
                parkVip.setPhoneNum(callPhoneNumService.getPhoneNum());
                parkVip.setStatus(1);
                // 判断是否首次开通
                parkVip.setFirstOpen(firstOpen);
                parkVip.setMaxUserNum(ParkVip.MAX_USER);
                parkVip.setVipRuleId(openParkVipDto.getProductId());
                parkVip.setApplyName(openParkVipDto.getUsername());
                parkVip.setApplyTime(new Date());
                parkVip.setCreateTime(new Date());
                parkVipService.save(parkVip);
                log.info("[车场发起开通]firstOpen{}parkCode{}",firstOpen,park.getParkCode());
                // The purchasing user is loaded and their username is authorised as a VIP user of
                // this park; the authorisation result is only logged and does not affect the
                // outcome.
                SaasUser load = saasUserDao.load(openParkVipDto.getUserId());
                ObjectResponse<Void> voidObjectResponse = parkVipUserService.authUserVip(park.getParkCode(), Collections.singletonList(load.getUsername()), null);
                log.info("[车场默认授权账户]userName{}开通结果{}", load.getUsername(),voidObjectResponse);
            } else {
                // 车场续费
                // 判断车场是否体验过
                if (firstOpen) {
                    log.warn("[该车场已经试用]|parkCode[{}]", openParkVipDto.getParkCode());
                    return ObjectResponse.success();
                }
                parkVip.setParkId(Math.toIntExact(park.getId()));
                parkVip.setVipId(vip.getId());
                Date startDate ;
                // If the membership has already lapsed, the new period starts now; otherwise it
                // extends from the current expiry, so the remaining time is kept. For example, 5
                // days left plus a 30-day product ends at the end of day 35 from now.
                if(parkVip.getExpirationTime().getTime() <= DateUtil.date().getTime()){
                    startDate = DateUtil.date();
                }else {
                    startDate = parkVip.getExpirationTime();
                }
                parkVip.setExpirationTime(DateUtil.endOfDay(DateUtil.offsetDay(startDate, ParkVipEnum.getDay(productType))));
                // dayNum accumulates every period purchased, so it holds total days bought rather
                // than the current period's length.
                parkVip.setDayNum(ParkVipEnum.getDay(productType) + parkVip.getDayNum());
                parkVip.setStatus(1);
                // 设置为不是首次开通
                parkVip.setFirstOpen(Boolean.FALSE);
                parkVip.setMaxUserNum(ParkVip.MAX_USER);
                parkVip.setVipRuleId(openParkVipDto.getProductId());
                parkVip.setUpdateTime(new Date());
                log.info("[车场发起续费]{}",park.getParkCode());
                parkVipService.updateById(parkVip);
            }
            // 生成购买记录
            VipBuyerRecord vipBuyerRecord = new VipBuyerRecord();
            vipBuyerRecord.setParkId(Math.toIntExact(park.getId()));
            vipBuyerRecord.setUserId(openParkVipDto.getUserId());
            vipBuyerRecord.setVipId(vip.getId());
            vipBuyerRecord.setTradeNo(openParkVipDto.getTradeNo());
            vipBuyerRecord.setOutTradeNo(openParkVipDto.getOutTradeNo());
            vipBuyerRecord.setRemark(ParkVipEnum.getDesc(vipProductRule.getProductType()));
            // A first-open purchase is recorded with amount zero and no pay way; any other
            // purchase records the product's discount amount and the pay way supplied.
            if (openParkVipDto.getFirstOpen()) {
                // 如果是首次开通，钱为0
                vipBuyerRecord.setAmount(BigDecimal.ZERO);
            } else {
                vipBuyerRecord.setAmount(vipProductRule.getDiscountAmount());
                vipBuyerRecord.setPayWay(openParkVipDto.getPayWay());
            }
            vipBuyerRecord.setVipRuleId(vipProductRule.getId());
            vipBuyerRecord.setOrderTime(openParkVipDto.getOrderTime());
            // The record keeps the park's expiry as it stands after this purchase, whether the row
            // was newly created or extended.
            vipBuyerRecord.setExpirationTime(parkVip.getExpirationTime());
            vipBuyerRecord.setCreateTime(new Date());
            vipBuyerRecordService.save(vipBuyerRecord);
            return ObjectResponse.success();
        } catch (Exception e) {
            log.error("[会员开通异常] openParkVipDto {}", openParkVipDto, e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * 统计用户的车场总数、VIP车场数和普通车场数
     *
     * @param userId
     * @return
     */
    public ObjectResponse<ParkTypeNumDto> countPark(Integer userId) {
        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(userId);
        // If the permitted-park lookup fails, its code is passed back with a no-permission
        // message.
        if(!ObjectResponse.isSuccess(parkList)){
            return ObjectResponse.failed(parkList.getCode(),"没有车场权限");
        }
        // 根据userId获取车场总数
        int totalParkNUm = parkList.getData().size();
        List<Long> parkIds = parkList.getData().stream().map(ParkDto::getId).collect(Collectors.toList());
        // 根据userId获取vip车场总数
        List<ParkVip> parkVipList = parkVipService.list(Wrappers.lambdaQuery(ParkVip.class)
                .in(ParkVip::getParkId, parkIds)
                .and(query -> query.eq(ParkVip::getStatus,1))
        );
        int vipParkNum = parkVipList.size();
        ParkTypeNumDto parkTypeNumDto = new ParkTypeNumDto();
        parkTypeNumDto.setTotalParkNUm(totalParkNUm);
        parkTypeNumDto.setVipParkNum(vipParkNum);
        // General parks are the permitted parks without an active VIP row; for example, 10
        // permitted parks with 3 active gives 7.
        parkTypeNumDto.setGeneralParkNum(totalParkNUm - vipParkNum);
        return ObjectResponse.success(parkTypeNumDto);
    }

    /**
     * 分页查询用户有权限车场的VIP信息
     *
     * @param pageNo
     * @param pageSize
     * @param userId
     * @param parkCode
     * @param status
     * @return
     */
    public ObjectResponse<Page<ParkVipDto>> getParkVipList(Integer pageNo, Integer pageSize, Integer userId, String parkCode, Integer status) {
        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(userId);
        if(!ObjectResponse.isSuccess(parkList)){
            return ObjectResponse.failed(parkList.getCode(),"没有车场权限");
        }
        List<Long> parkIds = parkList.getData().stream().map(ParkDto::getId).collect(Collectors.toList());
        // PageHelper pages the first query run inside the lambda; the rows come from the returned
        // PageHelper page, not from the mapper call's own return value.
        com.github.pagehelper.Page<ParkVipDto> parkVipDtoPage = PageHelper.startPage(pageNo, pageSize).doSelectPage(() -> {
            parkVipMapper.getParkVipList(parkIds, parkCode, status);
        });
        // Page.instance is given the page count, the total row count and the current page's rows,
        // in that order.
        return ObjectResponse.success(Page.instance(parkVipDtoPage.getPages(),parkVipDtoPage.getTotal(),parkVipDtoPage.getResult()));
    }

    /**
     * When Sentinel blocks or the call fails, defaultFallbackHandle in ExceptionUtils produces the
     * response.
     */
    @DS_SLAVE
    @SentinelResource(value = "ParkVipService.getParkVipListWithMoney", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<Page<ParkVipDto>> getParkVipListWithMoney(Integer pageNo, Integer pageSize, Integer userId, String parkCode) {

        // An empty or null park code contributes an empty segment, so searches with and without a
        // code are cached under different keys.
        String redisKey = STATISTICS_TIME + userId + ":" + pageNo + ":" + pageSize + ":" + (StrUtil.isNotEmpty(parkCode)?parkCode:"");
        // 使用redis进行缓存
        Page<ParkVipDto> parkVipDtoPage = redisHandle.cacheObject(redisKey, new TypeReference<Page<ParkVipDto>>() {},() -> {
            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(userId);
            List<Long> parkIds = parkList.getData().stream().map(ParkDto::getId).collect(Collectors.toList());
            com.github.pagehelper.Page<Park> parkListPage = PageHelper.startPage(pageNo, pageSize).doSelectPage(() -> {
                // Paging runs over parks, not over ParkVip rows, so permitted parks without any
                // VIP row still appear; the ids are joined into a comma string such as "3,8".
                parkDao.selectByIdsAndParkCode(StrUtil.join(",", parkIds), parkCode);
            });
            List<Long> parkDbIds = parkListPage.getResult().stream().map(BasePark::getId).collect(Collectors.toList());
            // An empty page returns the paging totals with an empty list and skips the VIP and
            // order queries.
            if (CollectionUtil.isEmpty(parkDbIds)){
                return Page.instance(parkListPage.getPages(),parkListPage.getTotal(),Lists.newArrayList());
            }else {
                // 合并车场和vip信息
                List<ParkVipDto> parkVipDtos = Lists.newArrayList();
                List<ParkVip> parkVips = parkVipService.list(Wrappers.lambdaQuery(ParkVip.class).in(ParkVip::getParkId, parkDbIds));
                Map<Integer, ParkVip> parkVipMap = Maps.newHashMap();
                if (CollectionUtil.isNotEmpty(parkVips)){
                    // Collectors.toMap expects one ParkVip row per park id and throws
                    // IllegalStateException on a duplicate key.
                    parkVipMap.putAll(parkVips.stream().collect(Collectors.toMap(ParkVip::getParkId, Function.identity())));
                }
                // Loads the paid totals for each park on this page for this user; the totals are
                // keyed by park id below.
                List<SumOrderMoneyDto> sumOrderMoneyDtos = orderPayDao.getParkListWithMoney(parkDbIds, userId);
                Map<Integer, SumOrderMoneyDto> orderPayMap = Maps.newHashMap();
                if (CollectionUtil.isNotEmpty(sumOrderMoneyDtos)){
                    orderPayMap.putAll(sumOrderMoneyDtos.stream().collect(Collectors.toMap(SumOrderMoneyDto::getParkId, Function.identity())));
                }
                for (Park park : parkListPage.getResult()) {
                    ParkVipDto parkVipDto = new ParkVipDto();
                    parkVipDto.setParkCode(park.getParkCode());
                    parkVipDto.setParkName(park.getParkName());
                    // Park ids are Long while the map keys are Integer, so they are converted to
                    // Integer before lookup to match.
                    ParkVip parkVip = parkVipMap.get(Math.toIntExact(park.getId()));
                    // This list uses 1 for active and 0 for everything else, which is a different
                    // coding from the statuses set in getParkVipInfo.
                    if (Objects.nonNull(parkVip) && parkVip.getStatus() == 1){
                        parkVipDto.setStatus(1);
                        parkVipDto.setExpirationTime(parkVip.getExpirationTime());
                    }else {
                        parkVipDto.setStatus(0);
                    }
                    SumOrderMoneyDto sumOrderMoneyDto = orderPayMap.get(Math.toIntExact(park.getId()));
                    if (Objects.nonNull(sumOrderMoneyDto)){
                        parkVipDto.setReportMoney(sumOrderMoneyDto.getPaidPrice());
                    }else {
                        // A park with no matching order total reports zero rather than null.
                        parkVipDto.setReportMoney(BigDecimal.ZERO);
                    }
                    parkVipDtos.add(parkVipDto);
                }
                return Page.instance(parkListPage.getPages(),parkListPage.getTotal(),parkVipDtos);
            }
        },30*1000L);
        return ObjectResponse.success(parkVipDtoPage);
    }
}
