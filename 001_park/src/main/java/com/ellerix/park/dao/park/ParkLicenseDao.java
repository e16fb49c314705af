/*
 * Reads and updates park license records, fetched by license number or by park id.
 */
package com.ellerix.park.dao.park;

import com.ellerix.park.domain.entity.park.ParkLicense;

import org.apache.ibatis.annotations.Param;

/**
 * 停车场证照表接口
 *
 */
public interface ParkLicenseDao {

    /**
     * 根据证照编号查询证照记录
     *
     * @param licenseNumber
     * @return
     */
    ParkLicense selectByLicense(@Param("licenseNumber") String licenseNumber);

    /**
     * 修改证照
     *
     * @param license
     */
    int updateLicense(ParkLicense license);

	/**
	 * The park id is passed as a String here, unlike the Long ids used elsewhere.
	 */
	ParkLicense selectByParkId(@Param("parkId") String parkId);
}
