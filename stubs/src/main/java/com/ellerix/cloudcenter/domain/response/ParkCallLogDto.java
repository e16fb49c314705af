package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's park call log row; the interface that names it is declared and never implemented here.
 */
public class ParkCallLogDto implements Serializable {
}
