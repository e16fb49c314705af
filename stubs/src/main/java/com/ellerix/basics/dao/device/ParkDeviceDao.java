package com.ellerix.basics.dao.device;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's park device mapper. */
@Mapper
public interface ParkDeviceDao extends SuperMapper<ParkDevice> {

    List<String> selectFailStatusList(@Param("sns") List<String> sns, @Param("deviceType") Integer deviceType, @Param("status") Integer status);

    List<ParkDevice> selectListBySns(@Param("sns") List<String> sns, @Param("deviceType") Integer deviceType);

    ParkDevice getByDeviceNo(@Param("parkId") Long parkId, @Param("deviceNo") String deviceNo);

    List<ParkDevice> selectDeviceList(@Param("parkId") Long parkId, @Param("inandoutCode") List<String> inandoutCode,
            @Param("status") List<Integer> status, @Param("deviceType") List<Integer> deviceType);
}
