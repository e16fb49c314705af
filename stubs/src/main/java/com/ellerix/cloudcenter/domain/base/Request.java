package com.ellerix.cloudcenter.domain.base;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's base of down payloads that adapt themselves to the camera's
 * protocol version before they are sent.
 */
public class Request implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Adapts the payload to the given protocol version; the base payload needs no change.
     */
    public void buildByVersion(String version) {
    }
}
