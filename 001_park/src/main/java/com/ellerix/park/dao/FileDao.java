/*
 * Mapper for File entities, relying only on the CRUD methods inherited from SuperMapper.
 */
package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.File;

public interface FileDao extends SuperMapper<File> {

}
