package com.ellerix.park.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.MorPassCountMapper;
import com.ellerix.park.domain.entity.MorPassCount;
import com.ellerix.park.service.PassCountService;

import org.springframework.stereotype.Service;

/**
 * 通行车次记录 服务接口实现类
 *
 */
@Service
public class PassCountServiceImpl extends BaseServiceImpl<MorPassCountMapper, MorPassCount> implements PassCountService {

    /**
     * 根据id查询通行车次记录详情
     *
     * @param id 通行车次记录主键ID
     * @return MorPassCount 通行车次记录实体
     */
    @Override
    public MorPassCount getMorPassCountById(Long id) {
        return getById(id);
    }

    /**
     * 根据流水号及车场ID查询通行车次记录详情
     *
     * @param serialNumber 流水号
     * @param parkId       车场ID
     * @return MorPassCount 通行车次记录实体
     */
    @Override
    public MorPassCount getMorPassCountBySerialNumber(String serialNumber, Long parkId) {
        // Looks up a record by serial number within one park; the same serial number in another
        // park does not match.
        LambdaQueryWrapper<MorPassCount> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(MorPassCount::getSerialNumber, serialNumber).eq(MorPassCount::getParkId, parkId);

        // getOne expects at most one match; a duplicate of serial number and park id is not
        // handled here.
        return getOne(wrapper);
    }

    /**
     * 添加通行车次记录
     *
     * @param entity 通行车次记录实体
     * @return Boolean 是否成功
     */
    @Override
    public Boolean addMorPassCount(MorPassCount entity) {
        // The return value is the save result; any key generation is left to the base service.
        return save(entity);
    }

    /**
     * 修改通行车次记录
     *
     * @param entity 通行车次记录实体
     * @return Boolean 是否成功
     */
    @Override
    public Boolean modifyMorPassCount(MorPassCount entity) {
        // Updates by primary key, so the entity must carry its id.
        return updateById(entity);
    }

    /**
     * 根据主键ID删除通行车次记录
     *
     * @param id 主键ID
     * @return Boolean 是否成功
     */
    @Override
    public Boolean removeMorPassCountById(Long id) {
        // Returns the result of the base removeById call.
        return removeById(id);
    }

}
