/*
 * Serializable park entry for invoicing with Lombok-generated accessors; the invoice day limit is
 * kept as a string, not a number.
 */
package com.ellerix.park.domain.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class InvoiceParksDto implements Serializable {

    /**
     * 停车场编号
     */
    private String parkCode;

    /**
     * 停车场名称
     */
    private String parkName;

    /**
     * 开票限制天数
     */
    private String limitDays;
}
