package com.ellerix.cloudcenter.domain.pay;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paid month card opening handed to the month card service.
 */
@Data
public class MonthOpenCardDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String outTradeNo;
    private Long payTime;
}
