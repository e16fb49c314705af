/*
 * Runs batch configuration pushes to park devices and tracks each sub task's progress in Redis
 * hashes keyed "batchdown:task:sub:" plus the sub task id. batchDown and repeatBatch check the
 * device version, send the message and record either a failure or a pending state (status 2). A
 * pending send is linked to its sub task through a short-lived "batchdown:msgid:" key. When the
 * device reply arrives, dealBatchResponse uses that key to find the sub task, marks it done
 * (status 3) and copies its counters to the database. It then checks the task's sibling sub tasks
 * to decide whether to close the parent task and clear the "batchdown:open:" flag for that park
 * and command.
 */
package com.ellerix.park.service.handle;

import cn.hutool.core.util.StrUtil;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.cloudcenter.api.third.SendInfoService;
import com.ellerix.cloudcenter.domain.base.Request;
import com.ellerix.cloudcenter.domain.constants.BatchDownMsgConstants;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.p2c.LcdConfigRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LedsoundConfigRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.dao.BatchsendTaskDao;
import com.ellerix.park.dao.BatchsendTaskSubDao;
import com.ellerix.park.domain.entity.BatchsendTask;
import com.ellerix.park.domain.entity.BatchsendTaskSub;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchDownConfigHandle<T> {
    private static final Logger log = LoggerFactory.getLogger(BatchDownConfigHandle.class);

    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private BatchsendTaskDao batchsendTaskDao;
    @Autowired
    private BatchsendTaskSubDao batchsendTaskSubDao;
    @Autowired
    private P2cDownHandle p2CDownHandle;
    @Autowired
    private SendInfoService sendInfoService;
    @Autowired
    private CacheHandle cacheHandle;

    /**
     * Each sub task in vo targets one camera by serial number and ends up either failed right away
     * (status 3, also written to the database) or pending a reply (status 2).
     */
    public void batchDown(BatchSendVO vo, T data, int cmdType) {
        String parkCode = vo.getParkCode();
        Long parkId = vo.getParkId();
        //子任务列表
        List<BatchSendVO.SubTaskInfo> subTaskInfos = vo.getSubTaskInfos();

        // Each sub task pushes one item, so totalNum and failNum are written as 1.
        int size = 1;
        Message<?> message = new Message(parkId, cmdType, data);
        Integer subTaskId;
        for (int i = 0; i < subTaskInfos.size(); i++) {
            BatchSendVO.SubTaskInfo subTaskInfo = subTaskInfos.get(i);
            subTaskId = subTaskInfo.getSubTaskId();
            String subTaskKey = "batchdown:task:sub:" + subTaskId;
            redisUtils.hPut(subTaskKey, "totalNum", size);
            String sn = subTaskInfo.getSn();
            // A sub task with no camera serial fails without anything being sent.
            if (StrUtil.isBlank(sn)) {
                redisUtils.hPut(subTaskKey, "status", 3);
                redisUtils.hPut(subTaskKey, "failNum", size);
                redisUtils.hPut(subTaskKey, "reason", BatchDownMsgConstants.NO_CAMERA);
                finishErrorTask(size, subTaskId, BatchDownMsgConstants.NO_CAMERA);
            } else {
                // Device info from the cache supplies the firmware version; if it is missing,
                // version stays null and the version gate below is skipped, so the send still goes
                // ahead.
                TokenDeviceVo tokenDeviceVo = cacheHandle.getDeviceInfo(sn);
                String version = tokenDeviceVo == null ? null : tokenDeviceVo.getVersion();
                // Only the two custom screen-config commands and the billing-rule command are
                // gated. They are rejected when the device reports a version whose enum index is
                // below 版本4's.
                if ((P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType().equals(cmdType) || P2cDownCmdEnum.自定义语音屏显配置.getCmdType().equals(cmdType)
                        || P2cDownCmdEnum.计费规则.getCmdType().equals(cmdType))
                        && version != null && P2cVersionEnum.getIndex(version) < P2cVersionEnum.版本4.getIndex()) {
                    String error = "相机版本过低，无法下发";
                    redisUtils.hPut(subTaskKey, "status", 3);
                    redisUtils.hPut(subTaskKey, "failNum", size);
                    redisUtils.hPut(subTaskKey, "reason", error);
                    finishErrorTask(size, subTaskId, error);
                } else {
                    // For the two screen-config commands, message is rebuilt after data is cast to
                    // its concrete request type; other commands keep the message built before the
                    // loop.
                    if (P2cDownCmdEnum.自定义语音屏显配置.getCmdType().equals(cmdType)) {
                        LedsoundConfigRequest ledsoundConfigRequest = (LedsoundConfigRequest) data;
                        message = new Message(parkId, cmdType, ledsoundConfigRequest);
                    } else if (P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType().equals(cmdType)) {
                        LcdConfigRequest lcdConfigRequest = (LcdConfigRequest) data;
                        message = new Message(parkId, cmdType, lcdConfigRequest);
                    }
                    // Adapts the payload to the device version: either every element of a list
                    // whose first element is a Request, or a single Request. Other payloads are
                    // sent unchanged.
                    if (tokenDeviceVo != null && tokenDeviceVo.getVersion() != null) {
                        Object payload = message.getPayload();
                        if (payload instanceof List) {
                            List list = (List) payload;
                            Object object = list.get(0);
                            if (object instanceof Request) {
                                for (Object item : list) {
                                    Request request = (Request) item;
                                    request.buildByVersion(tokenDeviceVo.getVersion());
                                }
                            }
                        } else if (payload instanceof Request) {
                            Request request = (Request) payload;
                            request.buildByVersion(tokenDeviceVo.getVersion());
                        }
                    }
                    //对当前子任务单独处理
                    String messageId = p2CDownHandle.send(parkCode, sn, message);
                    //开启处理dataType的处理，最晚10分钟后自行关闭
                    redisUtils.set("batchdown:open:" + parkId + ":" + cmdType, 1, 60 * 10);
                    // A null message id is treated as the device being offline.
                    if (messageId == null) {
                        redisUtils.hPut(subTaskKey, "status", 3);
                        redisUtils.hPut(subTaskKey, "failNum", size);
                        redisUtils.hPut(subTaskKey, "reason", BatchDownMsgConstants.DEVICE_OFF_LINE);
                        //子任务结束
                        finishErrorTask(size, subTaskId, BatchDownMsgConstants.DEVICE_OFF_LINE);
                    } else {
                        redisUtils.hPut(subTaskKey, "status", 2);
                        // Links the reply's message id to this sub task. If no reply arrives
                        // before this key expires, dealBatchResponse finds nothing and ignores a
                        // late reply.
                        redisUtils.set("batchdown:msgid:" + messageId, subTaskId, 10);
                    }
                }
            }
        }
    }

    //重复下发的时候调用
    public void repeatBatch(BatchSendRepeatVO vo, T data, int cmdType) {
        String parkCode = vo.getParkCode();
        Long parkId = vo.getParkId();
        //子任务ID
        Integer subTaskId = vo.getSubTaskId();
        String sn = vo.getSn();

        int size = 1;
        Message message = new Message(parkId, cmdType, data);
        //重置子任务开始时间，有效期延长
        String subTaskKey = "batchdown:task:sub:" + subTaskId;
        // Keeps the sub task hash alive for another hour and stamps a new start time, because a
        // resend starts a fresh wait.
        redisUtils.expire(subTaskKey, 60 * 60);
        redisUtils.hPut(subTaskKey, "startTime", Long.valueOf(DateTools.unixTimestamp()));
        TokenDeviceVo tokenDeviceVo = cacheHandle.getDeviceInfo(sn);
        String version = tokenDeviceVo == null ? null : tokenDeviceVo.getVersion();
        // Same version gate as in batchDown.
        if ((P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType().equals(cmdType) || P2cDownCmdEnum.自定义语音屏显配置.getCmdType().equals(cmdType)
                || P2cDownCmdEnum.计费规则.getCmdType().equals(cmdType))
                && version != null && P2cVersionEnum.getIndex(version) < P2cVersionEnum.版本4.getIndex()) {
            String error = "相机版本过低，无法下发";
            redisUtils.hPut(subTaskKey, "status", 3);
            redisUtils.hPut(subTaskKey, "failNum", size);
            redisUtils.hPut(subTaskKey, "reason", error);
            finishErrorTask(size, subTaskId, error);
        } else {
            String messageId = p2CDownHandle.send(parkCode, sn, message);
            //开启处理dataType的处理，最晚10分钟后自行关闭
            redisUtils.set("batchdown:open:" + parkId + ":" + cmdType, 1, 60 * 10);
            //取出原来的旧错误信息数据并合并
            String reason = redisUtils.hGet(subTaskKey, "reason", String.class);
            if (messageId == null) {
                String error = BatchDownUtils.convertMsgAndGetNewMsg(reason, BatchDownMsgConstants.DEVICE_OFF_LINE);
                redisUtils.hPut(subTaskKey, "status", 3);
                redisUtils.hPut(subTaskKey, "failNum", size);
                redisUtils.hPut(subTaskKey, "reason", error);
                //子任务结束
                finishErrorTask(size, subTaskId, error);
            } else {
                redisUtils.hPut(subTaskKey, "status", 2);
                //60秒未回应认为超时失败
                redisUtils.set("batchdown:msgid:" + messageId, subTaskId, 60);
            }
        }
    }

    /**
     * Writes the failure to the database row straight away. The Redis hash has already been
     * updated by the caller.
     */
    private void finishErrorTask(int size, Integer subTaskId, String reason) {
        //子任务结束
        BatchsendTaskSub batchsendTaskSub = new BatchsendTaskSub();
        batchsendTaskSub.setId(subTaskId);
        batchsendTaskSub.setStatus(3);
        batchsendTaskSub.setTotalNum(1);
        batchsendTaskSub.setFailNum(size);
        batchsendTaskSub.setReason(reason);
        batchsendTaskSubDao.updateById(batchsendTaskSub);
    }

    /**
     * 配置下发的应答：消息属于批量下发的子任务时，结束该子任务
     */
    public void dealBatchResponse(P2cBaseResponse<String> p2CBaseResponse, Long parkId) {
        // A missing link means the message does not belong to a batch, or its reply window has
        // expired; either way nothing happens.
        Integer subTaskId = redisUtils.get("batchdown:msgid:" + p2CBaseResponse.getMessageId(), Integer.class);
        if (subTaskId != null) {
            dealBatchResponse(p2CBaseResponse, subTaskId, parkId);
        }
    }

    public void dealBatchResponse(P2cBaseResponse<String> p2CBaseResponse, Integer subTaskId, Long parkId) {
        Integer code = p2CBaseResponse.getCode();
        // Gets the command type from the reply's command name with its "_resp" suffix removed, so
        // it matches the type used for the open flag.
        Integer cmdType = P2cDownCmdEnum.getCmdType(p2CBaseResponse.getCmd().replace("_resp", ""));
        String subTaskKey = "batchdown:task:sub:" + subTaskId;
        // Only the success code counts as success. Any other code stores the device's message,
        // converted by BatchDownUtils.convertMsg, as the failure reason.
        if (code.equals(CodeEnum.成功.getCode())) {
            log.info("[批量配置下发响应]子任务ID处理成功[{}]", subTaskId);
            redisUtils.hPut(subTaskKey, "status", 3);
            redisUtils.hPut(subTaskKey, "successNum", 1);
            redisUtils.hPut(subTaskKey, "failNum", 0);
            // The reason is deleted so that a failure text from an earlier attempt does not remain
            // on a sub task that has now succeeded.
            redisUtils.hDelete(subTaskKey, "reason");
        } else {
            redisUtils.hPut(subTaskKey, "status", 3);
            redisUtils.hPut(subTaskKey, "failNum", 1);
            redisUtils.hPut(subTaskKey, "successNum", 0);
            redisUtils.hPut(subTaskKey, "reason", BatchDownUtils.convertMsg(p2CBaseResponse.getMsg()));
        }
        // Both branches have already set status 3, so this sub task counts as finished in the
        // sibling check.
        finishSubTask(subTaskId, parkId, cmdType, subTaskKey);
    }

    /**
     * The database row takes successNum, failNum and totalNum from the Redis hash.
     */
    private void finishSubTask(Integer subTaskId, Long parkId, Integer cmdType, String subTaskKey) {
        //完成子任务
        BatchsendTaskSub batchsendTaskSub = new BatchsendTaskSub();
        batchsendTaskSub.setId(subTaskId);
        batchsendTaskSub.setStatus(3);
        // The counters are read back from the hash just written; totalNum comes from the value set
        // when the batch was sent.
        Integer successNum = redisUtils.hGet(subTaskKey, "successNum", Integer.class);
        batchsendTaskSub.setSuccessNum(successNum);
        batchsendTaskSub.setFailNum(redisUtils.hGet(subTaskKey, "failNum", Integer.class));
        batchsendTaskSub.setTotalNum(redisUtils.hGet(subTaskKey, "totalNum", Integer.class));
        batchsendTaskSubDao.updateById(batchsendTaskSub);

        //按id集合更新下发表状态
        List<Long> idLongList = new ArrayList<>();
        idLongList.add(parkId);
        // The send-info record for this park and command is marked successful only when successNum
        // is exactly 1, and a failure leaves it unchanged.
        if (Integer.valueOf(1).equals(successNum)) {
            sendInfoService.updateSuccessByServiceIds(idLongList, cmdType, TextConstant.getSuccessDefaultMessage("1"));
            log.info("[批量配置下发响应]更新下发表状态成功,业务类型[{}],id集合[{}]", cmdType, idLongList);
        }
        //处理其他未完成的子任务
        String taskId = redisUtils.hGet(subTaskKey, "taskId", String.class);
        Integer currDataType = redisUtils.hGet(subTaskKey, "serviceType", Integer.class);
        dealOtherSubTask(parkId, cmdType, taskId, currDataType);
    }

    /**
     * isAllOk decides whether the parent task row is closed, and isAllDataTypeOK decides whether
     * the open flag for this command is cleared.
     */
    private void dealOtherSubTask(Long parkId, Integer cmdType, String taskId, Integer currDataType) {
        String taskIdKey = "batchdown:task:" + taskId;
        List<Integer> subTaskList = redisUtils.lRange(taskIdKey, 0, -1, Integer.class);
        // An empty or missing sub task list ends the method, so neither the task nor the flag
        // changes.
        if (subTaskList == null || subTaskList.size() <= 0) {
            return;
        }
        //判断dataType是否处理完毕
        boolean isAllDataTypeOK = true;
        //判断总任务是否处理完毕;
        boolean isAllOk = true;
        Integer subT;
        Integer status;
        Integer dataType;
        //逐个检查子任务状态，遇到同类型未完成的即停止
        for (int i = 0; i < subTaskList.size(); i++) {
            subT = subTaskList.get(i);
            status = redisUtils.hGet("batchdown:task:sub:" + subT, "status", Integer.class);
            dataType = redisUtils.hGet("batchdown:task:sub:" + subT, "serviceType", Integer.class);
            if (status == 3) {
                continue;
            } else {
                isAllOk = false;
                if (currDataType.equals(dataType)) {
                    isAllDataTypeOK = false;
                    // Stopping early is safe because isAllOk is already false at this point.
                    break;
                } else {
                    continue;
                }
            }
        }
        if (isAllOk) {
            BatchsendTask batchsendTask = new BatchsendTask();
            batchsendTask.setTaskId(taskId);
            // The task row is looked up by its business taskId so it can be updated by primary
            // key.
            batchsendTask = batchsendTaskDao.selectOneByEntity(batchsendTask);
            batchsendTask.setStatus(3);
            batchsendTaskDao.updateById(batchsendTask);
        }
        if (isAllDataTypeOK) {
            // Clears the open flag now rather than waiting for its ten-minute expiry, once no sub
            // task of this service type is still pending.
            redisUtils.remove("batchdown:open:" + parkId + ":" + cmdType);
            log.info("[批量配置下发响应]所有下发配置都已结束[{}],dataType[{}]", taskId, currDataType);
        }
    }
}
