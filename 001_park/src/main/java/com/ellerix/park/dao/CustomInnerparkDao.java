/*
 * Data access that looks up the CustomInnerpark record for one park id.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.CustomInnerpark;

public interface CustomInnerparkDao {
    CustomInnerpark getByParkId (Long parkId);
}
