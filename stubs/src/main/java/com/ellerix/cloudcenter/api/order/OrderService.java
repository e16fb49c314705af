package com.ellerix.cloudcenter.api.order;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.domain.order.ModifyCarDto;
import com.ellerix.cloudcenter.domain.request.OrderAddRequest;
import com.ellerix.cloudcenter.domain.request.OrderQueryRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.EnterCarDto;
import com.ellerix.cloudcenter.domain.response.ExitCarDto;
import com.ellerix.cloudcenter.domain.response.InParkNumInfoResponse;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderModifyRecord;
import com.ellerix.park.domain.entity.MadePlate;
import com.ellerix.park.domain.entity.park.Park;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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

    ObjectResponse<Map<String, Object>> countEnterCarList(OrderQueryRequest orderQueryRequest);

    ObjectResponse<List<EnterCarDto>> getEnterCarList(OrderQueryRequest orderQueryRequest);

    ObjectResponse<EnterCarDto> getEnterCarDetail(String parkCode, Long recordId);

    ObjectResponse<Map<String, Object>> countExitCarList(OrderQueryRequest orderQueryRequest);

    ObjectResponse<List<ExitCarDto>> getExitCarList(OrderQueryRequest orderQueryRequest);

    ObjectResponse<ExitCarDto> getExitCarDetail(String parkCode, Long recordId);

    ObjectResponse<InParkNumInfoResponse> getInParkNum(Long parkId);

    ObjectResponse<Integer> countEnterCar(Long parkId);

    ObjectResponse addMadePlate(MadePlate madePlate);

    ObjectResponse<MadePlate> findMadePlateByOrderNum(String orderNum);

    ObjectResponse updateMadePlate(MadePlate madePlate);

    ObjectResponse batchAddLiveCar(List<OrderAddRequest> result, Boolean flag, Park park, String userName, List<ParkRegion> parkRegions);

    ObjectResponse<Integer> getCountBy(Long parkId, String createTime);

    ObjectResponse<Integer> getLiveCountBy(Long parkId, String crateTime);

    ObjectResponse<Integer> getExitCarNums(Long startTime, Long endTime);
}
