/*
 * Declares MadePlate queries: a lookup by order number and a paged MadePlateVo list, filtered like
 * IotPlateMapper by a ManagerInOutRequest and a parkIds string.
 */
package com.ellerix.park.dao.made;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.cloudcenter.domain.request.ManagerInOutRequest;
import com.ellerix.cloudcenter.domain.vo.MadePlateVo;
import com.ellerix.db.dao.BaseDao;
import com.ellerix.park.domain.entity.MadePlate;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 
 * 手工车辆查询
 * 
 */
@Repository
public interface MadePlateDao extends BaseDao<MadePlate> {

    MadePlate selectByOrderNum(@Param("orderNum") String orderNum);
    
    /**
     * The Page argument carries the page number and size for MyBatis-Plus pagination.
     */
    List<MadePlateVo> selectMadePlateVo(Page<?> page, 
            @Param("request") ManagerInOutRequest request, 
            @Param("parkIds") String parkIds);
    
}
