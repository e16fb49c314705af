package com.ellerix.basics.api;

import com.ellerix.basics.domain.dto.DictionaryItemDto;
import com.ellerix.common.domain.response.ObjectResponse;

import java.util.List;

/** Stand-in for the basics service's remote data dictionary interface. */
public interface DictionaryItemService {

    ObjectResponse<List<DictionaryItemDto>> findListByTypeId(Integer typeId);

    ObjectResponse<DictionaryItemDto> findOneItem(Integer typeId, String text, Integer value);
}
