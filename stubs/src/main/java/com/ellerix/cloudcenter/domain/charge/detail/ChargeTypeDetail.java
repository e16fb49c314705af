package com.ellerix.cloudcenter.domain.charge.detail;

import com.ellerix.basics.domain.entity.charge.ChargeDuration;
import com.ellerix.basics.domain.entity.charge.ChargeOnce;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's charge detail of one period: its bill method with the per-visit or duration settings.
 */
@Data
public class ChargeTypeDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer chargeType;
    private ChargeOnce once;
    private ChargeDuration duration;
    private List<ChargeDuration> periodDurations;
}
