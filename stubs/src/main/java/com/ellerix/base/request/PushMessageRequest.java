package com.ellerix.base.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Stand-in for the base service's app push request. */
@Data
public class PushMessageRequest implements Serializable {
    private String templateCode;
    private String sendAccount;
    private List<String> receiveAccounts;
    private Map<String, Object> pushParamMap;
    private String minIcon;
    private String skipTarget;
}
