/*
 * Declares the contract for carrying out a named downward command for a park code.
 */
package com.ellerix.park.service.report.p2r;

import com.ellerix.common.domain.response.ObjectResponse;

public interface IRobotDownService {

    ObjectResponse executeDown(String cmdName,String body,String parkCode);
}
