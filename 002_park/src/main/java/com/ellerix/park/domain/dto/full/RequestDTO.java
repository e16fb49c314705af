/*
 * Pairs a type string with an untyped body; the hand-written setters return this for chaining, and
 * Lombok supplies the getters and toString.
 */
package com.ellerix.park.domain.dto.full;

import java.io.Serializable;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Accessors(chain = true)
public class RequestDTO implements Serializable {
    @Getter
    private String type;
    @Getter
    private Object body;

    public RequestDTO() {
    }

    public RequestDTO(String type, Object body) {
        this.type = type;
        this.body = body;
    }

    public RequestDTO setType(String type) {
        this.type = type;
        return this;
    }

    public RequestDTO setBody(Object body) {
        this.body = body;
        return this;
    }
}
