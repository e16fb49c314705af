/*
 * A plain pair of ints whose accessors, equals and toString come from Lombok.
 */
package com.ellerix.park.domain.vo.full;

import lombok.Data;

@Data
public class TriggerResultVO {
    private int source;
    private int value;
}
