package com.ellerix.user.dao;

import com.ellerix.user.domain.entity.user.SaasUser;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the user service's SaaS account DAO. */
@Mapper
public interface SaasUserDao {

    SaasUser load(Integer id);

    SaasUser selectByUserName(String userName);

    String getRoleName(Integer roleId);

    int update(SaasUser saasUser);

    String getSubInstitutionId(Long institutionId);

    List<Long> getUserIdsSaasUserParkByInstitutionIds(@Param("institutionIds") List<Long> institutionIds);

    List<Long> getUserIdsSaasUserParkByParkId(Long parkId);

    List<SaasUser> getUserByUserIdAndRoleName(@Param("userIds") List<Long> userIds, @Param("roleNames") List<String> roleNames);
}
