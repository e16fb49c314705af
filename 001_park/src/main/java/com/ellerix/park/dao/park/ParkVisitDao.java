/*
 * Persistence interface for ParkVisit records: it inserts and updates them and reads them by id,
 * visit code, order number, plate and time window, or mpUserId. It also holds list and count
 * queries over a user's visit history. It extends SuperMapper but declares its own insert.
 */
package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkVisit;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ParkVisitDao extends SuperMapper<ParkVisit> {

    /**
     * Redeclares the inherited insert with the same signature.
     */
    @Override
    int insert(ParkVisit record);

    List<ParkVisit> findAllByIds(@Param("ids") List<Long> parkIds,@Param("deleteFlag") Boolean deleteFlag);

    /**
     * 按照访客码查询
     * 
     * @param visitCode
     * @return
     */
    ParkVisit selectByVisitNum(@Param("visitNum")String visitCode);
    
    /**
     * 根据订单号查询
     *
     * @param parkId
     * @param orderNum
     * @return
     */
    ParkVisit selectQrVisitByOrderNum(@Param("parkId")Long parkId, @Param("orderNum")String orderNum);
    
    /**
     * The enter-time bounds are Long values, unlike the String dates used by other queries here,
     * and a list is returned because several visits may match.
     */
    List<ParkVisit> selectQrVisitFallback(@Param("parkId")Long parkId, @Param("plateNum")String plateNum
    		, @Param("enterTimeStart")Long enterTimeStart, @Param("enterTimeEnd")Long enterTimeEnd);
    
    int updateVisit(ParkVisit record);
    
    List<ParkVisit> selectVisitRecords(@Param("mpUserId")Integer mpUserId);

    List<ParkVisit> selectVisitRecordsV2(@Param("mpUserId")Integer mpUserId,
                                         @Param("checkStatus") List<Integer> checkStatus,
                                         @Param("visitStatus") List<Integer> visitStatus,
                                         @Param("from") List<Integer> from);
    
    /**
     * nowDate is passed as a String, so its format must match what the mapped query compares it
     * with.
     */
    ParkVisit selectVisitByParkidPlate(@Param("parkId")Long parkId, @Param("plateNum")String plateNum, @Param("nowDate")String nowDate);
    
    ParkVisit selectvisitById(@Param("vId")Long id);
    
    int countVisitRecords(@Param("mpUserId")Integer mpUserId);

    
    /**
     * 根据parkId,partOfPlateList模糊校验车牌
     */

    String fuzzyValidatePlate(@Param("parkId")Long parkId, @Param("partOfPlateList") List<String> partOfPlateList);

    /**
     * Returns plain strings rather than whole records, filtered by park, from, check status and a
     * String start time.
     */
    List<String> selectVisitOtherByDate(@Param("parkId") Long parkId, @Param("from") Integer from, @Param("startTime") String startTime,
    		@Param("checkStatus") Integer checkStatus);

    Integer haiDaCount(@Param("ids") List<Integer> ids);
}
