/*
 * Data access for firmware records, queried by product model and version: a filtered list of list
 * DTOs with an optional start and end time, a single DTO for one model and version, per-model
 * lists, and the set of known product model ids. Parameters are bound by their @Param names, so
 * the mapper SQL must refer to those exact names.
 */
package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.dto.FirmwareDTO;
import com.ellerix.park.domain.dto.FirmwareListDTO;
import com.ellerix.park.domain.entity.Firmware;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface FirmwareDao extends SuperMapper<Firmware> {
    /**
     * 获取固件列表
     * @param productModelId
     * @param firmwareVersion
     * @return
     */
    List<FirmwareListDTO> selectListByParam(@Param("productModelId") Integer productModelId,
                                            @Param("firmwareVersion") String firmwareVersion,
                                            @Param("startTime") String startTime,@Param("endTime") String endTime);

    /*
     * @param productModelId
     * @param firmwareVersion
     * @return com.ellerix.park.domain.dto.FirmwareDTO
     * description 获取查询版本
     */
    FirmwareDTO selectByModelAndVer(@Param("productModelId") Integer productModelId,
                                    @Param("firmwareVersion") String firmwareVersion);
    /*
     * @param productModelId
     * @return java.util.List<com.ellerix.park.domain.entity.Firmware>
     * description 根据型号获取最新版本固件列表
     */
    List<Firmware> selectListByProductModelId(Integer productModelId);

    /**
     * Returns Firmware entities rather than a DTO for a product model and firmware version, and as
     * a List it can hold several rows where selectByModelAndVer yields one.
     */
    List<Firmware> selectListByVersion(@Param("productModelId") Integer productModelId,
                                 @Param("firmwareVersion") String firmwareVersion);

    /*
     * @return java.util.List<java.lang.Integer>
     * description 获取所有型号
     */
    List<Integer> selectAllProductModel();


}
