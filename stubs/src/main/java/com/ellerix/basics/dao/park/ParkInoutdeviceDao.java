package com.ellerix.basics.dao.park;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.park.ParkInOutDeviceDto;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's park channel mapper. */
@Mapper
public interface ParkInoutdeviceDao extends SuperMapper<ParkInoutdevice> {

    List<ParkInOutDeviceDto> getChannelList(@Param("parkIds") List<Long> parkIds);

    List<ParkInoutdevice> selectByParkId(@Param("parkId") Long parkId);
}
