/*
 * Carries a device heartbeat made of a device timestamp and a version string, with hand-written
 * accessors and a toString built from the getters.
 */
package com.ellerix.park.domain.request;

import com.ellerix.common.annotation.NotNull;

import java.io.Serializable;

public class HeartbeatRequest implements Serializable {

    /**
     * The setter still accepts null; only code that honours this NotNull annotation rejects a
     * missing time.
     */
    @NotNull
    private Long deviceTime;

    private String version;

	@Override
	public String toString() {
		return "HeartbeatRequest(deviceTime=" + this.getDeviceTime() + ", version=" + this.getVersion() + ")";
	}

	public void setDeviceTime(Long deviceTime) {
		this.deviceTime = deviceTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Long getDeviceTime() {
		return this.deviceTime;
	}

	public String getVersion() {
		return this.version;
	}
}
