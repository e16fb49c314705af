package com.ellerix.park.dao.park;

import com.ellerix.park.domain.entity.park.ParkExtra;

import org.springframework.stereotype.Repository;

/**
 * 停车场扩展表
 *
 */
@Repository
public interface ParkExtraDao {
    /**
     * deleteByPrimaryKey
     * @param id
     * @return
     */
    int deleteByPrimaryKey(Integer id);

    /**
     * insert
     * @param record
     * @return
     */
    int insert(ParkExtra record);

    /**
     * insertSelective
     * @param record
     * @return
     */
    int insertSelective(ParkExtra record);

    /**
     * selectByPrimaryKey
     * @param id
     * @return
     */
    ParkExtra selectByPrimaryKey(Integer id);

    /**
     * selectByParkId
     * @param parkId
     * @return
     */
    ParkExtra selectByParkId(Integer parkId);

    /**
     * updateByPrimaryKeySelective
     * @param record
     * @return
     */
    int updateByPrimaryKeySelective(ParkExtra record);

    /**
     * updateByPrimaryKey
     * @param record
     * @return
     */
    int updateByPrimaryKey(ParkExtra record);
}
