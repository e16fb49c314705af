package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's product list data. */
@Data
public class ProductListDto implements Serializable {
    private Long productId;
    private String productName;
}
