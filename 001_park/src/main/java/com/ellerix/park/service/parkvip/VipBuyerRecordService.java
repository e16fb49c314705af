package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipBuyerRecord;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * vip购买得记录表 
 *
 */
public interface VipBuyerRecordService extends IBaseService<VipBuyerRecord> {

    /** 
     * 通过id获取vip购买得记录表 
     *
     * @param id    主键
     * @return
     */
    VipBuyerRecord getVipBuyerRecordById(Long id);

    /** 
     * 添加vip购买得记录表 
     *
     * @param vipBuyerRecord    实体
     * @return
     */
    Boolean addVipBuyerRecord(VipBuyerRecord vipBuyerRecord);

    /** 
     * 修改vip购买得记录表 
     *
     * @param vipBuyerRecord    实体
     * @return
     */
    Boolean modifyVipBuyerRecord(VipBuyerRecord vipBuyerRecord);

    /** 
     * 删除vip购买得记录表 
     *
     * @param id    主键
     * @return
     */
    Boolean removeVipBuyerRecordById(Long id);

    /**
     * 根据订单号获取vip记录
     * @param tradeNo
     * @return
     */
    VipBuyerRecord getByTradeNo(String tradeNo) ;
}
