package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

/** Stand-in for the cloud centre's payment method ranking query. */
@Data
public class PaywayTopRequest extends FlowRequest {
}
