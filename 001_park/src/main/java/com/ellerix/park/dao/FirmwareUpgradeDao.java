package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.dto.FirmwareUpgradeDTO;
import com.ellerix.park.domain.dto.FirmwareUpgradeListDTO;
import com.ellerix.park.domain.entity.FirmwareUpgrade;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for firmware upgrade tasks, keyed by task id and device sn.
 */
public interface FirmwareUpgradeDao extends SuperMapper<FirmwareUpgrade> {

    /**
     * 根据上传任务Id 获取上传信息
     * @param taskId
     * @return
     */
    FirmwareUpgrade selectByTaskId(String taskId);

    /**
     * 根据sn 设备号/上传状态 查询最近一条更新任务，未返回进行更新  无未返回任务则只更新新版本
     * @param sn
     * @param status
     * @return
     */
    FirmwareUpgrade selectTaskBySnAndStatus(@Param("sn")String sn, @Param("status")Integer status);

    /**
     * 获取待更新的升级任务列表
     * 同一设备获取最新一条升级任务
     * @param sn
     * @return
     */
    List<FirmwareUpgradeDTO> findWaitUpgradeList(String sn);
    /*
     * description 查询上传列表
     */
    List<FirmwareUpgradeListDTO> selectListByParam(@Param("parkIdList") List<Long> parkIdList,@Param("sn") String sn,
                                                   @Param("status") Integer status,@Param("startTime") String startTime,@Param("endTime") String endTime);

    /*
     * @param firmwareUpgrade
     * description 更新升级信息
     */
    void updateByTaskId(FirmwareUpgrade firmwareUpgrade);


}
