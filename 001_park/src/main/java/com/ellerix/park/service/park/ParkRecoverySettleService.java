/*
 * Declares the service for settlement records. On top of the inherited base service it offers
 * create, read, update and delete by id, a paged list and a money total that share one query
 * object plus a list of ids, and lookups by settlement number or by park and month. The page and
 * total methods take the same parameters, so callers can pair a listing with its sum.
 */
package com.ellerix.park.service.park;

import com.ellerix.common.domain.Page;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.park.ParkRecoverySettle;
import com.ellerix.park.domain.request.ParkRecoverySettleQuery;

import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 */
public interface ParkRecoverySettleService extends IBaseService<ParkRecoverySettle> {

    /**
    * <p>
    * 根据编号获取
    * </p>
    */
    public ParkRecoverySettle getParkRecoverySettleById(Long id);

    /**
    * <p>
    * 添加
    * </p>
    */
    public Boolean addParkRecoverySettle(ParkRecoverySettle parkRecoverySettle);

    /**
    * <p>
    * 修改
    * </p>
    */
    public Boolean modifyParkRecoverySettle(ParkRecoverySettle parkRecoverySettle);

    /**
    * <p>
    * 移除
    * </p>
    */
    public Boolean removeParkRecoverySettleById(Long id);

    /**
    * <p>
    * 签约申请列表
    * </p>
    */
    public Page<ParkRecoverySettle> getParkRecoverySettlePage(ParkRecoverySettleQuery query, List<Long> list);

    /**
    * <p>
    * 签约申请列表合计
    * </p>
    */
    public ParkRecoverySettle totalMoney(ParkRecoverySettleQuery query, List<Long> list);

    /**
    * <p>
    * 根据结算编号获取结算单信息
    * </p>
    */
    public ParkRecoverySettle getParkRecoverySettleByNo(String settleNo);

    /**
     * Keyed on park id together with a settlement month passed as a String rather than a date
     * type.
     */
    public ParkRecoverySettle getParkRecoverySettleByParKMonth(Long parkId, String settleMonth);
}
