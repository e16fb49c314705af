/*
 * Serializable value holding a contact name and a contact number; Lombok generates the accessors,
 * both constructors and a builder.
 */
package com.ellerix.park.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ParkRecoveryDetailVo implements Serializable {
    private String contacts;

    private String contactsNumber;

}
