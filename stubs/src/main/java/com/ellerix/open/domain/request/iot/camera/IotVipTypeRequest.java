package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.VipTypeRequest;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the open service's IoT VIP type down message. */
@Data
public class IotVipTypeRequest implements Serializable {
    private String messageId;
    private List<VipTypeRequest> bizContent;
}
