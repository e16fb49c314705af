package com.ellerix.cloudcenter.api.lcd;

import com.ellerix.cloudcenter.domain.response.LcdDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.lcd.LcdConfig;
import com.ellerix.park.domain.entity.lcd.LcdShow;
import com.ellerix.park.domain.entity.lcd.LcdSound;
import com.ellerix.park.domain.entity.lcd.LcdSoundcode;
import com.ellerix.park.domain.entity.lcd.LcdTips;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote interface of per-lane LCD show, sound, config and tips settings.
 */
public interface LcdService {
    ObjectResponse<List<LcdDto>> getLcdShowByChannel(Long channelId);

    ObjectResponse<List<LedSoundDto>> getSoundConfigByChannel(Long channelId);

    ObjectResponse<LcdSoundcode> getLcdSoundCode(String soundCode);

    ObjectResponse<LcdDto> getLcdShowByType(Long channelId, int type);

    Map<Integer, LcdDto> getLcdShowDtoMapByChannel(Long channelId);

    Map<String, List<LcdShow>> getLcdShowMapByChannel(Long channelId);

    ObjectResponse<LedSoundDto> getSoundConfigByType(Long channelId, int type);

    Map<Integer, LedSoundDto> getSoundDtoMapByChannel(Long channelId);

    ObjectResponse<LcdConfig> getLcdConfigByChannel(Long channelId);

    ObjectResponse<LcdTips> getLcdTipsByChannel(Long channelId);

    ObjectResponse<List<LcdSoundcode>> getAllLcdSoundCodes();

    Map<String, List<LcdSound>> getLcdSoundMapByChannel(Long channelId);
}
