/*
 * Pairs one parsed import row with its spreadsheet line number.
 */
package com.ellerix.park.domain.dto.family;

import lombok.Data;

@Data
public class IndexedCarImport {

    private Integer lineNumber;
    private FamilyCarImport familyCarImport;
}
