package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's LCD screen settings sent to a camera. */
@Data
public class LcdConfigRequest implements Serializable {
}
