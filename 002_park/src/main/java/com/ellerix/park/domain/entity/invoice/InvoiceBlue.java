/*
 * Holds one invoice record as a plain data carrier with no logic of its own; Lombok generates
 * every getter, setter and the toString output. It keeps buyer details, money amounts, file
 * locations and timestamps side by side, and is Serializable so it can be passed or stored as a
 * whole.
 */
package com.ellerix.park.domain.entity.invoice;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
@Accessors(chain = true)
@ToString
public class InvoiceBlue implements Serializable {
    private Integer id;

    private Integer merchantId;

    private String orderId;

    private String thirdId;

    private String taxpayerNum;

    private Integer buyerTitleType;

    private String buyerTaxcode;

    private String buyerTitle;

    private String buyerEmail;

    private Integer status;

    private String imgPath;

    private String pdfPath;

    private String pdfUrl;

    private String ticketSn;

    private String ticketCode;

    private String ticketDate;

    /**
     * The amounts fee, feeWithoutTax and tax are kept as strings, so this class neither parses nor
     * checks that they are numeric.
     */
    private String fee;

    private String feeWithoutTax;

    private String tax;

    private String checkCode;

    private String cardStatus;

    private String cardCode;

    private String openid;

    private Integer mpUserId;

    private Integer channel;

    private Date createTime;

    private Date updateTime;

    private String remark;

    private Integer source;

    /**
     * Plate numbers are held together in one string rather than a list.
     */
    private String plateNums;
    private Long parkId;
    private String bankName;
    private String bankAccount;
    private String buyerAddress;
    private String buyerPhone;
    private String invoiceRemark;
}
