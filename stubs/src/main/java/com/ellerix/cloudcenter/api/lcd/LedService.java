package com.ellerix.cloudcenter.api.lcd;

import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.led.LedConfig;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.domain.entity.led.LedSound;
import com.ellerix.park.domain.entity.led.LedTips;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote interface of per-lane LED show, sound, config and tips settings.
 */
public interface LedService {
    ObjectResponse<List<LedShowDto>> getLedShowDtoByChannel(Long channelId);

    ObjectResponse<List<LedSoundDto>> getLedSoundDtoByChannel(Long channelId);

    ObjectResponse<LedShowDto> getLedShowByType(Long channelId, int type);

    Map<Integer, LedShowDto> getLedShowDtoMapByChannel(Long channelId);

    ObjectResponse<LedSoundDto> getLedSoundDtoByType(Long channelId, int type);

    Map<Integer, LedSoundDto> getLedSoundDtoMapByChannel(Long channelId);

    ObjectResponse<LedConfig> getLedConfigByChannel(Long channelId);

    ObjectResponse<LedTips> getLedTipsByChannel(Long channelId);

    Map<String, List<LedShow>> getLedShowMapByChannel(Long channelId);

    Map<String, LedSound> getLedSoundMapByChannel(Long channelId);
}
