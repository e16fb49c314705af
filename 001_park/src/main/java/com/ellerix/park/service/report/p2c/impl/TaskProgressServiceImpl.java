/*
 * Records a device's progress report for one sub-task of a batch push, keeping running counts in a
 * Redis hash and closing the sub-task and its parent task when they finish. execute reads the hash
 * fields totalNum, successNum, failNum, serviceType and taskId, adds this report's counts, marks
 * its slice of the per-type id list as sent in the cloud center, and appends failed ids to the
 * hash. When the sub-task ends, its database row is updated and dealOtherSubTask checks the
 * sibling sub-tasks listed under the parent task to close the main task and remove the open key
 * for that data type.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.cloudcenter.api.month.MonthCarService;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.third.SendInfoService;
import com.ellerix.cloudcenter.domain.constants.BatchSendConstants;
import com.ellerix.cloudcenter.domain.request.p2c.TaskProgressRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.BatchsendTaskDao;
import com.ellerix.park.dao.BatchsendTaskSubDao;
import com.ellerix.park.domain.entity.BatchsendTask;
import com.ellerix.park.domain.entity.BatchsendTaskSub;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.BatchDownUtils;
import com.ellerix.park.service.report.CallService;
import com.ellerix.third.utils.RedisUtils;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 下发任务进度接口
 */
@Slf4j
@Service("p2cTaskProgressServiceImpl")
public class TaskProgressServiceImpl extends AbstractService implements CallService<TaskProgressRequest,Void> {
    /**
     * Redis holds each sub-task's live progress in the hash batchdown:task:sub:{id}; the sub-task
     * row is written to the database only when the sub-task ends.
     */
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private BatchsendTaskDao batchsendTaskDao;
    @Autowired
    private BatchsendTaskSubDao batchsendTaskSubDao;
    @Autowired
    private SendInfoService sendInfoService;
    @Autowired
    private MonthCarService monthCarService;
    @Autowired
    private VipCarService vipCarService;

    @Override
    public P2cBaseResponse<Void> execute(TokenDeviceVo deviceToken, P2cBaseRequest<TaskProgressRequest> baseRequest) {
        TaskProgressRequest taskProgressRequest = baseRequest.getBizContent();
        this.verifyParams(taskProgressRequest);
        String subTaskId = taskProgressRequest.getSubTaskId();
        String subTaskKey = "batchdown:task:sub:" + subTaskId;
        Integer totalNum = redisUtils.hGet(subTaskKey, "totalNum",Integer.class);
        Integer successNum = redisUtils.hGet(subTaskKey, "successNum",Integer.class);
        Integer failNum = redisUtils.hGet(subTaskKey, "failNum",Integer.class);
        Integer currDataType = redisUtils.hGet(subTaskKey, "serviceType",Integer.class);
        Integer thisNum=taskProgressRequest.getThisNum();
        Integer thisFailNum=taskProgressRequest.getThisFailNum();
        Integer doneNum=taskProgressRequest.getDoneNum();
        //递增成功数量
        int successNumNew=successNum+(thisNum-thisFailNum);
        //递增失败数量
        int failNumNew=failNum+taskProgressRequest.getThisFailNum();
        // Clamps the counts so they never exceed totalNum, giving priority to successes. Example:
        // total 10, success 6, fail 1, and a report of thisNum 5 with 1 failure give success 10
        // and fail 2; the sum 12 exceeds 10, so fail becomes 10 - 10 = 0.
        if(successNumNew > totalNum){
            successNumNew = totalNum;
            failNumNew=0;
        }else if((successNumNew+failNumNew)>totalNum){
            failNumNew=totalNum - successNumNew;
        }
        redisUtils.hPut(subTaskKey,"successNum",successNumNew);
        redisUtils.hPut(subTaskKey,"failNum",failNumNew);
        // These fields are read before reason is rewritten, so the stored reason is merged with
        // the new failure text rather than replaced.
        String reason = redisUtils.hGet(subTaskKey,"reason",String.class);
        String failIds = redisUtils.hGet(subTaskKey,"failIds",String.class);
        String taskId = redisUtils.hGet(subTaskKey,"taskId",String.class);
        String thisFailReason = taskProgressRequest.getThisFailReason();
        if(StringUtils.isNotBlank(thisFailReason)){
            redisUtils.hPut(subTaskKey,"reason",BatchDownUtils.convertMsgAndGetNewMsg(reason,thisFailReason));
        }
        //数据保存到云中心
        Integer cmdType = BatchSendConstants.convert2BatchBizOpenType(currDataType);
        // This id list is keyed by the converted type, and dealOtherSubTask later gives the same
        // key an expiry.
        String dataListKey = "batchdown:task:data:" + subTaskId + ":" + cmdType;
        // The index math places this report's items at the end of the doneNum items done so far,
        // with successes first and failures last. Example: doneNum 20, thisNum 5 and thisFailNum 2
        // give success positions 15 to 17 here and failure positions 18 and 19 below. When every
        // item in the batch failed, endIndex falls below startIndex and no success update is made.
        int startIndex = doneNum - thisNum;
        int endIndex = doneNum - thisFailNum - 1;
        if(endIndex >= startIndex){
            List<Long> idLongList= redisUtils.lRange(dataListKey,startIndex,endIndex,Long.class);
            //关联云中心对照保存的是entity的表id ，但redis保存的是id 业务表唯一id因此查出并保存业务主键id
            if(201 == currDataType){
                ObjectResponse<List<Long>> recordIdList = monthCarService.getRecordIdListByIds(idLongList);
                if(ObjectResponse.isSuccess(recordIdList)){
                    idLongList=recordIdList.getData();
                }
            }else if(203 == currDataType){
                ObjectResponse<List<Long>> recordIdList = vipCarService.getRecordIdListByIds(idLongList);
                if(ObjectResponse.isSuccess(recordIdList)){
                    idLongList=recordIdList.getData();
                }
            }
            sendInfoService.updateSuccessByServiceIds(idLongList, cmdType, TextConstant.getSuccessDefaultMessage("1"));
            log.info("[批量下发业务处理进度接口]业务类型[{}],id集合[{}]",cmdType,idLongList);
        }
        if(taskProgressRequest.getThisFailNum() > 0){
            int failStartIndex = doneNum - thisFailNum;
            int failEndIndex = doneNum - 1;
            List<Long> failIdList = redisUtils.lRange(dataListKey,failStartIndex,failEndIndex,Long.class);
            String ids = failIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
            if(StringUtils.isNotBlank(ids)){
                if(StringUtils.isNotBlank(failIds)){
                    // A batch of failed ids is appended only while the stored and new ids together
                    // stay within totalNum; otherwise the whole batch is dropped, not trimmed.
                    if((failIds.split(",").length + failIdList.size()) <= totalNum ){
                        redisUtils.hPut(subTaskKey,"failIds",failIds+","+ids);
                    }
                }else{
                    redisUtils.hPut(subTaskKey,"failIds",ids);
                }
            }
        }
        //外部传来的下发结束标志如果不为1，则代表未结束
        if(totalNum.equals(successNumNew) || taskProgressRequest.getIsEnd().intValue() == 1 ){
            // The sub-task ends when every item has succeeded, or when the device sets isEnd to 1
            // even though failures remain.
            log.info("[批量下发业务处理进度接口]子任务处理结束[{}]",subTaskId);
            //redis子任务信息设置子任务成功标识
            redisUtils.hPut(subTaskKey,"status",3);
            // The reason field is kept only when failures remain, so it describes the final
            // failures.
            if(failNumNew == 0){
                redisUtils.hDelete(subTaskKey,"reason");
            }
            //更新子任务
            BatchsendTaskSub batchsendTaskSub = new BatchsendTaskSub();
            // subTaskId must parse as an integer, because it doubles as the row id.
            batchsendTaskSub.setId(Integer.parseInt(subTaskId));
            batchsendTaskSub.setStatus(3);
            batchsendTaskSub.setSuccessNum(successNumNew);
            batchsendTaskSub.setFailNum(failNumNew);
            batchsendTaskSub.setTotalNum(totalNum);
            this.batchsendTaskSubDao.updateById(batchsendTaskSub);
            //如果其他子任务也都处理完成，则设置主任务结束、并删除这批下发数据的key
            this.dealOtherSubTask(deviceToken.getParkId(),currDataType,taskId,dataListKey);
        }else{
            // While the sub-task is unfinished, each partial report marks it status 2 and clears
            // its reason.
            redisUtils.hPut(subTaskKey,"status",2);
            redisUtils.hDelete(subTaskKey,"reason");
        }
        return P2cBaseResponse.success(baseRequest);
    }

