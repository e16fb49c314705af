/*
 * Mapper for auto-renewal and family car fee records, adding a filtered order list built from
 * FamilyCarOrderParam and a batch insert of record entities.
 */
package com.ellerix.park.dao.family;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.dto.family.FamilyCarOrderDto;
import com.ellerix.park.domain.entity.family.FamilyCarRecord;
import com.ellerix.park.domain.request.family.FamilyCarOrderParam;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 自动续费、家庭车费用清单 Mapper 接口
 * </p>
 */
@Mapper
public interface FamilyCarRecordDao extends SuperMapper<FamilyCarRecord> {

    List<FamilyCarOrderDto> getFamilyCarOrderList(FamilyCarOrderParam param);

    int insertBatch(List<FamilyCarRecord> familyCarOrderDtos);
}
