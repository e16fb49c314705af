package com.ellerix.cloudcenter.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's invoice list row.
 */
@Data
public class InvoiceRecordResponse implements Serializable {

}
