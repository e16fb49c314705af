/*
 * Declares one operation that takes an action and a JSON parameter string, returning a list of
 * YuneasyCallInfoVo wrapped in YuneasyVo.
 */
package com.ellerix.park.service.yuneasy;

import com.ellerix.cloudcenter.domain.vo.YuneasyCallInfoVo;
import com.ellerix.cloudcenter.domain.vo.YuneasyVo;

import java.util.List;

public interface YuneasyService {


    YuneasyVo<List<YuneasyCallInfoVo>> getCallInfo(String action, String paramJsonValue);
}
