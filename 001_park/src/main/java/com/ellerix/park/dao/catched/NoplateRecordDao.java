package com.ellerix.park.dao.catched;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.catched.NoplateRecord;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 无牌车进出记录表 Dao 接口
 * </p>
 */
public interface NoplateRecordDao extends SuperMapper<NoplateRecord> {

    /**
     * 查询订单车牌
     * @param noplateRecord
     * @return
     */
    String selectPlateByUnionId(NoplateRecord noplateRecord);

    /**
     * 带状态更新
     * @param noplateRecord
     * @param oldStatus
     * @return
     */
    int updateNoplateRecord(@Param("noplateRecord") NoplateRecord noplateRecord,
                            @Param("oldStatus") String oldStatus);
}
