package com.ellerix.paycenter.domain.normalpay.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the pay centre's unified (pay-code) order request; price in fen. */
@Data
public class UnifiedOrderRequest implements Serializable {
    private String selectTradeType;
    private String extraInfo;
    private String tradeNo;
    private String parkCode;
    private String payCode;
    private String productInfo;
    private String price;

    /** Pay way of a scanned pay code: 1 WeChat (10-15), 2 Alipay (25-30), 3 UnionPay (62), 0 unknown. */
    public static int getWxAliPayCode(String payCode) {
        if (payCode == null || payCode.length() < 2) {
            return 0;
        }
        int prefix;
        try {
            prefix = Integer.parseInt(payCode.substring(0, 2));
        } catch (NumberFormatException e) {
            return 0;
        }
        if (prefix >= 10 && prefix <= 15) {
            return 1;
        }
        if (prefix >= 25 && prefix <= 30) {
            return 2;
        }
        if (prefix == 62) {
            return 3;
        }
        return 0;
    }

    public String genProductInfo(String parkName, String plateNum, String feeName) {
        StringBuilder sb = new StringBuilder();
        if (parkName != null) {
            sb.append(parkName).append('-');
        }
        if (plateNum != null) {
            sb.append(plateNum).append('-');
        }
        return sb.append(feeName).toString();
    }
}
