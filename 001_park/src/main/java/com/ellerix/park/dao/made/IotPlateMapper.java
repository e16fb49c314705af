/*
 * Declares two MyBatis statements over plate records, filtered by a ManagerInOutRequest and a
 * parkIds string: a count and a paged PlateRecheckVo list.
 */
package com.ellerix.park.dao.made;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.cloudcenter.domain.request.ManagerInOutRequest;
import com.ellerix.cloudcenter.domain.vo.PlateRecheckVo;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.IotPlate;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface IotPlateMapper extends SuperMapper<IotPlate> {

    Integer selectPlateCount(@Param("request") ManagerInOutRequest request,
                            @Param("parkIds") String parkIds);

    List<PlateRecheckVo> selectRecheckVo(Page<?> page,
                                         @Param("request") ManagerInOutRequest request,
                                         @Param("parkIds") String parkIds);
}
