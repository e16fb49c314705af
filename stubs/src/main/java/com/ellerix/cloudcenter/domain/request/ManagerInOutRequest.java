package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's park manager in/out query.
 */
@Data
public class ManagerInOutRequest implements Serializable {

}
