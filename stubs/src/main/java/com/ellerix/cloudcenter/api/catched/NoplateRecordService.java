package com.ellerix.cloudcenter.api.catched;

import com.ellerix.park.domain.entity.catched.NoplateRecord;
import java.util.List;

/**
 * Stand-in for the remote interface of no-plate car records (scan-to-enter).
 */
public interface NoplateRecordService {
    String selectPlateByUnionId(NoplateRecord noplateRecord);

    int update(NoplateRecord noplateRecordUpdate);

    int update(NoplateRecord noplateRecordUpdate, NoplateRecord noplateRecord);

    int updateNoplateRecord(NoplateRecord noplateRecordUpdate, String oldStatus);

    NoplateRecord insert(NoplateRecord noplateRecord);

    NoplateRecord selectById(String noplateRecordId);

    int updateById(NoplateRecord noplateRecord);

    List<NoplateRecord> selectList(NoplateRecord noplateRecord);

    NoplateRecord selectLimitOne(NoplateRecord noplateRecord);
}
