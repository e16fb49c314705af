package com.ellerix.park.service.park;

import com.ellerix.cloudcenter.domain.park.query.ParkTrusteeshipRecordParam;
import com.ellerix.common.domain.Page;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.ParkTrusteeshipRecord;

import java.math.BigDecimal;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface ParkTrusteeshipRecordService extends IBaseService<ParkTrusteeshipRecord> {

    /**
     * <p>
     * 根据编号获取
     * </p>
     */
    public ParkTrusteeshipRecord getParkTrusteeshipRecordById(Long id);

    /**
     * <p>
     * 添加
     * </p>
     */
    public Boolean addParkTrusteeshipRecord(ParkTrusteeshipRecord parkTrusteeshipRecord);

    /**
     * <p>
     * 修改
     * </p>
     */
    public Boolean modifyParkTrusteeshipRecord(ParkTrusteeshipRecord parkTrusteeshipRecord);

    /**
     * <p>
     * 移除
     * </p>
     */
    public Boolean removeParkTrusteeshipRecordById(Long id);

    /**
     * <p>
     * 查询托管记录
     * </p>
     */
    Page<ParkTrusteeshipRecord> searchParkTrusteeshipRecord(ParkTrusteeshipRecordParam param);

    /**
     * <p>
     * 托管记录付款信息总计
     * </p>
     */
    BigDecimal totalPayAmount(ParkTrusteeshipRecordParam param);

}
