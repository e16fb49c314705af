package com.ellerix.park.service.video;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.vo.EvidenceVideoVO;

/**
 * 取证视频相关服务
 */
public interface EvidenceVideoService {

    /**
     * 获取取证视频
     *
     * @param orderType 类型
     * @param id        记录id
     */
    ObjectResponse<EvidenceVideoVO> evidenceVideo(Integer orderType, Long id);

}
