package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

/** Stand-in for the cloud centre's park income ranking query. */
@Data
public class ParkIncomeTopRequest extends FlowRequest {
}
