/*
 * Mapper for channel alarm handling records that adds a paged view query to the operations
 * inherited from SuperMapper.
 */
package com.ellerix.park.dao.other;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.cloudcenter.domain.request.ManagerInOutRequest;
import com.ellerix.cloudcenter.domain.vo.ChannelAlarmHandlerVo;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.ChannelAlarmHandler;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 通道报警处理记录
 */
@Mapper
public interface ChannelAlarmHandlerMapper extends SuperMapper<ChannelAlarmHandler> {

    /**
     * parkIds is passed as one String rather than a list, and the leading Page lets the
     * MyBatis-Plus pagination plugin page the results.
     */
    List<ChannelAlarmHandlerVo> selectChannelAlarmHandlerVo(Page<?> page,
        @Param("request") ManagerInOutRequest request, @Param("parkIds") String parkIds);

}
