/*
 * Reconciles, per park and per day, the platform's paid-order totals against a CSV bill file that
 * the park uploads to object storage. execute picks either one park by code or every park returned
 * by parkListByType(2). timeCheck splits the requested range into 86400-second windows in epoch
 * seconds, and checkBill does one window's work. For each window checkBill writes a summary row:
 * it inserts the row if missing, then updates it with a result. It then replaces the day's detail
 * rows with the CSV body rows and classifies each row from findBillList as local-only,
 * platform-only, matching or mismatching.
 */
package com.ellerix.park.service.impl;

import com.ellerix.cloudcenter.api.ReconciliationService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.ReconciliationInfoResultEnum;
import com.ellerix.cloudcenter.domain.enumeration.ReconciliationResultEnum;
import com.ellerix.cloudcenter.domain.order.SumOrderPayDto;
import com.ellerix.cloudcenter.domain.request.LocalReconciliationRequest;
import com.ellerix.cloudcenter.domain.request.SumOrderPayRequest;
import com.ellerix.cloudcenter.domain.vo.common.ReconciliationVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.FileTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.ToolsUtil;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.oss.OssService;
import com.ellerix.park.dao.ReconciliationDao;
import com.ellerix.park.dao.ReconciliationInfoDao;
import com.ellerix.park.domain.entity.Reconciliation;
import com.ellerix.park.domain.entity.ReconciliationInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.AbstractService;
import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReconciliationServiceImpl extends AbstractService implements ReconciliationService {

    private static final Logger log = LoggerFactory.getLogger(ReconciliationServiceImpl.class);

    /**
     * Collaborators injected by Spring: park lookups, the reconciliation summary and detail
     * tables, platform payment sums, order lookups used to fill plate numbers, and object-storage
     * URLs for bill files.
     */
    @Autowired
    private ParkService parkService;
    @Autowired
    private ReconciliationDao reconciliationDao;
    @Autowired
    private ReconciliationInfoDao reconciliationInfoDao;
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OssService ossService;


    /**
     * With a parkCode, a failed park lookup returns 404, and that park's timeCheck result maps to
     * success or 500. Without one, every park in the list is checked, failures are only logged,
     * and the call returns success. Any exception, such as a null start date reaching timeCheck,
     * is caught and returns 500.
     */
    @Override
    public ObjectResponse execute(LocalReconciliationRequest localReconciliationRequest) {
        try {
            String parkCode = localReconciliationRequest.getParkCode();
            Date startTime = localReconciliationRequest.getStartTime();
            Date endTime = localReconciliationRequest.getEndTime();
            log.info("<对账明细> 对账车场 : {}, 对账时间, startTime : {}, endTime : {}", parkCode, startTime, endTime);
            // 如果查询某一家车场等对账明细
            if (parkCode != null) {
                ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
                if (!ObjectResponse.isSuccess(parkObjectResponse)) {
                    return ObjectResponse.failed("404");
                }
                Park park = parkObjectResponse.getData();
                // 对账

                ObjectResponse timeCheck = timeCheck(startTime, endTime, park.getId(), park.getParkCode());
                if (ObjectResponse.isSuccess(timeCheck)){
                    return ObjectResponse.success();
                }else {
                    log.info("<对账明细> 对账失败，请求参数：{}",localReconciliationRequest);
                    return ObjectResponse.failed("500");
                }
            }
            // Reached only when parkCode is null, because the single-park branch above always
            // returns.
            ObjectResponse<List<Park>> listObjectResponse = parkService.parkListByType(2);
            if (!ObjectResponse.isSuccess(listObjectResponse)) {
                return ObjectResponse.failed("404");
            }
            List<Park> parkList = listObjectResponse.getData();

            // All parks use the same date range; a failure reported in one park's response is
            // logged and the loop moves on to the next park.
            for (Park park:parkList){
                Long parkId = park.getId();
                // 对账
                ObjectResponse timeCheck = timeCheck(startTime, endTime, parkId, park.getParkCode());
                if (ObjectResponse.isSuccess(timeCheck)){
                    log.info("<对账明细> 车场 {} 对账成功，对账日期：{}至{}",parkId, startTime,endTime);
                }else {
                    log.info("<对账明细> 车场 {} 对账失败，对账日期：{}至{}",parkId, startTime,endTime);
                }
            }
        }
        catch (Exception e){
            log.info("<对账明细> 对账时异常: {}", e);
            return ObjectResponse.failed("500");
        }
        return ObjectResponse.success();
    }


    /**
     * Converts both dates to epoch seconds and calls checkBill once per day starting at startTime.
     * A 172800 s range gives 172800/86400 + 1 = 3 days, and a 90000 s range gives 1 + 1 = 2
     * because the division truncates. Equal dates give one day. The returned response is the one
     * from the last day run. If endTime is before startTime by a full day or more, times is 0 or
     * less, the loop never runs, and null is returned.
     */
    public ObjectResponse timeCheck(Date startTime,Date endTime,Long parkId, String parkCode){
        int times = 1;
        long startTimeNew =startTime.getTime()/1000;    // ms换算为s
        if (!startTime.equals(endTime)){
            long endTimeNew  =endTime.getTime()/1000;   // ms换算为s
            times = Math.toIntExact(endTimeNew - startTimeNew)/60/60/24 + 1;    // 将s换算为天，并且+1
        }
        ObjectResponse objectResponse = null;
        for (int i = 0; i < times; i++) {
            objectResponse = checkBill(startTimeNew,parkId,parkCode);
            // Each window is exactly 86400 s long and starts at startTime's own time of day, not
            // at midnight.
            startTimeNew = startTimeNew+86400;  // s
        }
        return objectResponse;
    }

    /**
     * Handles one window from time to time + 86400 seconds. It returns 404 when the platform sums
     * fail or the bill file cannot be fetched or read, 500 on any other exception, and success
     * otherwise.
     */
    public ObjectResponse checkBill(long time, long parkId, String parkCode) {
        try {

            long  endTime = time + 86400;  // 开始时间 + 一天
            // 将时间戳转换成yyyy-MM-dd格式
            String startTime = DateTools.secondTostringDate3(Math.toIntExact(time));
            // 查询当天对账记录是否存在
            int countReconciliationCount = reconciliationDao.countReconciliation(parkId, startTime);//时间精确到天

            // Platform side: sums of this park's payments with pay status 2 whose pay time falls
            // in the window, given in seconds.
            SumOrderPayRequest sumOrderPayRequest = new SumOrderPayRequest();
            sumOrderPayRequest.setParkId(parkId);
            sumOrderPayRequest.setPayTimeStart(time);
            sumOrderPayRequest.setPayTimeEnd(endTime);
            sumOrderPayRequest.setPayStatus(2);


            // A failed sum returns before any summary row is inserted, so that day gets no new
            // record.
            ObjectResponse<SumOrderPayDto> sumOrderPayDtoObjectResponse = orderPayService.sumOrderPay(sumOrderPayRequest);
            if (!ObjectResponse.isSuccess(sumOrderPayDtoObjectResponse)){
                log.info("<对账接口>获取平台各项总金额失败;请求参数: {}",sumOrderPayRequest);
                return ObjectResponse.failed("404");
            }
            SumOrderPayDto sumOrderPayDto = sumOrderPayDtoObjectResponse.getData();

            BigDecimal pf_totalPrice  = sumOrderPayDto.getTotalPrice();
            BigDecimal pf_paidPrice = sumOrderPayDto.getPaidPrice();
            BigDecimal pf_discountPrice = sumOrderPayDto.getDiscountPrice();
            BigDecimal pf_actualCash = sumOrderPayDto.getActualCash();
            BigDecimal pf_redpackRet = sumOrderPayDto.getRedpackRet();
            Integer pf_totalCount  = sumOrderPayDto.getTotalCount();



            // The same object serves the insert and both later updates, so the platform totals set
            // here are written each time along with parkId and reportDate.
            Reconciliation reconciliationUpdate = new Reconciliation();
            reconciliationUpdate.setParkId(parkId);
            reconciliationUpdate.setReportDate(startTime);
            reconciliationUpdate.setPlatformCount(pf_totalCount);
            reconciliationUpdate.setPlatformPriceTotal(pf_totalPrice);
            reconciliationUpdate.setPlatformPricePaid(pf_paidPrice);
            reconciliationUpdate.setPlatformPriceDiscount(pf_discountPrice);
            reconciliationUpdate.setPlatformActualCash(pf_actualCash);
            reconciliationUpdate.setPlatformRedpackRet(pf_redpackRet);

            // 不存在记录时先插入，之后统一按对账结果修改
            if (countReconciliationCount == 0) {
                // Inserting before the download means the not-reported branch below always has a
                // row to update.
                reconciliationDao.insert(reconciliationUpdate);
            }

            // Left empty only when the download fails, and that path returns before the list is
            // read.
            List<String[]> csvList = new ArrayList<String[]>();            //存放读取的对账文件资源


            // 从oss中下载文件   {parkCode}/bill/yyyyMM/[yyyyMMdd]_[parkCode]_BILL_1_0.csv
            String csvFilePath = generateBillPath(parkCode,startTime);

            // 下载解析文件
            log.info("<对账接口> 下载OSS上文件的路径 csvFilePath : {}",csvFilePath);
            // Any exception from the URL lookup, the download or the CSV parsing counts as the
            // file not being reported: the summary gets that result and the day returns 404 before
            // any detail row is touched.
            try {
                // 获取OSS文件路径
                String imageUrl = ossService.getImageUrl(csvFilePath);

                 // 从路径下载文件
                File oss2File= FileTools.getFileFromUrl(imageUrl,getFileName(parkCode,startTime));

                // 读取文件，并将数据读取到  List<String[]>
                try (FileInputStream fis = new FileInputStream(oss2File);
                     InputStreamReader isr = new InputStreamReader(fis);
                     CSVReader reader = new CSVReader(isr)) {    // 需要引入依赖：opencsv
                    // readAll loads every row, header included. The temporary file is deleted only
                    // after a successful read.
                    csvList = reader.readAll();
                    //对账文件读取完毕，删除临时下载下来的文件
                    oss2File.delete();
                }
            } catch (Exception e) {
                log.info("<对账接口> 对账文件不存在 {}", csvFilePath);
                reconciliationUpdate.setResult(ReconciliationResultEnum.对账文件未上报.getResult());
                reconciliationDao.update(reconciliationUpdate);
                return ObjectResponse.failed("404");
            }

            //获取对账文件头信息，解析本地数量和各数据项金额
            String[] strings = csvList.get(0);
            // Header layout: column 1 is the local count, and columns 2 to 6 are total, paid,
            // discount, actual cash and red-packet return in cents. An empty file or a header with
            // fewer than seven columns throws, which ends in 500.
            log.info("<对账接口> 获取csv文件头: {}，{}，{}，{}", strings[0], strings[1], strings[2], strings[3]);

            // 金额由分换算为元，空值按0处理
            double local_price_total = Float.parseFloat(strings[2] == null || strings[2].isEmpty() ? "0" : strings[2]) / 100.0;
            double local_price_paid = Float.parseFloat(strings[3] == null || strings[3].isEmpty() ? "0" : strings[3]) / 100.0;
            double local_price_discount = Float.parseFloat(strings[4] == null || strings[4].isEmpty() ? "0" : strings[4]) / 100.0;
            double local_actual_cash = Float.parseFloat(strings[5] == null || strings[5].isEmpty() ? "0" : strings[5]) / 100.0;
            double local_redpack_ret = Float.parseFloat(strings[6] == null || strings[6].isEmpty() ? "0" : strings[6]) / 100.0;

            reconciliationUpdate.setLocalCount(strings[1] == null || strings[1].isEmpty() ? 0 : Integer.parseInt(strings[1]));
            // Example: a header total of "1250" parses to 1250.0, becomes 12.5 after the division,
            // and is stored as 12.50 by setScale(2, ROUND_HALF_DOWN).
            reconciliationUpdate.setLocalPriceTotal(new BigDecimal(local_price_total).setScale(2, BigDecimal.ROUND_HALF_DOWN));
            reconciliationUpdate.setLocalPricePaid(new BigDecimal(local_price_paid).setScale(2, BigDecimal.ROUND_HALF_DOWN));
            reconciliationUpdate.setLocalPriceDiscount(new BigDecimal(local_price_discount).setScale(2, BigDecimal.ROUND_HALF_DOWN));
            reconciliationUpdate.setLocalActualCash(new BigDecimal(local_actual_cash).setScale(2, BigDecimal.ROUND_HALF_DOWN));
            reconciliationUpdate.setLocalRedpackRet(new BigDecimal(local_redpack_ret).setScale(2, BigDecimal.ROUND_HALF_DOWN));

            log.info("<对账接口> 开始判断对账结果，参数: price_total:{},{}, price_paid:{},{}, price_discount:{},{}, count:{},{}",
                    local_price_total, pf_totalPrice,
                    local_price_paid, pf_paidPrice,
                    local_price_discount, pf_discountPrice,
                    reconciliationUpdate.getLocalCount(), pf_totalCount
            );

            // 当各金额和数量都一致时，对账结果一致
            if (local_price_total == NumberUtils.toDouble(pf_totalPrice)
                    && local_price_paid == NumberUtils.toDouble(pf_paidPrice)
                    && local_price_discount == NumberUtils.toDouble(pf_discountPrice)
                    && ToolsUtil.parseFloat(reconciliationUpdate.getLocalCount()).equals(ToolsUtil.parseFloat(pf_totalCount))
            ) {
                // Only total, paid, discount and count decide the match; actual cash and
                // red-packet return are stored but not compared. Amounts are compared as doubles,
                // and the local side is taken before rounding to two decimals.
                reconciliationUpdate.setResult(ReconciliationResultEnum.对账一致.getResult()); //对账一致
            } else {
                reconciliationUpdate.setResult(ReconciliationResultEnum.对账不一致.getResult()); //对账不一致
            }

            // 更新对账记录
            reconciliationDao.update(reconciliationUpdate);

            // 删除当天已有的对账明细
            reconciliationInfoDao.delRepeat(parkId,startTime);

            // 逐行录入对账明细，首行为文件头
            for (int row = 1; row < csvList.size(); row++) {
                // Body rows need ten columns: trade number, local order number, pay channel and
                // pay way as integers, five cent amounts in columns 4 to 8, and pay time in column
                // 9. A parse failure on any row throws to the outer catch, which skips the
                // remaining rows and the comparison step and returns 500.
                String[] oneRow = csvList.get(row);

                ReconciliationInfo reconciliationInfo = new ReconciliationInfo();
                reconciliationInfo.setParkId(parkId);
                reconciliationInfo.setReportDate(startTime);

                reconciliationInfo.setTradeNo(oneRow[0]);
                reconciliationInfo.setLocalOrderNum(oneRow[1]);
                reconciliationInfo.setPayChannel(Integer.parseInt(oneRow[2]));
                reconciliationInfo.setPayWay(Integer.parseInt(oneRow[3]));
                //数值字段为空，按0处理
                BigDecimal default_price = new BigDecimal(0);   //默认为0
                // 分换算为元，保留两位小数（ROUND_HALF_DOWN）
                reconciliationInfo.setLocalPriceTotal(oneRow[4] == null || oneRow[4].isEmpty() ? default_price : new BigDecimal(Double.parseDouble(oneRow[4]) / 100).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                // Each empty amount cell becomes 0; otherwise the cell goes from cents to yuan the
                // same way as the header amounts.
                reconciliationInfo.setLocalPricePaid(oneRow[5] == null || oneRow[5].isEmpty() ? default_price : new BigDecimal(Double.parseDouble(oneRow[5]) / 100).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                reconciliationInfo.setLocalPriceDiscount(oneRow[6] == null || oneRow[6].isEmpty() ? default_price : new BigDecimal(Double.parseDouble(oneRow[6]) / 100).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                reconciliationInfo.setLocalActualCash(oneRow[7] == null || oneRow[7].isEmpty() ? default_price : new BigDecimal(Double.parseDouble(oneRow[7]) / 100).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                reconciliationInfo.setLocalRedpackRet(oneRow[8] == null || oneRow[8].isEmpty() ? default_price : new BigDecimal(Double.parseDouble(oneRow[8]) / 100).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                reconciliationInfo.setPayTime(oneRow[9] == null ? null : Integer.parseInt(oneRow[9]));

                // 根据订单号补全车牌号
                if (reconciliationInfo.getOrderNum() != null) {
                    // A failed order lookup leaves the plate number unset, and the row is still
                    // inserted.
                    ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(reconciliationInfo.getOrderNum());
                    if (ObjectResponse.isSuccess(orderInfoObjectResponse)){
                        OrderInfo orderInfo = orderInfoObjectResponse.getData();
                        reconciliationInfo.setPlateNum(orderInfo.getPlateNum());
                    }
                }
                // 对账信息直接 insert
                reconciliationInfoDao.insert(reconciliationInfo);
            }



            // 处理对比数据：本地有平台无、平台有本地无、对账一致、对账不一致
            List<ReconciliationVo> reconciliationVoList = reconciliationInfoDao.findBillList(parkId, time, endTime);
            log.info("<对账接口> 对账详情查询 请求参数: {}, {}, {}, 返回{} 条", parkId, time, endTime, reconciliationVoList.size());
            // Judging by the null checks below, each row carries local fields, platform fields or
            // both, and the missing side decides its result.
            for (int i = 0; i < reconciliationVoList.size(); i++) {

                ReconciliationVo reconciliationVo = reconciliationVoList.get(i);

                // 复制明细并设置平台金额
                ReconciliationInfo reconciliationInfo = new ReconciliationInfo();
                // copyProperties copies the same-named properties from the VO. The platform
                // amounts are then set by hand from the VO's differently named getters.
                BeanUtils.copyProperties(reconciliationVo, reconciliationInfo);
                reconciliationInfo.setPlatformPriceTotal(reconciliationVo.getTotalPrice());
                reconciliationInfo.setPlatformPricePaid(reconciliationVo.getPaidPrice());
                reconciliationInfo.setPlatformPriceDiscount(reconciliationVo.getDiscountPrice());
                reconciliationInfo.setPlatformActualCash(reconciliationVo.getActualCash());
                reconciliationInfo.setPlatformRedpackRet(reconciliationVo.getRedpackRet());
                // 对比
                // 平台金额为空：本地有，平台无
                if (reconciliationInfo.getPlatformPriceTotal() == null && reconciliationInfo.getPlatformPricePaid() == null && reconciliationInfo.getPlatformPriceDiscount() == null) {
                    // When all three compared platform amounts are null, the row is local-only.
                    reconciliationInfo.setResult(ReconciliationInfoResultEnum.本地有平台无.getResult());
                }
                // 本地金额为空：平台有，本地无，补全平台侧信息
                else if (reconciliationInfo.getLocalPriceTotal() == null && reconciliationInfo.getLocalPricePaid() == null && reconciliationInfo.getLocalPriceDiscount()== null) {
                    // A platform-only row has no local detail, so park, report date, trade number,
                    // pay time, channel and way are filled from the platform side before the row
                    // is inserted below.
                    reconciliationInfo.setParkId(parkId);
                    reconciliationInfo.setReportDate(startTime);
                    reconciliationInfo.setTradeNo(reconciliationVo.getPfTradeNo());
                    reconciliationInfo.setPayTime(reconciliationVo.getPfPayTime());
                    reconciliationInfo.setPayChannel(reconciliationVo.getPfPayChannel());
                    reconciliationInfo.setPayWay(reconciliationVo.getPfPayWay());
                    reconciliationInfo.setResult(ReconciliationInfoResultEnum.平台有本地无.getResult());


                } else if (reconciliationInfo.getLocalPriceTotal().equals(reconciliationInfo.getPlatformPriceTotal())
                        && reconciliationInfo.getLocalPricePaid().equals(reconciliationInfo.getPlatformPricePaid())
                        && reconciliationInfo.getLocalPriceDiscount().equals(reconciliationInfo.getPlatformPriceDiscount())) {
                    // BigDecimal.equals compares scale as well as value, so 12.5 and 12.50 count
                    // as different here.
                    reconciliationInfo.setResult(ReconciliationInfoResultEnum.对账一致.getResult());
                } else {
                    reconciliationInfo.setResult(ReconciliationInfoResultEnum.对账不一致.getResult());
                }
                // 车牌号为空时根据订单号补全
                if (reconciliationInfo.getOrderNum() != null && reconciliationInfo.getPlateNum() == null) {
                    // This lookup runs only when the plate is still empty after copying, for
                    // example on platform-only rows.
                    ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(reconciliationInfo.getOrderNum());
                    if (ObjectResponse.isSuccess(orderInfoObjectResponse)){
                        OrderInfo orderInfo = orderInfoObjectResponse.getData();
                        reconciliationInfo.setPlateNum(orderInfo.getPlateNum());
                    }
                }
                // Platform-only rows are new to the detail table, so they are inserted; every
                // other row is written back with update.
                if (reconciliationInfo.getResult().equals(ReconciliationInfoResultEnum.平台有本地无.getResult())) {
                    // 平台有本地无的记录新增到详情表中
                    reconciliationInfoDao.insert(reconciliationInfo);
                } else {
                    // 其余记录更新到详情表中
                    reconciliationInfoDao.update(reconciliationInfo);
                }
            }
        } catch (Exception ex) {
            // A failure at any point in the day ends here with 500. Writes the DAOs made before
            // the failure are not undone by this method.
            log.info("<对账接口> 异常: {}", ex);
            return ObjectResponse.failed("500");

        }
        return ObjectResponse.success();
    }


    /**
     * 拼接oss路径  {parkCode}/bill/yyyyMM/[yyyyMMdd]_[parkCode]_BILL_1_0.csv
     *
     * @param parkCode 车场编码
     * @param startTime  2020-09-08
     */
    private String generateBillPath(String parkCode, String startTime) {
        // Splitting the yyyy-MM-dd day on '-' makes strings[0] the year and strings[1] the month,
        // so the folder and the file name share the same year and month. A day string with no '-'
        // makes strings[1] throw.
        String[] strings = startTime.split("-");
        String path = parkCode + "/bill/" + strings[0] + strings[1] + "/" + getFileName(parkCode, startTime);
        return path;
    }

    /**
     * 对账文件名
     * [yyyyMMdd]_[parkCode]_BILL_1_0.csv
     *
     * @param parkCode 车场编码
     * @param startTime 2020-09-08
     */
    private String getFileName(String parkCode, String startTime) {
        // Removing every '-' turns the yyyy-MM-dd day into yyyyMMdd. checkBill also uses this name
        // for the local file it downloads.
        return startTime.replace("-", "") + "_" + parkCode + "_BILL_1_0.csv";
    }
}
