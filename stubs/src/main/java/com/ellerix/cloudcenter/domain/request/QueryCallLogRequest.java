package com.ellerix.cloudcenter.domain.request;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's query of park call logs; the interface that names it is declared and never implemented here.
 */
public class QueryCallLogRequest implements Serializable {
}