    /**
     * Uses the statuses of all sub-tasks listed under the parent task to decide two things:
     * whether the whole task is finished, and whether this data type is finished.
     */
    private void dealOtherSubTask(Long parkId,Integer currDataType,String taskId,String dataListKey){
        String taskIdKey = "batchdown:task:" + taskId;
        // Using lLen as the end index reads the whole list.
        List<Integer> subTaskList = redisUtils.lRange(taskIdKey,0,redisUtils.lLen(taskIdKey),Integer.class);
        if(subTaskList==null || subTaskList.size()<=0){
            return;
        }
        boolean isAllDataTypeOK = true;
        boolean isAllOk=true;
        for (int i = 0; i < subTaskList.size(); i++) {
            Integer subT = subTaskList.get(i);
            Integer status = redisUtils.hGet("batchdown:task:sub:" + subT,"status",Integer.class);
            Integer dataType = redisUtils.hGet("batchdown:task:sub:" + subT,"serviceType",Integer.class);
            // The scan stops at the first unfinished sub-task of the same type. By then isAllOk is
            // already false, so stopping early changes neither result.
            if(status == 3){
                continue;
            }
            isAllOk = false;
            //如果同个dataType还有一个不是全部处理完成的，则跳出不删除Redis
            if(currDataType.equals(dataType)){
                isAllDataTypeOK = false;
                break;
            }
        }
        if(isAllOk){
            //主任务表status=3下发完成
            BatchsendTask batchsendTask = new BatchsendTask();
            batchsendTask.setTaskId(taskId);
            batchsendTask = batchsendTaskDao.selectOneByEntity(batchsendTask);
            batchsendTask.setStatus(3);
            // Only the current sub-task's data list gets the expiry; lists of other types are not
            // touched here.
            batchsendTaskDao.updateById(batchsendTask);
            //一次下发保留2分钟
            redisUtils.expire(dataListKey,120);
            log.info("[批量下发业务处理进度接口]所有下发业务都已结束[{}]",taskId);
        }
        if(isAllDataTypeOK){
            // The open key for this park and converted type is removed once no unfinished sub-task
            // of the same type remains, even if other types are still running.
            redisUtils.remove("batchdown:open:"+parkId+":"+BatchSendConstants.convert2BatchBizOpenType(currDataType));
            log.info("[批量下发业务处理进度接口]所有下发业务都已结束[{}],dataType[{}]",taskId,currDataType);
        }
    }

}
