package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to clear a list on a camera. */
@Data
public class ClearListRequest implements Serializable {
    private String id;
}
