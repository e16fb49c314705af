package com.ellerix.cloudcenter.domain.response.p2c;

import com.ellerix.cloudcenter.domain.enumeration.ShowTypeEnum;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's reply to a camera's enter/exit report: open the gate or not,
 * and what to show and say.
 */
@Data
public class CarEnexResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int TEXT = 1;

    private static final String QR_MARK = "二维码";

    private Integer openFlag;

    private String orderNum;

    private String show;

    private String say;

    private Integer showType;

    private Integer showDeviceType;

    private String qrCodeUrl;

    private String extendShow;

    /**
     * Text holding only the QR mark is a dynamic QR code, text with the mark is text and QR code,
     * anything else plain text.
     */
    public void setShowTypeByShow(String show) {
        if (show == null || !show.contains(QR_MARK)) {
            this.showType = TEXT;
        } else if (show.trim().equals(QR_MARK)) {
            this.showType = ShowTypeEnum.动态二维码.getVal();
        } else {
            this.showType = ShowTypeEnum.文本和二维码.getVal();
        }
    }
}
