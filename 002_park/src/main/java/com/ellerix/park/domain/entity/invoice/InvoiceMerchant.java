/*
 * Describes one merchant's tax and contact profile as a Lombok-backed data object. Its one piece
 * of behaviour joins the province, city and street parts into a single address string.
 */
package com.ellerix.park.domain.entity.invoice;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
@ToString
public class InvoiceMerchant implements Serializable {
    private Integer id;

    private String taxpayerNum;

    private String taxpayerName;

    private String taxCode;

    private Double taxRate;

    private String legalPersonName;

    private String contactsName;

    private String phone;

    private String email;

    private String provinceName;

    private String cityName;

    private String address;

    private String taxRegistrationCertificate;

    private Integer status;

    private String clientName;

    private String clientAddress;

    private String clientPhone;

    private String platformCode;

    private String registrationCode;

    private String authorizationCode;

    private String expressName;

    private String expressNo;

    private Integer channel;

    private Date createTime;

    private Date updateTime;

    private String cardId;

    private String machineNo;

    private String bankName;

    private String bankNum;

    private Integer isFreeTax;

    private String extra;
    /**
     * Plain concatenation with no separator: province "A", city "B" and address "C" give "ABC",
     * and a null part becomes the text "null", as in "nullBC".
     */
    public String getAllAddress(){
        return provinceName+cityName+this.address;
    }
}
