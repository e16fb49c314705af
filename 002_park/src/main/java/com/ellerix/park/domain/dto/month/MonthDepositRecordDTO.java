/*
 * Extends the deposit record entity with park, region, region list and product names; equality and
 * hashing include the inherited fields.
 */
package com.ellerix.park.domain.dto.month;

import com.ellerix.park.domain.entity.month.MonthDepositRecord;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MonthDepositRecordDTO extends MonthDepositRecord {

    private String parkName;

    private String regionName;

    private String regionNames;

    private String productName;
}
