package com.ellerix.cloudcenter.domain.request.pnc;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's PNC websocket connect request; the interface that names it is declared and never implemented here.
 */
public class DataCenterWsRequest implements Serializable {
}
