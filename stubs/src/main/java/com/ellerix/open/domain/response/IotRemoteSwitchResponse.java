package com.ellerix.open.domain.response;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's answer to a remote gate switch. */
@Data
public class IotRemoteSwitchResponse implements Serializable {
}
