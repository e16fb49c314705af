package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the cloud centre's fleet mode switch sent to a camera. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FleetModeRequest implements Serializable {
    private Integer enable;
}
