/*
 * Wraps the list of serial-port data entries to send down, plus a flag that stays on the Java
 * object but is left out of fastjson output. Because equals and hashCode still include that flag,
 * two instances that produce identical JSON can compare unequal.
 */
package com.ellerix.park.domain.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.ellerix.park.domain.vo.full.DownSerialDataVO;

import java.io.Serializable;
import java.util.List;

/**
 * 下发串口数据
 */
public class DownSerialData implements Serializable {

    private List<DownSerialDataVO> serialData;
    /**
     * serialize = false stops fastjson from writing this field. The annotation leaves
     * deserialization at its default, so this setting does not block reading it.
     */
    @JSONField(serialize = false)
    private Boolean isMultiplePackSleep;

    public List<DownSerialDataVO> getSerialData() {
        return this.serialData;
    }

    public Boolean getIsMultiplePackSleep() {
        return this.isMultiplePackSleep;
    }

    public void setSerialData(List<DownSerialDataVO> serialData) {
        this.serialData = serialData;
    }

    public void setIsMultiplePackSleep(Boolean isMultiplePackSleep) {
        this.isMultiplePackSleep = isMultiplePackSleep;
    }

    /**
     * Compares the flag first, then the list. List equality follows the List contract: the same
     * size and pairwise equal elements in the same order, so element order matters.
     */
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(!(o instanceof DownSerialData)) {
            return false;
        } else {
            DownSerialData other = (DownSerialData)o;
            if(!other.canEqual(this)) {
                return false;
            } else {
                compareMultiplePackSleep: {
                    Object this$isMultiplePackSleep = this.getIsMultiplePackSleep();
                    Object other$isMultiplePackSleep = other.getIsMultiplePackSleep();
                    if(this$isMultiplePackSleep == null) {
                        if(other$isMultiplePackSleep == null) {
                            break compareMultiplePackSleep;
                        }
                    } else if(this$isMultiplePackSleep.equals(other$isMultiplePackSleep)) {
                        break compareMultiplePackSleep;
                    }

                    return false;
                }

                Object this$serialData = this.getSerialData();
                Object other$serialData = other.getSerialData();
                if(this$serialData == null) {
                    if(other$serialData != null) {
                        return false;
                    }
                } else if(!this$serialData.equals(other$serialData)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof DownSerialData;
    }

    /**
     * Hashes the flag, then the list, in the same order as equals, using the 59 multiplier and 43
     * for null. With both fields null the result is 1*59+43 = 102, then 102*59+43 = 6061.
     */
    public int hashCode() {
        byte result = 1;
        Object $isMultiplePackSleep = this.getIsMultiplePackSleep();
        int result1 = result * 59 + ($isMultiplePackSleep == null?43: $isMultiplePackSleep.hashCode());
        Object $serialData = this.getSerialData();
        result1 = result1 * 59 + ($serialData == null?43: $serialData.hashCode());
        return result1;
    }

    public String toString() {
        return "DownSerialData(serialData=" + this.getSerialData() + ", isMultiplePackSleep=" + this.getIsMultiplePackSleep() + ")";
    }
}
