/*
 * Adds a comma-separated phone list and three Integer settings to the shared rule columns;
 * getRecvPhoneSet turns the list into an ordered set.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableField;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.LinkedHashSet;

import javax.annotation.Nonnull;

@Getter
@Setter
@ToString(callSuper = true)
@Accessors(chain = true)
public class SmsAlarmRuleBaseOffline extends SmsAlarmRuleBase
{
    @TableField("`recv_phones`")
    protected String recvPhones;

    @TableField("`first_interval`")
    protected Integer firstInterval;

    @TableField("`hold_interval`")
    protected Integer holdInterval;

    @TableField("`max_count`")
    protected Integer maxCount;

    /**
     * Splits the comma-separated receiver phones into an ordered set.
     */
    @Nonnull
    public LinkedHashSet<String> getRecvPhoneSet() {
        // A new set is built on each call, so changing it does not change recvPhones.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        if (this.recvPhones == null) {
            return set;
        }
        // No trimming is done, so "a, b,a" gives the two entries a and " b", and the repeated a is
        // kept once at its first position.
        String[] phones = this.recvPhones.split(",");
        for (int i = 0; i < phones.length; ++i) {
            set.add(phones[i]);
        }
        return set;
    }
}
