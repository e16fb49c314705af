package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's mail notice of a park VIP's authorised accounts.
 */
@Data
public class VipNotifyEmailVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> accounts;
    private String linkPhone;
    private String phoneNum;
    private String parkName;
    private Date applyTime;
}
