package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's create month renew task data. */
@Data
public class CreateMonthRenewTaskDto implements Serializable {
    private String taskId;
}
