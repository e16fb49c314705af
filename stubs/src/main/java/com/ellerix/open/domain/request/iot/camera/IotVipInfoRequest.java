package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.VipInfoRequest;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the open service's IoT VIP car down message. */
@Data
public class IotVipInfoRequest implements Serializable {
    private String messageId;
    private List<VipInfoRequest> bizContent;
}
