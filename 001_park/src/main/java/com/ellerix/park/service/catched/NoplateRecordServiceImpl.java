/*
 * Spring service for no-plate vehicle records that serves NoplateRecordService through
 * NoplateRecordDao. A NoplateRecord argument either goes straight to a custom DAO query or becomes
 * a MyBatis-Plus QueryWrapper, whose non-null fields turn into equality conditions. Inserts are
 * logged after they run.
 */
package com.ellerix.park.service.catched;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.ellerix.cloudcenter.api.catched.NoplateRecordService;
import com.ellerix.park.dao.catched.NoplateRecordDao;
import com.ellerix.park.domain.entity.catched.NoplateRecord;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NoplateRecordServiceImpl implements NoplateRecordService {

    private static final Logger log = LoggerFactory.getLogger(NoplateRecordServiceImpl.class);

    @Autowired
    private NoplateRecordDao noplateRecordDao;

    @Override
    public String selectPlateByUnionId(NoplateRecord noplateRecord) {
        return noplateRecordDao.selectPlateByUnionId(noplateRecord);
    }

    @Override
    public int update(NoplateRecord noplateRecordUpdate) {
        // The record is matched by its id; its other non-null fields are the new values.
        return noplateRecordDao.updateById(noplateRecordUpdate);
    }

    @Override
    public int update(NoplateRecord noplateRecordUpdate, NoplateRecord noplateRecord) {
        // The second record is the filter, and its non-null fields form the WHERE conditions. The
        // first record supplies the values to set on every matching row.
        return noplateRecordDao.update(noplateRecordUpdate, new QueryWrapper<>(noplateRecord));
    }

    @Override
    public int updateNoplateRecord(NoplateRecord noplateRecordUpdate, String oldStatus) {
        return noplateRecordDao.updateNoplateRecord(noplateRecordUpdate, oldStatus);
    }

    @Override
    public NoplateRecord insert(NoplateRecord noplateRecord) {
        noplateRecordDao.insert(noplateRecord);
        // Logged after the DAO call, so the log shows the object as it stands once the insert has
        // run.
        log.info("无牌车插入:{}", noplateRecord);
        return noplateRecord;
    }

    @Override
    public NoplateRecord selectById(String noplateRecordId) {
        return noplateRecordDao.selectById(noplateRecordId);
    }

    @Override
    public int updateById(NoplateRecord noplateRecord) {
        // Makes the same DAO call as the one-argument update, matching the row by its id.
        return noplateRecordDao.updateById(noplateRecord);
    }

    @Override
    public List<NoplateRecord> selectList(NoplateRecord noplateRecord) {
        QueryWrapper<NoplateRecord> tQueryWrapper = new QueryWrapper<>(noplateRecord);
        // Matching rows come back newest first by the enter_time column.
        return noplateRecordDao.selectList(tQueryWrapper.orderByDesc("enter_time"));
    }

    @Override
    public NoplateRecord selectLimitOne(NoplateRecord noplateRecord) {
        return noplateRecordDao.selectLimitOne(noplateRecord);
    }
}
