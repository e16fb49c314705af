package com.ellerix.cloudcenter.api.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.ParkAuthUserBaseDto;
import com.ellerix.common.domain.response.ObjectResponse;
import java.util.List;

/**
 * Stand-in for the remote interface of the users authorised on a VIP park.
 */
public interface IParkVipUserService {
    ObjectResponse<Void> authUserVip(String parkCode, List<String> accounts, String phoneNum);

    ObjectResponse<ParkAuthUserBaseDto> getAuthUser(String parkCode);
}
