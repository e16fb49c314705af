/*
 * Authorizes back-office accounts as seat agents on a park's active VIP record, and lists those
 * authorizations. authUserVip first validates the park, the VIP record, the account count and each
 * account's park access and role. It then reconciles the ParkVipUser rows with the requested list
 * by inserting, reactivating or cancelling rows. Seat numbers on user records are handed out
 * through setSip when a user is authorized and handed back through receiveSip when a user is
 * cancelled. It then stores the contact phone and publishes an email notification message.
 * getAuthUser reads back the pending and approved rows together with the contact phone.
 */
package com.ellerix.park.rpc;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.parkvip.IParkVipUserService;
import com.ellerix.cloudcenter.domain.parkvip.ParkAuthUserBaseDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkAuthUserDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkVip;
import com.ellerix.cloudcenter.domain.parkvip.ParkVipUser;
import com.ellerix.cloudcenter.domain.parkvip.ParkuserAuthStatus;
import com.ellerix.cloudcenter.domain.response.ParkDto;
import com.ellerix.cloudcenter.domain.vo.VipNotifyEmailVO;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.mq.sender.RabbitSender;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.parkvip.CallSipService;
import com.ellerix.park.service.parkvip.ParkVipService;
import com.ellerix.park.service.parkvip.ParkVipUserService;
import com.ellerix.user.dao.SaasUserDao;
import com.ellerix.user.domain.entity.user.SaasUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("iParkVipUserServiceImpl")
public class IParkVipUserServiceImpl implements IParkVipUserService {

    private static final Logger log = LoggerFactory.getLogger(IParkVipUserServiceImpl.class);

    @Autowired
    private ParkService parkService;

    @Autowired
    private ParkVipUserService parkVipUserService;

    @Autowired
    private ParkVipService parkVipService;

    @Autowired
    private SaasUserDao saasUserDao;

    @Autowired
    private RabbitSender rabbitSender;

    /**
     * Source of seat numbers: getSip supplies one for a user who has none, and receiveSip takes
     * one back when a user no longer needs it.
     */
    @Autowired
    private CallSipService callSipService;


