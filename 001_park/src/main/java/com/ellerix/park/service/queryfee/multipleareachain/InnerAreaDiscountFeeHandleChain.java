/*
 * Builds the inner-area result of the multi-area fee chain and always forwards the holder to
 * TotalFeeHandleChain. It takes the inner fee computed by an earlier step, looks up a VIP type for
 * the inner sub-order, applies the same VIP discount rule as the outer area and stores the inner
 * response on the holder.
 */
package com.ellerix.park.service.queryfee.multipleareachain;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.MultipleAreaQueryFeeChainAbstract;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description : 内场优惠处理: 内场费用扣减内场vip优惠, 生成内场费用
 */
@Service
@Slf4j
public class InnerAreaDiscountFeeHandleChain extends MultipleAreaQueryFeeChainAbstract {

    @Autowired
    private VipCarService vipCarService;

    private final TotalFeeHandleChain nextChain;

    @Autowired
    public InnerAreaDiscountFeeHandleChain(TotalFeeHandleChain nextChain) {
        this.nextChain = nextChain;
    }

    @Override
    public QueryOrderFeeResponse queryFee(MultipleAreaFeeParamHolder feeParamHolder) {
        // innerContinue is set by the pre step when an inner monthly card makes the stay free. No
        // inner response is built then, but the total step still runs.
        if (!feeParamHolder.isInnerContinue()) {
            feeParamHolder.setInnerQueryOrderFeeResponse(queryFeeObject(feeParamHolder));
        }
        return nextChain.queryFee(feeParamHolder);
    }

    public QueryOrderFeeResponse queryFeeObject(MultipleAreaFeeParamHolder feeParamHolder) {
        OrderSonInfo innerOrderSonInfo = feeParamHolder.getInnerOrderSonInfo();
        float innerThisFee = feeParamHolder.getInnerThisFee();
        VipType vipType = null;
        // The VIP is looked up for the inner region, so a VIP valid only in the outer area gives
        // no discount here.
        ObjectResponse<VipType> vipCar = vipCarService.getValidVipCar(feeParamHolder.getPark().getId(),
                innerOrderSonInfo.getPlateNum(), innerOrderSonInfo.getRegionId());
        if (ObjectResponse.isSuccess(vipCar)) {
            vipType = vipCar.getData();
        }
        // The discount is capped at innerThisFee, so the unpaid price below is never negative.
        float vipDiscount = OutAreaComputeFeeHandleChain.vipDiscount(vipType, innerThisFee);
        QueryOrderFeeResponse innerResponse = new QueryOrderFeeResponse();
        innerResponse.setOrderNum(innerOrderSonInfo.getOrderNum());
        innerResponse.setPlateNum(innerOrderSonInfo.getPlateNum());
        innerResponse.setEnterTime(innerOrderSonInfo.getEnterTime());
        innerResponse.setParkTime(feeParamHolder.getInnerParkTime());
        innerResponse.setTotalAmount(FORMAT.format(innerThisFee));
        innerResponse.setDiscountPrice(FORMAT.format(vipDiscount));
        // Example: a fee of 10 with a fixed reduction of 3 gives an unpaid price of 7. Paid and
        // discount amounts are fixed at zero because no inner payment is considered here.
        innerResponse.setUnpayPrice(FORMAT.format(innerThisFee - vipDiscount));
        innerResponse.setPaidAmount(FORMAT.format(0));
        innerResponse.setDiscountAmount(FORMAT.format(0));
        log.info("[内场查费-优惠模块] 车牌号[{}], 内场费用[{}], vip优惠[{}]", innerOrderSonInfo.getPlateNum(), innerThisFee, vipDiscount);
        return innerResponse;
    }
}
