package com.ellerix.cloudcenter.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's invoice detail answer.
 */
@Data
public class InvoiceDetailResponse implements Serializable {

}
