package com.ellerix.basics.domain.dto;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's dictionary item. */
@Data
public class DictionaryItemDto implements Serializable {
    private String text;
    private Integer value;
}
