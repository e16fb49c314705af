package com.ellerix.basics.api;

import com.ellerix.basics.domain.dto.DictionaryItemDto;
import com.ellerix.common.domain.response.ObjectResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the basics service's data dictionary: holds the items put into it with {@link #putItem},
 * none by default.
 */
@Service
public class LocalDictionaryItemService implements DictionaryItemService {

    private final Map<Integer, List<DictionaryItemDto>> items = new ConcurrentHashMap<>();

    public void putItem(Integer typeId, String text, Integer value) {
        DictionaryItemDto item = new DictionaryItemDto();
        item.setText(text);
        item.setValue(value);
        items.computeIfAbsent(typeId, k -> new CopyOnWriteArrayList<>()).add(item);
    }

    @Override
    public ObjectResponse<List<DictionaryItemDto>> findListByTypeId(Integer typeId) {
        return ObjectResponse.returnNotFoundIfEmpty(items.get(typeId));
    }

    @Override
    public ObjectResponse<DictionaryItemDto> findOneItem(Integer typeId, String text, Integer value) {
        return ObjectResponse.returnNotFoundIfNull(items.getOrDefault(typeId, List.of()).stream()
                .filter(item -> (text == null || text.equals(item.getText()))
                        && (value == null || value.equals(item.getValue())))
                .findFirst().orElse(null));
    }
}
