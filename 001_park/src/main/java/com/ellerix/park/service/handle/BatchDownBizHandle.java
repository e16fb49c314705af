/*
 * Sends month-card, blacklist or VIP rows to park cameras in bulk. For each sub task it caches the
 * id list and a progress hash in Redis, then uploads the rows as a CSV file through the upload
 * service picked for the data type. It then sends a batch-down message that carries the file path,
 * and reads the device reply on the async pool. batchDown covers every sub task of a task, and
 * repeatBatch resends one sub task. Each failure sets status 3 in the Redis hash and in the
 * sub-task row through finishErrorTask, and a reply that counts as success sets status 2. A
 * VersionFile built once per call caches uploaded paths by type flag, so each file is uploaded at
 * most once per call.
 */
package com.ellerix.park.service.handle;

import cn.hutool.core.util.StrUtil;

import com.ellerix.cloudcenter.domain.constants.BatchDownMsgConstants;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.p2c.BizBatchDownRequest;
import com.ellerix.cloudcenter.domain.request.p2c.VipInfoRequest;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.dao.BatchsendTaskSubDao;
import com.ellerix.park.domain.entity.BatchsendTaskSub;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.upload.IDataUploadService;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 根据设备版本号处理批量下发数据
 */
@Service
public class BatchDownBizHandle<T> {

    private static final Logger log = LoggerFactory.getLogger(BatchDownBizHandle.class);

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private BatchsendTaskSubDao batchsendTaskSubDao;

    /**
     * The three upload services are chosen by qualifier, one per data type, and each writes rows
     * of T under the given header to the given path.
     */
    @Autowired
    @Qualifier("uploadMonthCards")
    private IDataUploadService<T> uploadMonthCards;

    @Autowired
    @Qualifier("uploadVips")
    private IDataUploadService<T> uploadVips;

    @Autowired
    @Qualifier("uploadBlacklist")
    private IDataUploadService<T> uploadBlacklist;

    @Autowired
    private P2cDownHandle p2CDownHandle;
    @Autowired
    private CacheHandle cacheHandle;

    /**
     * Reading each device reply runs on this pool, so the loop in batchDown moves on to the next
     * sub task without waiting.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    /**
     * Expiry passed to redisUtils.expire for the cached id lists; repeatBatch passes the same
     * number for the sub-task hash.
     */
    int DATA_LIST_EXPIRE = 3600;

    /**
     * Header row for the VIP file sent to devices below version 9. It is paired with the type flag
     * "<cmdType>_old", so that file is cached apart from the full VIP file.
     */
    String[] oldVIPHeaders = {"id","vipId","vipTypeName","plateNum","phone","startDate","endDate","discountType","discountNumber","billtypecode"};

