package com.ellerix.park.service.flow.p2c;

/**
 * Conditions of the lane car flow: the yes/no flags sent with an entry or exit (open the gate or
 * not).
 */
public class FlowCondition {

    public static final Integer YES = 1;
    public static final Integer NO = 0;
}
