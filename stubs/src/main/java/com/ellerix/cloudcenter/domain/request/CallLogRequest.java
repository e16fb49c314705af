package com.ellerix.cloudcenter.domain.request;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's park call log to add; the interface that names it is declared and never implemented here.
 */
public class CallLogRequest implements Serializable {
}
