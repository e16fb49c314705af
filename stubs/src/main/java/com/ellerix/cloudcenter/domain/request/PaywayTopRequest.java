package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's payment method ranking query. */
@Data
public class PaywayTopRequest implements Serializable {
}
