/*
 * Holds a park's custom inner-area settings: a row id, the park id, and four strings for VIP type
 * ids and three device groups, which this class keeps as opaque text without parsing. equals,
 * canEqual and hashCode all read the same six fields in the same order, so equal instances always
 * produce the same hash. canEqual lets a subclass that overrides it refuse equality from either
 * side.
 */
package com.ellerix.park.domain.entity;

public class CustomInnerpark {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer parkId;
    private String vipTypeIds;
    private String outsideDevices;
    private String vipAreaDevices;
    private String innerAreaDevices;

    public CustomInnerpark() {
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getParkId() {
        return this.parkId;
    }

    public String getVipTypeIds() {
        return this.vipTypeIds;
    }

    public String getOutsideDevices() {
        return this.outsideDevices;
    }

    public String getVipAreaDevices() {
        return this.vipAreaDevices;
    }

    public String getInnerAreaDevices() {
        return this.innerAreaDevices;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setParkId(Integer parkId) {
        this.parkId = parkId;
    }

    public void setVipTypeIds(String vipTypeIds) {
        this.vipTypeIds = vipTypeIds;
    }

    public void setOutsideDevices(String outsideDevices) {
        this.outsideDevices = outsideDevices;
    }

    public void setVipAreaDevices(String vipAreaDevices) {
        this.vipAreaDevices = vipAreaDevices;
    }

    public void setInnerAreaDevices(String innerAreaDevices) {
        this.innerAreaDevices = innerAreaDevices;
    }

    /**
     * Value equality over all six fields. The instanceof test also returns false for null. Each
     * pair of fields counts as equal when both are null, or when this side's equals accepts the
     * other.
     */
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(!(o instanceof CustomInnerpark)) {
            return false;
        } else {
            CustomInnerpark other = (CustomInnerpark)o;
            // Asks the other object rather than this one. If o is a subclass whose canEqual
            // rejects a plain CustomInnerpark, the result is false whichever side calls, which
            // keeps equals symmetric.
            if(!other.canEqual(this)) {
                return false;
            } else {
                Object this$id = this.getId();
                Object other$id = other.getId();
                if(this$id == null) {
                    if(other$id != null) {
                        return false;
                    }
                } else if(!this$id.equals(other$id)) {
                    return false;
                }

                Object this$parkId = this.getParkId();
                Object other$parkId = other.getParkId();
                if(this$parkId == null) {
                    if(other$parkId != null) {
                        return false;
                    }
                } else if(!this$parkId.equals(other$parkId)) {
                    return false;
                }

                Object this$vipTypeIds = this.getVipTypeIds();
                Object other$vipTypeIds = other.getVipTypeIds();
                if(this$vipTypeIds == null) {
                    if(other$vipTypeIds != null) {
                        return false;
                    }
                } else if(!this$vipTypeIds.equals(other$vipTypeIds)) {
                    return false;
                }

                // Same null-safe test as the other fields, written as a labeled block. Breaking
                // out means the pair matched, and falling through to the return means it differed.
                compareOutsideDevices: {
                    Object this$outsideDevices = this.getOutsideDevices();
                    Object other$outsideDevices = other.getOutsideDevices();
                    if(this$outsideDevices == null) {
                        if(other$outsideDevices == null) {
                            break compareOutsideDevices;
                        }
                    } else if(this$outsideDevices.equals(other$outsideDevices)) {
                        break compareOutsideDevices;
                    }

                    return false;
                }

                Object this$vipAreaDevices = this.getVipAreaDevices();
                Object other$vipAreaDevices = other.getVipAreaDevices();
                if(this$vipAreaDevices == null) {
                    if(other$vipAreaDevices != null) {
                        return false;
                    }
                } else if(!this$vipAreaDevices.equals(other$vipAreaDevices)) {
                    return false;
                }

                Object this$innerAreaDevices = this.getInnerAreaDevices();
                Object other$innerAreaDevices = other.getInnerAreaDevices();
                if(this$innerAreaDevices == null) {
                    if(other$innerAreaDevices != null) {
                        return false;
                    }
                } else if(!this$innerAreaDevices.equals(other$innerAreaDevices)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * A subclass that adds fields can override this to accept only its own type, keeping equals
     * symmetric against plain CustomInnerpark instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof CustomInnerpark;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds that field's hash, or 43 when it
     * is null. With every field null this gives 1*59+43 = 102, then 102*59+43 = 6061, and so on
     * through all six fields, with int overflow simply wrapping.
     */
    public int hashCode() {
        byte result = 1;
        Object $id = this.getId();
        int result1 = result * 59 + ($id == null?43: $id.hashCode());
        Object $parkId = this.getParkId();
        result1 = result1 * 59 + ($parkId == null?43: $parkId.hashCode());
        Object $vipTypeIds = this.getVipTypeIds();
        result1 = result1 * 59 + ($vipTypeIds == null?43: $vipTypeIds.hashCode());
        Object $outsideDevices = this.getOutsideDevices();
        result1 = result1 * 59 + ($outsideDevices == null?43: $outsideDevices.hashCode());
        Object $vipAreaDevices = this.getVipAreaDevices();
        result1 = result1 * 59 + ($vipAreaDevices == null?43: $vipAreaDevices.hashCode());
        Object $innerAreaDevices = this.getInnerAreaDevices();
        result1 = result1 * 59 + ($innerAreaDevices == null?43: $innerAreaDevices.hashCode());
        return result1;
    }

    /**
     * Lists every field through its getter in declaration order; null fields print as null.
     */
    public String toString() {
        return "CustomInnerpark(id=" + this.getId() + ", parkId=" + this.getParkId() + ", vipTypeIds=" + this.getVipTypeIds() + ", outsideDevices=" + this.getOutsideDevices() + ", vipAreaDevices=" + this.getVipAreaDevices() + ", innerAreaDevices=" + this.getInnerAreaDevices() + ")";
    }
}
