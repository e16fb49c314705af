/*
 * Contract for building one data-center report for the park with the given id, wrapped in an
 * object response.
 */
package com.ellerix.park.service.report.pnc;

import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;

public interface ReportService {

    ObjectResponse report(DataCenterBaseRequest requestBody, Long parkId) throws Exception;
}
