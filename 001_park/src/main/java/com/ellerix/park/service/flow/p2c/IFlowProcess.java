/*
 * Declares an empty, public class with no members.
 */
package com.ellerix.park.service.flow.p2c;

public class IFlowProcess {}
