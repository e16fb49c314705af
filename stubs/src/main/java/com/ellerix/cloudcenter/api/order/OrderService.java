package com.ellerix.cloudcenter.api.order;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.order.ModifyCarDto;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderModifyRecord;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the remote interface of parking orders.
 */
public interface OrderService {
    ObjectResponse<Long> modifyCar(ModifyCarDto dto);

    ObjectResponse<OrderInfo> findByOrderNum(String orderNum);

    List<OrderInfo> findWithHistoryByOrderNums(List<String> orderNums, List<String> tables);

    ObjectResponse<OrderInfo> findInPark(String plateNum, String parkCode);

    ObjectResponse<OrderInfo> findInParkId(String plateNum, Long parkId);

    ObjectResponse<OrderInfo> findByOrderInfo(OrderInfo orderInfo);

    ObjectResponse addOrderInfo(OrderInfo orderInfo);

    ObjectResponse updateOrderInfo(OrderInfo orderInfo);

    ObjectResponse<Integer> updateOrderWithPush(OrderInfo orderInfo);

    ObjectResponse<QueryOrderFeeResponse> p2cQueryFee(OrderInfo orderInfo, ParkConfig parkConfig, String channelId);

    ObjectResponse<QueryOrderFeeResponse> p2cQueryFee(OrderInfo orderInfo, ParkConfig parkConfig);

    ObjectResponse<QueryOrderFeeResponse> p2cQueryFee(QueryOrderFeeRequest queryOrderFeeRequest);

    ObjectResponse<Void> pncQueryFee(QueryOrderFeeRequest queryOrderFeeRequest);

    ObjectResponse<OrderInfo> fuzzyPlate(Long parkId, String inandoutCode, String plateNum);

    ObjectResponse<OrderInfo> fuzzyOrderPlate(long parkId, String plateNum, int status, int vagueType);

    OrderInfo getByLocalOrderNumWithHistory(Long parkId, String localOrderNum);

    Integer getChargeLiveCount(Long parkId);

    Integer getOilLiveCount(Long parkId);

    ObjectResponse<OrderInfo> fuzzyOutPlate(Long parkId, String plateNum);

    ObjectResponse<PlateTypeDto> getPlateType(Long parkId, String plateNum, Long regionId);

    ObjectResponse<StoreCard> chargeStoreCardComplete(QueryOrderFeeResponse queryOrderFeeResponse, String orderNum, Long parkId, String channelCode);

    ObjectResponse<OrderModifyRecord> selectModifyRecordById(Long id);

    ObjectResponse batchExitOrder(List<String> orderNums, Integer oddStatus, String username);

    List<OrderInfo> selectListByOrderNums(Collection<String> orderNumList);

    ObjectResponse<Boolean> updateOrderType(List<String> orderNums, Integer type);
}
