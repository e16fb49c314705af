package com.ellerix.basics.dao;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.cloudcenter.domain.response.VipTypeDto;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.beans.BeanUtils;

import java.io.Serializable;

/** Stand-in for the platform's VIP type mapper. */
@Mapper
public interface VipTypeDao extends SuperMapper<VipType> {

    default VipTypeDto selectById(Integer id) {
        VipType vipType = selectById((Serializable) id);
        if (vipType == null) {
            return null;
        }
        VipTypeDto dto = new VipTypeDto();
        BeanUtils.copyProperties(vipType, dto);
        return dto;
    }
}
