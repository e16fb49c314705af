/*
 * Carries a park's id, name and city as a Lombok data object built through its builder or either
 * constructor.
 */
package com.ellerix.park.domain.entity.park;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParkMessage implements Serializable {
    private Long parkId;
    private String parkName;
    private String cityName;
}
