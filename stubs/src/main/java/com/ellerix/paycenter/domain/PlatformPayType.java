package com.ellerix.paycenter.domain;

/** Stand-in for the pay centre's platform pay channels (支付通道). */
public enum PlatformPayType {
    ICE_PAY(1, "ICE"),
    GP_PAY(2, "GP"),
    SUZHOU_NS_PAY(3, "SUZHOU_NS"),
    JFT_PAY(4, "JFT"),
    JFT_INVOICE_PAY(5, "JFT_INVOICE");

    private final Integer payAisle;
    private final String code;

    PlatformPayType(Integer payAisle, String code) {
        this.payAisle = payAisle;
        this.code = code;
    }

    public Integer getPayAisle() {
        return payAisle;
    }

    /** The channel named by the park group's pay type, ICE_PAY when none matches. */
    private static PlatformPayType of(String groupPayType) {
        for (PlatformPayType type : values()) {
            if (type.code.equalsIgnoreCase(groupPayType) || type.name().equalsIgnoreCase(groupPayType)
                    || String.valueOf(type.payAisle).equals(groupPayType)) {
                return type;
            }
        }
        return ICE_PAY;
    }

    public static Integer getPayAisle(String groupPayType, int payWay) {
        return of(groupPayType).payAisle;
    }

    /** Trade type of a pay-code (scanned) payment on the channel, e.g. "ICE_MICROPAY_1". */
    public static String getTradeTypeScan(String groupPayType, int payWay) {
        return of(groupPayType).code + "_MICROPAY_" + payWay;
    }
}
