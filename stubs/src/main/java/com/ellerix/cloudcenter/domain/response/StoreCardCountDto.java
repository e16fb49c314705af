package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's stored-value card income totals.
 */
@Data
public class StoreCardCountDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double addstoreCardMoney;
    private Double renewstoreCardMoney;
    private Double storeCardTotalCount;
}
