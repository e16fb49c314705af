package com.ellerix.cloudcenter.domain.parkvip;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the cloud centre's view of a VIP park's link phone and its authorised accounts.
 */
@Data
public class ParkAuthUserBaseDto implements Serializable {

    private String phoneNum;

    private List<ParkAuthUserDto> items;
}
