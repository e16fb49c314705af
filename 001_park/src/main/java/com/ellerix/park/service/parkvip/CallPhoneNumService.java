package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.CallPhoneNum;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * 热线号码池
 *
 */
public interface CallPhoneNumService extends IBaseService<CallPhoneNum> {

    /**
     * 通过id获取热线号码池
     *
     * @param id 主键
     * @return
     */
    CallPhoneNum getCallPhoneNumById(Long id);

    /**
     * 添加热线号码池
     *
     * @param callPhoneNum 实体
     * @return
     */
    Boolean addCallPhoneNum(CallPhoneNum callPhoneNum);

    /**
     * 修改热线号码池
     *
     * @param callPhoneNum 实体
     * @return
     */
    Boolean modifyCallPhoneNum(CallPhoneNum callPhoneNum);

    /**
     * 删除热线号码池
     *
     * @param id 主键
     * @return
     */
    Boolean removeCallPhoneNumById(Long id);

    /**
     * 获取未使用的热线号码
     *
     * @return
     */
    String getPhoneNum();

    /**
     * 初始化号码池
     * @return
     */
    Boolean initPhoneNum();
}