    /**
     * Every sub task gets its own Redis keys and its own message. The file is shared unless the
     * VIP filter for older devices applies.
     */
    public void batchDown(BatchSendVO vo, List<T> dataList, List<Object> idList, String[] headers, int cmdType) {
        String parkCode = vo.getParkCode();
        Long parkId = vo.getParkId();
        String taskId = vo.getTaskId();
        List<BatchSendVO.SubTaskInfo> subTaskInfos = vo.getSubTaskInfos();
        //文件上传，获取文件路径
        int size = dataList.size();
        VersionFile versionFile = new VersionFile();
        // dataType becomes 1, 2 or 3 for month card, blacklist or VIP, and stays 0 when cmdType
        // matches none of them.
        int dataType = 0;
        if (P2cDownCmdEnum.月卡.getCmdType().equals(cmdType)) {
            //客户想到的字段全部按定义好顺序放入到dataList中即可
            versionFile = new VersionFile(uploadMonthCards, parkCode, taskId, cmdType);
            dataType = 1;
        } else if (P2cDownCmdEnum.黑名单下发.getCmdType().equals(cmdType)) {
            versionFile = new VersionFile(uploadBlacklist, parkCode, taskId, cmdType);
            dataType = 2;
        } else if (P2cDownCmdEnum.VIP车辆.getCmdType().equals(cmdType)) {
            versionFile = new VersionFile(uploadVips, parkCode, taskId, cmdType);
            dataType = 3;
        }


        log.info("[数据批量下发业务] 文件上传完成, 参数[{}]", vo);
        BizBatchDownRequest bizBatchDownRequest = new BizBatchDownRequest();
        bizBatchDownRequest.setDataType(dataType);
        // The first full send always sets isClear to 1; repeatBatch sets it from a row count
        // instead.
        bizBatchDownRequest.setIsClear(1);
        bizBatchDownRequest.setTotalNum(size);

        // One request object is reused for every sub task, and only subTaskId, totalNum and
        // bizDataPath change per loop; it is sent before the next pass changes it.
        for (int i = 0; i < subTaskInfos.size(); i++) {
            BatchSendVO.SubTaskInfo subTaskInfo = subTaskInfos.get(i);
            // size and totalNum are reset on each pass, because the VIP branch may have shrunk
            // them for the sub task before.
            size = dataList.size();
            bizBatchDownRequest.setTotalNum(size);
            Integer subTaskId = subTaskInfo.getSubTaskId();
            bizBatchDownRequest.setSubTaskId(String.valueOf(subTaskId));
            //数据缓存
            redisUtils.lRightPushAll("batchdown:task:data:" + subTaskId + ":" + cmdType, idList);
            redisUtils.expire("batchdown:task:data:" + subTaskId + ":" + cmdType, DATA_LIST_EXPIRE);
            //初始化任务
            String subTaskKey = "batchdown:task:sub:" + subTaskId;
            // totalNum is written before the checks below, so a sub task that fails early still
            // records how many rows it held.
            redisUtils.hPut(subTaskKey, "totalNum", size);
            String sn = subTaskInfo.getSn();
            if (StrUtil.isBlank(sn)) {
                //设备不存在，任务完成
                redisUtils.hPut(subTaskKey, "status", 3);
                redisUtils.hPut(subTaskKey, "failNum", size);
                redisUtils.hPut(subTaskKey, "reason", BatchDownMsgConstants.NO_CAMERA);
                finishErrorTask(size, subTaskId, BatchDownMsgConstants.NO_CAMERA);
                continue;
            }
            TokenDeviceVo tokenDeviceVo = cacheHandle.getDeviceInfo(sn);
            String version = tokenDeviceVo == null ? null : tokenDeviceVo.getVersion();
            // 不满足版本时不下发
            if (version != null && P2cVersionEnum.getIndex(version) < P2cVersionEnum.版本6.getIndex()) {
                String error = "相机版本过低，无法下发";
                redisUtils.hPut(subTaskKey, "status", 3);
                redisUtils.hPut(subTaskKey, "failNum", size);
                redisUtils.hPut(subTaskKey, "reason", error);
                finishErrorTask(size, subTaskId, error);
                continue;
            }
            // 低于版本9时，vip类型下发仅支持全免数据
            if (P2cDownCmdEnum.VIP车辆.getCmdType().equals(cmdType) &&
                    P2cVersionEnum.getIndex(version) < P2cVersionEnum.版本9.getIndex()) {
                // Before version 9 only VIP rows with discountType 1 are sent; the rest are
                // removed from a copy of dataList, and size, totalNum and the uploaded
                // file all follow the filtered list.
                List<VipInfoRequest> dl = new ArrayList<>((List<VipInfoRequest>) dataList);
                // Only rows whose discountType equals 1 are kept, and a null discountType is
                // dropped. For example, five VIPs typed 1, 2, 1, null and 3 leave two rows, so
                // size and totalNum become 2.
                dl.removeIf(vip -> !Integer.valueOf(1).equals(vip.getDiscountType()));
                size = dl.size();
                bizBatchDownRequest.setTotalNum(size);
                redisUtils.hPut(subTaskKey, "totalNum", size);
                // When no row is left, the sub task fails with failNum 0, since size is 0 here.
                if(size == 0){
                    String error = "相机版本过低，非全免VIP无需下发";
                    redisUtils.hPut(subTaskKey, "status", 3);
                    redisUtils.hPut(subTaskKey, "failNum", size);
                    redisUtils.hPut(subTaskKey, "reason", error);
                    finishErrorTask(size, subTaskId, error);
                    continue;
                }
                // The filtered file is cached under "<cmdType>_old", so later old devices in the
                // same call reuse the first filtered upload.
                bizBatchDownRequest.setBizDataPath(versionFile.getFilePathByVersion((List<T>) (List<?>) dl, cmdType + "_old", oldVIPHeaders));
            } else {
                // The full list is uploaded on the first sub task that reaches here, and its path
                // is reused for every later one.
                bizBatchDownRequest.setBizDataPath(versionFile.getFilePathByVersion(dataList, String.valueOf(cmdType), headers));
            }

            //同一类型的文件只上传一次，后续复用第一次的文件路径，只有老版本vip下发需要区别处理
            Message message = new Message<>(parkId, P2cDownCmdEnum.批量下发.getCmdType(), bizBatchDownRequest);
            // A null messageId is read in the async task below as the device being offline.
            String messageId = p2CDownHandle.send(parkCode, sn, message);
            // Marks the park and cmdType with a flag that is given an expiry of 10 * 60 = 600.
            redisUtils.set("batchdown:open:" + parkId + ":" + cmdType, 1, 10 * 60L);
            // The lambda needs an effectively final copy, because size is reassigned in the loop.
            Integer finalSize = size;
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
                if (messageId == null) {
                    redisUtils.hPut(subTaskKey, "status", 3);
                    redisUtils.hPut(subTaskKey, "failNum", finalSize);
                    redisUtils.hPut(subTaskKey, "reason", BatchDownMsgConstants.DEVICE_OFF_LINE);
                    finishErrorTask(finalSize, subTaskId, BatchDownMsgConstants.DEVICE_OFF_LINE);
                    return;
                }
                // A null response is reported as DEVICE_TIMEOUT. Any other reply that fails
                // isSuccess passes its own message to convertMsgAndGetNewMsg.
                ObjectResponse<String> response = cacheHandle.getResponseFromRedis(messageId, 4000L);
                if (ObjectResponse.isSuccess(response)) {
                    redisUtils.hPut(subTaskKey, "status", 2);
                } else {
                    // null is passed as the earlier reason, since a first send has none to merge
                    // with.
                    String msg = BatchDownUtils.convertMsgAndGetNewMsg(null, response == null ? BatchDownMsgConstants.DEVICE_TIMEOUT : response.getMsg());
                    redisUtils.hPut(subTaskKey, "status", 3);
                    redisUtils.hPut(subTaskKey, "failNum", finalSize);
                    redisUtils.hPut(subTaskKey, "reason", msg);
                    finishErrorTask(finalSize, subTaskId, msg);

                }
            }));
        }
    }

    /**
     * Resends one sub task to the device named in vo. Unlike batchDown, it clears and refills the
     * id list and restarts the start time.
     */
    public void repeatBatch(BatchSendRepeatVO vo, List<T> dataList, List<Object> idList, String[] headers, int cmdType) {
        String parkCode = vo.getParkCode();
        Long parkId = vo.getParkId();
        String taskId = vo.getTaskId();
        String sn = vo.getSn();
        int size = dataList.size();

        VersionFile versionFile = new VersionFile();
        int dataType = 0;
        if (P2cDownCmdEnum.月卡.getCmdType().equals(cmdType)) {
            //客户想到的字段全部按定义好顺序放入到dataList中即可
            versionFile = new VersionFile(uploadMonthCards, parkCode, taskId, cmdType);
            dataType = 1;
        } else if (P2cDownCmdEnum.黑名单下发.getCmdType().equals(cmdType)) {
            versionFile = new VersionFile(uploadBlacklist, parkCode, taskId, cmdType);
            dataType = 2;
        } else if (P2cDownCmdEnum.VIP车辆.getCmdType().equals(cmdType)) {
            versionFile = new VersionFile(uploadVips, parkCode, taskId, cmdType);
            dataType = 3;
        }
        log.info("[数据批量下发业务-重发] 文件上传完成, 参数[{}]", vo);
        BizBatchDownRequest bizBatchDownRequest = new BizBatchDownRequest();
        bizBatchDownRequest.setDataType(dataType);
        // isClear is 1 only when the resend holds as many rows as the original total. For example,
        // resending 20 of 100 rows sends 0.
        bizBatchDownRequest.setIsClear(dataList.size() == vo.getOldTotalNum() ? 1 : 0);
        bizBatchDownRequest.setTotalNum(size);
        //数据流平台的子任务
        Integer subTaskId = vo.getSubTaskId();
        bizBatchDownRequest.setSubTaskId(String.valueOf(subTaskId));
        //数据缓存
        String dataListKey = "batchdown:task:data:" + subTaskId + ":" + cmdType;
        // The old list is removed first, so the new ids replace it rather than being appended
        // after it.
        redisUtils.remove(dataListKey);
        redisUtils.lRightPushAll(dataListKey, idList);
        redisUtils.expire(dataListKey, DATA_LIST_EXPIRE);
        //初始化任务
        String subTaskKey = "batchdown:task:sub:" + subTaskId;
        //过期时间重新设置
        redisUtils.expire(subTaskKey, 3600);
        //以当前开始时间为准
        redisUtils.hPut(subTaskKey, "startTime", DateTools.unixTimestamp());
        if (StrUtil.isBlank(sn)) {
            //设备不存在，任务完成
            redisUtils.hPut(subTaskKey, "status", 3);
            redisUtils.hPut(subTaskKey, "failNum", size);
            redisUtils.hPut(subTaskKey, "reason", BatchDownMsgConstants.NO_CAMERA);
            finishErrorTask(size, subTaskId, BatchDownMsgConstants.NO_CAMERA);
            return;
        }
        TokenDeviceVo tokenDeviceVo = cacheHandle.getDeviceInfo(sn);
        String version = tokenDeviceVo == null ? null : tokenDeviceVo.getVersion();
        // 不满足版本时不下发
        if (version != null && P2cVersionEnum.getIndex(version) < P2cVersionEnum.版本6.getIndex()) {
            String error = "相机版本过低，无法下发";
            redisUtils.hPut(subTaskKey, "status", 3);
            redisUtils.hPut(subTaskKey, "failNum", size);
            redisUtils.hPut(subTaskKey, "reason", error);
            finishErrorTask(size, subTaskId, error);
            return;
        }
        if (P2cDownCmdEnum.VIP车辆.getCmdType().equals(cmdType) &&
                P2cVersionEnum.getIndex(version) < P2cVersionEnum.版本9.getIndex()) {
            // Here dataList is written unfiltered, and only the header set and the cache flag
            // change for devices below version 9.
            bizBatchDownRequest.setBizDataPath(versionFile.getRepeatFilePathByVersion(dataList, cmdType + "_old", oldVIPHeaders));
        } else {
            bizBatchDownRequest.setBizDataPath(versionFile.getRepeatFilePathByVersion(dataList, String.valueOf(cmdType), headers));
        }

        Message message = new Message<>(parkId, P2cDownCmdEnum.批量下发.getCmdType(), bizBatchDownRequest);
        String messageId = p2CDownHandle.send(parkCode, sn, message);
        // Sets the same park and cmdType flag as batchDown.
        redisUtils.set("batchdown:open:" + parkId + ":" + cmdType, 1, 10 * 60L);
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            //恢复任务的失败信息显示
            String reasonCache = redisUtils.hGet(subTaskKey, "reason", String.class);
            if (messageId == null) {
                String msg = BatchDownUtils.convertMsgAndGetNewMsg(reasonCache, BatchDownMsgConstants.DEVICE_OFF_LINE);
                redisUtils.hPut(subTaskKey, "status", 3);
                // size is never reassigned in this method, so the lambda can use it directly.
                redisUtils.hPut(subTaskKey, "failNum", size);
                redisUtils.hPut(subTaskKey, "reason", msg);
                finishErrorTask(size, subTaskId, msg);
                return;
            }
            ObjectResponse<String> response = cacheHandle.getResponseFromRedis(messageId, 4000L);
            if (ObjectResponse.isSuccess(response)) {
                redisUtils.hPut(subTaskKey, "status", 2);
            } else {
                String msg = BatchDownUtils.convertMsgAndGetNewMsg(reasonCache, response == null ? BatchDownMsgConstants.DEVICE_TIMEOUT : response.getMsg());
                redisUtils.hPut(subTaskKey, "status", 3);
                redisUtils.hPut(subTaskKey, "failNum", size);
                redisUtils.hPut(subTaskKey, "reason", msg);
                finishErrorTask(size, subTaskId, msg);
            }
        }));
    }


    /**
     * Writes the failure to the sub-task row by id: status 3, with totalNum and failNum both set
     * to size, matching the Redis hash fields set by the callers.
     */
    private void finishErrorTask(int size, Integer subTaskId, String reason) {
        BatchsendTaskSub batchsendTaskSub = new BatchsendTaskSub();
        batchsendTaskSub.setId(subTaskId);
        batchsendTaskSub.setStatus(3);
        batchsendTaskSub.setTotalNum(size);
        batchsendTaskSub.setFailNum(size);
        batchsendTaskSub.setReason(reason);
        batchsendTaskSubDao.updateById(batchsendTaskSub);
    }

    /**
     * An inner class bound to one upload service, park, task and cmdType. It uses the outer type
     * parameter T for the rows it uploads.
     */
    class VersionFile {

        /**
         * 按类型标识缓存已上传的文件路径
         */
        public Map<String, Object> para = new ConcurrentHashMap<>();
        /**
         * A separate path cache for resends, so resend files never reuse paths from
         * getFilePathByVersion.
         */
        public Map<String, Object> repeatPara = new ConcurrentHashMap<>();
        private IDataUploadService dataUploadService;
        private String parkCode;
        private int cmdType;
        private String taskId;

        /**
         * Put into each new file name from getFilePathByVersion before the random part, and
         * incremented after each use.
         */
        private int index = 0;

        public VersionFile() {
        }

        public VersionFile(IDataUploadService dataUploadService, String parkCode, String taskId, int cmdType) {
            this.dataUploadService = dataUploadService;
            this.parkCode = parkCode;
            this.cmdType = cmdType;
            this.taskId = taskId;
        }

        /**
         * Returns the cached path for typeFlag if there is one. Otherwise it uploads dataList
         * under header to a new path and caches that path.
         */
        public String getFilePathByVersion(List<T> dataList, String typeFlag, String[] header) {
            if (para.get(typeFlag) != null) {
                //复用文件
                return (String) para.get(typeFlag);
            }
            String date = DateTools.getFormat("yyyy-MM-dd", new Date());
            // The year and month parts are joined into a folder name such as "YYYYMM".
            String[] ymd = date.split("-");
            // For park "P1", task "T9", cmdType 5 and 200 rows, the path is
            // "P1/biz_data/YYYYMM/T9_5_200_0NNNNN.csv". Here 0 is the index and NNNNN comes from
            // RandomUtils.nextInt(10000, 99999), whose upper bound is exclusive.
            String filePath = new StringBuffer(parkCode).append("/biz_data/")
                    .append(ymd[0] + ymd[1])
                    .append("/" + taskId + "_" + cmdType + "_" + dataList.size() + "_" + index++ + RandomUtils.nextInt(10000, 99999) + ".csv").toString();
            dataUploadService.upload(dataList, header, filePath);
            para.put(typeFlag, filePath);
            return filePath;
        }

        /**
         * Works like getFilePathByVersion, but uses repeatPara and a fixed "_repeat" name.
         */
        public String getRepeatFilePathByVersion(List<T> dataList, String typeFlag, String[] header) {
            if (repeatPara.get(typeFlag) != null) {
                //复用文件
                return (String) repeatPara.get(typeFlag);
            }
            String date = DateTools.getFormat("yyyy-MM-dd", new Date());
            String[] ymd = date.split("-");
            String filePath = new StringBuffer(parkCode).append("/biz_data/")
                    .append(ymd[0] + ymd[1])
                    .append("/" + taskId + "_" + cmdType + "_" + dataList.size() + "_repeat.csv").toString();
            // The path is cached only after upload returns, so an exception from upload leaves
            // nothing cached for typeFlag.
            dataUploadService.upload(dataList, header, filePath);
            repeatPara.put(typeFlag, filePath);
            return filePath;
        }
    }


}
