package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.CallSip;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * sip热线地址
 *
 */
public interface CallSipService extends IBaseService<CallSip> {

    /**
     * 通过id获取sip热线地址
     *
     * @param id 主键
     * @return
     */
    CallSip getCallSipById(Long id);

    /**
     * 添加sip热线地址
     *
     * @param callSip 实体
     * @return
     */
    Boolean addCallSip(CallSip callSip);

    /**
     * 修改sip热线地址
     *
     * @param callSip 实体
     * @return
     */
    Boolean modifyCallSip(CallSip callSip);

    /**
     * 删除sip热线地址
     *
     * @param id 主键
     * @return
     */
    Boolean removeCallSipById(Long id);

    /**
     * 获取sip热线地址
     * @return
     */
    String getSip();

    /**
     * 拿回sip热线地址
     * @param sip
     */
    void receiveSip(String sip);

}
