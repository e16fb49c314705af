package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's park income ranking query. */
@Data
public class ParkIncomeTopRequest implements Serializable {
}
