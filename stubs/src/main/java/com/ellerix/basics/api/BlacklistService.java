package com.ellerix.basics.api;

import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.common.domain.response.ObjectResponse;

/** Stand-in for the basics service's remote blacklist interface. */
public interface BlacklistService {

    ObjectResponse<Blacklist> getValidByPlate(Long parkId, String plateNum);

    boolean updateById(Blacklist blacklist);

    ObjectResponse<Integer> addBlackList(Blacklist blacklist);
}
