package com.ellerix.park.service;

import com.ellerix.cloudcenter.domain.request.pnc.DataCenterWsRequest;

public interface WsOperService {

    /**
     * Returns whether the connection for this guid was accepted.
     */
    boolean connection(String guid);

    //返回设备消息
    String redirect(String guid, String s);

    /**
     * Sets up state for the given guid before messages are redirected.
     */
    void init(String guid);

    /**
     * pnc ws-oper 连接
     *
     * @param guid
     * @param request
     * @return
     */
    boolean pncconnection(String guid, DataCenterWsRequest request);

    /**
     * pnc 设备消息
     *
     * @param guid
     * @param s
     * @return
     */
    String pncredirect(String guid, String s);

}
