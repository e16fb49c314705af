package com.ellerix.cloudcenter.domain.order;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's request to correct or delete an order's car (action 2 deletes).
 */
@Data
public class ModifyCarDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private Integer action;
    private boolean syncLocal;
    private String operAccount;
    private Integer modifyType;
    private String newVal;
    private String oldVal;
    private String carDesc;
}
