/*
 * Groups the string command codes for remote gate switching, voice broadcast with text display,
 * and plate-list changes.
 */
package com.ellerix.park.domain.constant.js;

/**
 * 聚尚设备控制类型
 *
 **/
public class DeviceCmdConstant {

    public final static String REMOTE_CONTROL = "1909";  //道闸远程开关控制command 1909

    public final static String REMOTE_SAY_AND_WAY = "2108";  //远程喊话播报和文字显示 2108

    /**
     * Shares the value 2083 with REMOTE_UPDATE_OR_ADD_PLATE.
     */
    public final static String REMOTE_DELETE_PLATE = "2083"; //删除月租车黑白名单车场车牌信息 command  2083

    public final static String REMOTE_UPDATE_OR_ADD_PLATE = "2083"; //新增/修改月租车黑白名单车场车牌信息 command 2083

}
