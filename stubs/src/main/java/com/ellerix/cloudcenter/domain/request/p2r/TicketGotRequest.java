package com.ellerix.cloudcenter.domain.request.p2r;

import com.ellerix.common.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's report that a ticket was taken from a lane robot. */
@Data
public class TicketGotRequest implements Serializable {
    @NotNull
    private String orderNum;
}