    /**
     * All validation returns happen before the first write, so a failed response changes nothing.
     * Any Exception thrown during the later writes rolls back the database changes made within
     * this transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<Void> authUserVip(String parkCode, List<String> accounts, String phoneNum) {
        Park park = parkService.findByParkCode(parkCode).getData();
        if (Objects.isNull(park)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_402);
        }
        // Takes the first VIP record for the park; a missing record or status 0 is treated as not
        // VIP.
        ParkVip parkVip = parkVipService.getOne(Wrappers.lambdaQuery(ParkVip.class)
                .eq(ParkVip::getParkId, park.getId()).last("limit 1"));
        if (Objects.isNull(parkVip) || parkVip.getStatus() == 0) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_402.getCode(), park.getParkName() + "此车场不是VIP");
        }

        // Compares against the raw list size, so repeated names count twice; for example, a
        // maximum of 3 with 4 entries is rejected.
        if (parkVip.getMaxUserNum() < accounts.size()) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_402.getCode(), "当前车场最大授权个数为" + parkVip.getMaxUserNum());
        }
        // Keyed by the username stored on the loaded user, while later lookups use the requested
        // name, so an entry is found when the two strings match.
        Map<String, SaasUser> saasUserMap = Maps.newHashMap();
        // Each account must pass every check below; the first failure returns a message naming
        // that account.
        for (String userName : accounts) {
            SaasUser saasUser = saasUserDao.selectByUserName(userName);
            if (null == saasUser) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_402.getCode(), userName + "此用户名称不存在");
            }
            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(saasUser.getId());
            // The park must appear among the parks returned for the user's id; a failed park-list
            // call also rejects the account.
            if (!ObjectResponse.isSuccess(parkList) ||
                    !parkList.getData().stream().map(ParkDto::getId).collect(Collectors.toList()).contains(park.getId())) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_402.getCode(), userName + "此用户没有当前车场的管理的权限,无法成为座席专员");
            }
            // Only park administrator, cloud booth administrator and system administrator roles
            // qualify, matched by exact role name looked up from the user's roleId.
            ArrayList<String> roleNames = Lists.newArrayList("车场管理员", "云岗亭管理员", "系统管理员");
            String roleName = saasUserDao.getRoleName(saasUser.getRoleId());
            if (!roleNames.contains(roleName)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_402.getCode(), userName + "此用户角色不能设置座席专员");

            }
            saasUserMap.put(saasUser.getUsername(), saasUser);
        }
        // Loads rows in every auth state, including cancelled ones, so a previously cancelled user
        // counts as existing in the diff below.
        List<ParkVipUser> list = parkVipUserService.list(Wrappers.lambdaQuery(ParkVipUser.class)
                .eq(ParkVipUser::getParkVipId, parkVip.getId()));
        // With no rows yet, each account gets a new row in apply state with status 1, and its user
        // record gets a seat number and seat type 3.
        if (CollectionUtils.isEmpty(list)) {
            accounts.forEach(userName -> {
                SaasUser saasUser = saasUserMap.get(userName);
                ParkVipUser parkVipUser = new ParkVipUser();
                parkVipUser.setParkVipId(parkVip.getId());
                parkVipUser.setUserId(saasUser.getId());
                parkVipUser.setAuthStatus(ParkuserAuthStatus.apply.getType());
                parkVipUser.setSetPhone(false);
                setSip(saasUser);
                parkVipUser.setStatus(1);
                parkVipUser.setCreateTime(new Date());
                parkVipUserService.save(parkVipUser);
            });
        } else {
            // Example: requested ids [1,2,3] against stored ids [2,3,4] give intersection {2,3},
            // addIds [1] and removeIds [4].
            List<Integer> viewIds = Lists.newArrayList();
            for (String userName : accounts) {
                SaasUser saasUser = saasUserMap.get(userName);
                viewIds.add(saasUser.getId());
            }
            List<Integer> dbIds = list.stream().map(ParkVipUser::getUserId).collect(Collectors.toList());
            Collection<Integer> intersectionIds = CollectionUtil.intersection(viewIds, dbIds);
            //要添加的账号id
            List<Integer> addIds = CollectionUtil.subtractToList(viewIds, intersectionIds);
            //要删除的账号id
            List<Integer> removeIds = CollectionUtil.subtractToList(dbIds, intersectionIds);


            // A kept user is changed only when its row is cancelled: it moves back to apply and
            // gets its seat reassigned. Rows in apply or success state are left as they are.
            if (CollectionUtil.isNotEmpty(intersectionIds)) {
                intersectionIds.forEach(userId -> {
                    ParkVipUser parkVipUser = parkVipUserService.getOne(Wrappers.lambdaQuery(ParkVipUser.class)
                            .eq(ParkVipUser::getUserId, userId).and(obj -> obj.eq(ParkVipUser::getParkVipId, parkVip.getId())).last("limit 1"));
                    if (parkVipUser != null && ParkuserAuthStatus.cancel.getType().equals(parkVipUser.getAuthStatus())) {
                        parkVipUser.setAuthStatus(ParkuserAuthStatus.apply.getType());
                        parkVipUser.setStatus(1);
                        parkVipUser.setSetPhone(false);
                        parkVipUser.setUpdateTime(new Date());
                        setSip(userId);
                        parkVipUserService.updateById(parkVipUser);
                    }
                });
            }
            if (CollectionUtil.isNotEmpty(addIds)) {
                addIds.forEach(userId -> {
                    // Inserts only when no row exists yet for this user and VIP record.
                    ParkVipUser parkVipUser = parkVipUserService.getOne(Wrappers.lambdaQuery(ParkVipUser.class)
                            .eq(ParkVipUser::getUserId, userId).and(obj -> obj.eq(ParkVipUser::getParkVipId, parkVip.getId())).last("limit 1"));
                    if (parkVipUser == null) {
                        parkVipUser = new ParkVipUser();
                        parkVipUser.setParkVipId(parkVip.getId());
                        parkVipUser.setUserId(userId);
                        parkVipUser.setAuthStatus(ParkuserAuthStatus.apply.getType());
                        parkVipUser.setSetPhone(false);
                        parkVipUser.setStatus(1);
                        setSip(userId);
                        parkVipUser.setCreateTime(new Date());
                        parkVipUserService.save(parkVipUser);
                    }

                });
            }
            // A removed user's row is marked cancelled but keeps status 1; the seat release check
            // runs afterwards.
            if (CollectionUtil.isNotEmpty(removeIds)) {
                removeIds.forEach(userId -> {
                    ParkVipUser parkVipUser = parkVipUserService.getOne(Wrappers.lambdaQuery(ParkVipUser.class)
                            .eq(ParkVipUser::getUserId, userId).and(obj -> obj.eq(ParkVipUser::getParkVipId, parkVip.getId())).last("limit 1"));
                    if (parkVipUser != null) {
                        parkVipUser.setAuthStatus(ParkuserAuthStatus.cancel.getType());
                        parkVipUser.setStatus(1);
                        parkVipUser.setSetPhone(false);
                        parkVipUser.setUpdateTime(new Date());
                        parkVipUserService.updateById(parkVipUser);
                        // receiveSip(userId) returns the seat number when it is non-empty and no
                        // success row remains.
                        receiveSip(userId);
                    }
                });
            }


        }
        // The contact phone is saved on every successful call, even when membership did not
        // change.
        parkVip.setLinkPhone(phoneNum);
        parkVipService.updateById(parkVip);
        //发送邮件
        VipNotifyEmailVO vo = new VipNotifyEmailVO();
        vo.setAccounts(accounts);
        vo.setLinkPhone(phoneNum);
        vo.setPhoneNum(parkVip.getPhoneNum());
        vo.setParkName(park.getParkName());
        vo.setApplyTime(parkVip.getApplyTime());
        rabbitSender.sendMessage("notify.exchange", "notify.vip.email.routing", vo);
        return ObjectResponse.success();
    }


    /**
     * Cancelled rows are excluded. When no apply or success rows exist, the response holds only
     * the phone and items stays unset.
     */
    @Override
    public ObjectResponse<ParkAuthUserBaseDto> getAuthUser(String parkCode) {
        Park park = parkService.findByParkCode(parkCode).getData();
        if (Objects.isNull(park)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_402);
        }
        ParkVip parkVip = parkVipService.getOne(Wrappers.lambdaQuery(ParkVip.class)
                .eq(ParkVip::getParkId, park.getId()).last("limit 1"));
        if (Objects.isNull(parkVip) || parkVip.getStatus() == 0) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_402.getCode(), "车场[" + park.getParkName() + "]不是VIP");

        }
        List<Integer> status = Lists.newArrayList();
        status.add(ParkuserAuthStatus.apply.getType());
        status.add(ParkuserAuthStatus.success.getType());
        List<ParkVipUser> parkVipUsers = parkVipUserService.list(Wrappers.lambdaQuery(ParkVipUser.class)
                .eq(ParkVipUser::getParkVipId, parkVip.getId())
                .and(obj -> obj.in(ParkVipUser::getAuthStatus, status)));
        ParkAuthUserBaseDto parkAuthUserBaseDto = new ParkAuthUserBaseDto();
        parkAuthUserBaseDto.setPhoneNum(parkVip.getLinkPhone());
        if (CollectionUtils.isEmpty(parkVipUsers)) {
            return ObjectResponse.success(parkAuthUserBaseDto);
        }
        List<ParkAuthUserDto> items = Lists.newArrayList();
        parkVipUsers.forEach(parkVipUser -> {
            // One user load per row supplies the account name shown alongside the row's auth
            // status.
            SaasUser saasUser = saasUserDao.load(parkVipUser.getUserId());
            ParkAuthUserDto parkAuthUserDto = new ParkAuthUserDto();
            parkAuthUserDto.setAccount(saasUser.getUsername());
            parkAuthUserDto.setStatus(parkVipUser.getAuthStatus());
            items.add(parkAuthUserDto);
        });
        parkAuthUserBaseDto.setItems(items);
        return ObjectResponse.success(parkAuthUserBaseDto);
    }


    /**
     * Keeps an existing seat number and requests a new one only when it is null or empty. Seat
     * type 3 is set and the user is saved in either case.
     */
    private void setSip(SaasUser saasUser) {
        if (StringUtils.isEmpty(saasUser.getSeatNumber())) {
            saasUser.setSeatNumber(callSipService.getSip());
        }
        saasUser.setSeatType(3);
        saasUserDao.update(saasUser);
    }

    /**
     * Loads the user by id so the id-based branches can reuse the object-based assignment.
     */
    private void setSip(Integer userId) {
        SaasUser saasUser = saasUserDao.load(userId);
        setSip(saasUser);
    }

    /**
     * Releases the user's seat number and clears the seat fields only when no success-state VIP
     * row remains for this user in any park.
     */
    private void receiveSip(Integer userId) {
        // The seat number is read before the lookup so it can be returned to callSipService if the
        // user is released.
        SaasUser saasUser = saasUserDao.load(userId);
        String seatNumber = saasUser.getSeatNumber();
        //判断此用户还有没有关联的车场VIP,如果没有,那么将座席工号赋空.
        ParkVipUser query = new ParkVipUser();
        query.setUserId(userId);
        query.setAuthStatus(ParkuserAuthStatus.success.getType());
        ParkVipUser parkVipUser = parkVipUserService.getOneByEntity(query);
        // A success row in any park keeps the seat. Rows still in apply state do not count, so a
        // user who only has pending rows elsewhere is released.
        if (Objects.isNull(parkVipUser)) {
            if (StringUtils.isNotEmpty(seatNumber)) {
                callSipService.receiveSip(seatNumber);
            }
            // The seat fields are cleared even when no seat number was set, so the seat type 3
            // written by setSip is removed as well.
            saasUser.setSeatNumber(null);
            saasUser.setSeatType(null);
            saasUserDao.update(saasUser);
        }
    }

}
