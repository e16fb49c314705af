/*
 * Prepares the inner-area state on the shared MultipleAreaFeeParamHolder and then always calls
 * InnerAreaComputeFeeHandleChain. It sets the inner parking time and clears the segment list left
 * by the outer area. It then applies monthly-card results, which can mark the stay free or narrow
 * the billed window, records an inner VIP bill id if one exists, and stores the final inner start
 * and end times.
 */
package com.ellerix.park.service.queryfee.multipleareachain;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.month.VipRegionService;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.domain.entity.vip.VipRegion;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.service.queryfee.MonthFeeDto;
import com.ellerix.park.service.queryfee.MonthFeeHandle;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.MultipleAreaQueryFeeChainAbstract;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description : 内场计费前处理: 内场计费时段、内场月卡和vip计费规则
 */
@Service
@Slf4j
public class InnerAreaPreFeeHandleChain extends MultipleAreaQueryFeeChainAbstract {

    @Autowired
    private OrderSonInfoDao orderSonInfoDao;
    @Autowired
    private MonthFeeHandle monthFeeHandle;
    @Autowired
    private VipCarService vipCarService;
    @Autowired
    private VipRegionService vipRegionService;

    private final InnerAreaComputeFeeHandleChain nextChain;

    @Autowired
    public InnerAreaPreFeeHandleChain(InnerAreaComputeFeeHandleChain nextChain) {
        this.nextChain = nextChain;
    }

    @Override
    public QueryOrderFeeResponse queryFee(MultipleAreaFeeParamHolder feeParamHolder) {
        // The next step runs even when the inner monthly card made the stay free. Downstream steps
        // must check innerContinue themselves.
        queryFeeObject(feeParamHolder);
        return nextChain.queryFee(feeParamHolder);
    }

    public void queryFeeObject(MultipleAreaFeeParamHolder feeParamHolder) {
        OrderSonInfo innerOrderSonInfo = feeParamHolder.getInnerOrderSonInfo();
        Long parkId = feeParamHolder.getPark().getId();
        Long innerStartTime = innerOrderSonInfo.getEnterTime();
        Long innerEndTime = innerOrderSonInfo.getExitTime();
        // The summed time of repeated inner visits replaces a plain exit-minus-enter only when
        // there is more than one visit.
        Long innerParkTime = getNewInnerAreaParkTime(innerOrderSonInfo);
        feeParamHolder.setInnerParkTime(innerParkTime != null ? innerParkTime : innerEndTime - innerStartTime);

        // 外场的分段计费参数已用完, 内场重新生成
        feeParamHolder.getExtraComputeFeeParaList().clear();
        // Cleared so that the outer area's monthly-card state cannot affect the inner computation.
        feeParamHolder.setMonthCarFee(false);
        MonthFeeDto monthFeeDto = monthFeeHandle.getMonthFeeParam(feeParamHolder, parkId, innerOrderSonInfo,
                innerStartTime, innerEndTime, feeParamHolder.getParkConfig(), 2);
        if (monthFeeDto != null) {
            // Returns early, so the inner start and end times and the VIP bill id are not set for
            // a free monthly-card stay.
            if (monthFeeDto.isMonthRet()) {
                log.info("内场月卡车无需缴费, 车牌号[{}]", innerOrderSonInfo.getPlateNum());
                feeParamHolder.setInnerContinue(true);
                return;
            }
            // The monthly-card result may move either end of the window, for example to bill only
            // the part outside the card's validity.
            if (monthFeeDto.getNewStartTime() != null) {
                innerStartTime = monthFeeDto.getNewStartTime();
            }
            if (monthFeeDto.getNewEndTime() != null) {
                innerEndTime = monthFeeDto.getNewEndTime();
            }
            feeParamHolder.setInnerCsMonthCarFee(monthFeeDto.isCsMonthCarFee());
            feeParamHolder.setInnerCsFeeType(monthFeeDto.getCsFeeType());
            feeParamHolder.setInnerCsStartTime(monthFeeDto.getCsStartTime());
            feeParamHolder.setInnerCsEndTime(monthFeeDto.getCsEndTime());
            feeParamHolder.setInnerCsSwitchTime(monthFeeDto.getCsSwitchTime());
            feeParamHolder.setInnerBillIdList(monthFeeDto.getBillIdList());
        }
        ObjectResponse<VipType> vipCar = vipCarService.getValidVipCar(parkId, innerOrderSonInfo.getPlateNum(), innerOrderSonInfo.getRegionId());
        if (ObjectResponse.isSuccess(vipCar)) {
            // An inner VIP bill id is recorded only if the VIP type has a bill configured for this
            // inner region.
            VipRegion vipRegion = vipRegionService.getOneByVipTypeIdAndRegionId(vipCar.getData().getId(), innerOrderSonInfo.getRegionId());
            if (vipRegion != null && vipRegion.getBillId() != null) {
                feeParamHolder.setInnerVipBillId(vipRegion.getBillId().intValue());
            }
        }
        feeParamHolder.setInnerStartTime(innerStartTime);
        feeParamHolder.setInnerEndTime(innerEndTime);
    }

    /**
     * 多次进出内场时, 内场各子订单停车时长之和; 只进出一次时为null
     */
    public Long getNewInnerAreaParkTime(OrderSonInfo innerOrderSonInfo) {
        OrderSonInfo param = new OrderSonInfo();
        param.setOrderNum(innerOrderSonInfo.getOrderNum());
        param.setParkId(innerOrderSonInfo.getParkId());
        List<OrderSonInfo> sameAreaOrders = orderSonInfoDao.selectList(param).stream()
                .map(o -> Objects.equals(o.getId(), innerOrderSonInfo.getId()) ? innerOrderSonInfo : o)
                .filter(o -> innerOrderSonInfo.getRegionId().equals(o.getRegionId()) && o.getEnterTime() != null && o.getExitTime() != null)
                .collect(Collectors.toList());
        if (sameAreaOrders.size() <= 1) {
            return null;
        }
        return sameAreaOrders.stream().mapToLong(o -> o.getExitTime() - o.getEnterTime()).sum();
    }
}
