/*
 * Carries one access device's management record (numeric id, name, key id, key secret and numeric
 * type) as a mutable serializable bean with no validation, so any field stays at its default of 0
 * or null until its setter is called.
 */
package com.ellerix.park.domain.entity;

import java.io.Serializable;

/**
 * @Description: 接入设备管理信息
 */
public class AccessInfo implements Serializable {
    /**
     * Fixed at 42 so a serialized instance can still be read back while this value stays the same;
     * changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 42L;
    // 接入设备管理id
    private int id;

    // 接入设备名称
    private String accessName;

    // 接入设备用户CODE
    private String accessKeyId;

    // 接入设备用户密码
    private String accessKeySecret;

    // 接入设备类型
    private int accessType;

    public AccessInfo() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccessName(String accessName) {
        this.accessName = accessName;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public int getId() {
        return this.id;
    }

    public String getAccessName() {
        return this.accessName;
    }

    public String getAccessKeyId() {
        return this.accessKeyId;
    }

    public String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    public int getAccessType() {
        return this.accessType;
    }

    /**
     * Builds the text through the getters in declaration order, so an unset string field prints as
     * null and an unset int as 0.
     */
    public String toString() {
		return "AccessInfo(id=" + this.getId() + ", accessName=" + this.getAccessName() + ", accessKeyId=" + this.getAccessKeyId() + ", accessKeySecret=" + this.getAccessKeySecret() + ", accessType=" + this.getAccessType() + ")";
	}
}
