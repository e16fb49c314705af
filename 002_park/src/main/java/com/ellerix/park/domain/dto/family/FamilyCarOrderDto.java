/*
 * Extends the family-car record entity with a park name, and equals and hashCode also compare the
 * inherited fields.
 */
package com.ellerix.park.domain.dto.family;

import com.ellerix.park.domain.entity.family.FamilyCarRecord;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FamilyCarOrderDto extends FamilyCarRecord {

    private String parkName;
}
