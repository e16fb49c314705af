package com.ellerix.park.service.park;

import com.ellerix.cloudcenter.domain.park.query.ParkTrusteeshipParam;
import com.ellerix.common.domain.Page;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.ParkTrusteeship;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface ParkTrusteeshipService extends IBaseService<ParkTrusteeship> {

    /**
     * <p>
     * 根据编号获取
     * </p>
     */
    public ParkTrusteeship getParkTrusteeshipById(Long id);

    /**
     * <p>
     * 添加
     * </p>
     */
    public Boolean addParkTrusteeship(ParkTrusteeship parkTrusteeship);

    /**
     * <p>
     * 修改
     * </p>
     */
    public Boolean modifyParkTrusteeship(ParkTrusteeship parkTrusteeship);

    /**
     * <p>
     * 移除
     * </p>
     */
    public Boolean removeParkTrusteeshipById(Long id);

    /**
     * <p>
     * 根据停车场编号识别有效的托管信息
     * </p>
     */
    public Boolean saveParkTrusteeship(ParkTrusteeship parkTrusteeship);

    /**
     * <p>
     * 查询托管信息
     * </p>
     */
    public ParkTrusteeship getParkTrusteeshipByParkId(Long parkId);

    /**
     * <p>
     * 查询托管信息
     * </p>
     */
    public Page<ParkTrusteeship> searchParkTrusteeship(ParkTrusteeshipParam param, Date expirationTime);

    /**
     * 获取即将到期的场
     *
     * @return
     */
    public List<ParkTrusteeship> getNearExpireWarnPark();

    /**
     * 获取已到期的场
     *
     * @return
     */
    public List<ParkTrusteeship> getExpireWarnPark();

}
