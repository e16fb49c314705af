package com.ellerix.open.domain;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's request envelope. */
@Data
public class ApiBaseRequest<T> implements Serializable {
    private T bizContent;
}
