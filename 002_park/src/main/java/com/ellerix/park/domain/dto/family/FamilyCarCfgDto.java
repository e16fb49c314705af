/*
 * Extends the family-car configuration entity with a park name, and equals and hashCode also
 * compare the inherited fields.
 */
package com.ellerix.park.domain.dto.family;

import com.ellerix.park.domain.entity.family.FamilyCarCfg;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FamilyCarCfgDto extends FamilyCarCfg {

    private String parkName;
}
