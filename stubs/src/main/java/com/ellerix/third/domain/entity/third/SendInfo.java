package com.ellerix.third.domain.entity.third;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Stand-in for the platform's shared send queue row: one business record waiting to go down to a park.
 */
@Data
@NoArgsConstructor
@TableName("ice_sendinfo")
public class SendInfo implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Long serviceId;

    private Integer serviceType;

    private Integer level;

    private String include;

    private Integer sendNum;

    private Integer nextFireTime;

    private Integer status;

    private String remark;

    public SendInfo(Long parkId, Long serviceId, Integer serviceType) {
        this.parkId = parkId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.sendNum = 0;
        this.nextFireTime = 0;
        this.status = StatusEnum._WAIT.getCode();
    }

    public static SendInfo buildUnneeded(Long parkId, Long serviceId, Integer serviceType, String remark) {
        SendInfo sendInfo = new SendInfo(parkId, serviceId, serviceType);
        sendInfo.setStatus(StatusEnum._PASS.getCode());
        sendInfo.setRemark(remark);
        return sendInfo;
    }

    public enum StatusEnum {
        _WAIT(0),
        _DELAY(1),
        _PASS(2),
        _SUCCESS(3),
        _FAIL(4);

        private final Integer code;

        StatusEnum(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }
}
