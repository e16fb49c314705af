/*
 * Mapper for cached invoice users that adds a lookup and an update keyed by union id to the
 * inherited SuperMapper methods.
 */
package com.ellerix.park.dao.catched;

import com.baomidou.mybatisplus.annotation.TableName;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.catched.InvoiceUsercache;

/**
 * 用户缓存(InvoiceUsercache)表dao
 */
@TableName
public interface InvoiceUsercacheDao extends SuperMapper<InvoiceUsercache> {

    InvoiceUsercache selectByUnionId(String unionId);

    int updateByUnionId(InvoiceUsercache user);

}
