package com.ellerix.cloudcenter.api.month;

import com.ellerix.fee.domain.entity.vip.VipRegion;

/**
 * Stand-in for the remote interface of the regions a VIP type applies to.
 */
public interface VipRegionService {
    VipRegion getOneByVipTypeIdAndRegionId(Long vipTypeId, Long regionId);
}
