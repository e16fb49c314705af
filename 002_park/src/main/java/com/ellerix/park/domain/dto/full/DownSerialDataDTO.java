package com.ellerix.park.domain.dto.full;

import lombok.Data;

/**
 * 接口 Serial
 * 实体 DownSerialDataDTO
 */
@Data
public class DownSerialDataDTO {

    /**
     * 串口通道, 1-RS485 2-RS232。
     * 此字段对下发命令有效，在触发识别结果和串口数据上传时无此字段
     */
    private Integer serialChannel;

    /**
     * 串口数据，字符串指针，为16进制数组
     */
    private String data;

    /**
     * 串口数据长度
     */
    private Integer dataLen;

}
