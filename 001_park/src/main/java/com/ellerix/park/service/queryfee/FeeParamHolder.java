/*
 * Gathers the inputs for one fee calculation: the fee request, order, park and park settings, plus
 * the charge service bean from the Spring context. One constructor serves an order fee query and
 * fixes the time the fee is computed for; the other carries only park and charge settings.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.utils.SpringUtils;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.common.utils.DateTools;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.charge.ChargeServiceImpl;
import lombok.ToString;

@ToString
public class FeeParamHolder extends BaseFeeParamHolder {

    public FeeParamHolder(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                          ParkConfig parkConfig, Park park) {
        this.queryOrderFeeRequest = queryOrderFeeRequest;
        this.orderInfo = orderInfo;
        this.park = park;
        this.parkConfig = parkConfig;
        // Query time: requested exit time, else the order's exit time, else now
        if (queryOrderFeeRequest.getExitTime() != null) {
            this.queryTime = queryOrderFeeRequest.getExitTime();
        } else if (orderInfo.getExitTime() != null) {
            this.queryTime = orderInfo.getExitTime();
        } else {
            this.queryTime = DateTools.unixTimestamp();
        }
        // The billing window ends at the query time, so an order still inside the park is charged
        // up to now.
        this.endTime = queryTime;
        // The lookup needs a running Spring context when the holder is built.
        this.chargeService = SpringUtils.getBean(ChargeServiceImpl.class);
    }

    /**
     * Request, order, park, queryTime and endTime are left unset here.
     */
    public FeeParamHolder(ParkConfig parkConfig, ParkChargeconfig parkChargeconfig) {
        this.parkConfig = parkConfig;
        this.parkChargeconfig = parkChargeconfig;
        this.chargeService = SpringUtils.getBean(ChargeServiceImpl.class);
    }
}
