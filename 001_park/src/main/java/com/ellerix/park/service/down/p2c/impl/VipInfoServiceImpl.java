/*
 * Sends a park's VIP cars to its cameras and relays the camera replies. send reads the rows of one
 * VIP (serviceId) and passes them to SendMsgServiceImpl. batchSend and batchSendRepeat read every
 * VIP of the park and pass the rows, their VIP IDs and HEADERS to BatchDownBizHandle with the VIP
 * command type. dealResponse hands the replies to the shared handler.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.VipInfoRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.vip.VipInfoDao;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.BatchDownBizHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * VIP车辆下发：serviceId为VIP车辆ID，每个车牌一条；批量下发车场VIP车辆文件，及相机对VIP车辆下发的应答
 */
@Service("p2cVipInfoServiceImpl")
public class VipInfoServiceImpl implements ResponseService<String>, DownService<List<VipInfoRequest>, Void> {

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private VipInfoDao vipInfoDao;
    @Autowired
    private BatchDownBizHandle<VipInfoRequest> batchDownBizHandle;

    /**
     * Column headers of the batch data, in output order, passed unchanged to both batch methods.
     */
    private static final String[] HEADERS = {"id", "vipId", "vipTypeName", "plateNum", "startDate", "endDate", "discountType", "discountNumber"};

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        // serviceId narrows the query to one VIP. An empty result means nothing to send and
        // returns 410 with the default text for VIP车辆不存在.
        List<VipInfoRequest> vips = vipInfoDao.selectParkVips(sendRequest.getParkId(), sendRequest.getServiceId());
        if (vips.isEmpty()) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "VIP车辆不存在"));
        }
        // All plates of the VIP go in one send, as a list.
        return sendMsgService.send2Park(sendRequest, parkCode, vips);
    }

    @Override
    public ObjectResponse<Void> batchSend(BatchSendVO vo) {
        // A null second argument selects every VIP of the park. An empty list is still passed on
        // to the batch handler.
        List<VipInfoRequest> dataList = vipInfoDao.selectParkVips(vo.getParkId(), null);
        batchDownBizHandle.batchDown(vo, dataList, vipIds(dataList), HEADERS, P2cDownCmdEnum.VIP车辆.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        List<VipInfoRequest> dataList = vipInfoDao.selectParkVips(vo.getParkId(), null);
        // Same data and headers as batchSend, but through repeatBatch with the repeat VO.
        batchDownBizHandle.repeatBatch(vo, dataList, vipIds(dataList), HEADERS, P2cDownCmdEnum.VIP车辆.getCmdType());
        return ObjectResponse.success();
    }

    private static List<Object> vipIds(List<VipInfoRequest> dataList) {
        // One ID per row, in row order. A VIP with two plates has two rows, so its ID appears
        // twice.
        return dataList.stream().map(VipInfoRequest::getVipId).collect(Collectors.toList());
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.VIP车辆.getCmdType());
    }
}
