package com.ellerix.third.domain.entity.third;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the platform's record of one down command, kept in Redis until the device answers.
 */
@Data
public class SendInfoRecord<T> implements Serializable {

    private String messageId;

    private String parkCode;

    private Long parkId;

    private T params;

    private Long serviceId;

    private Integer serviceType;

    private Integer reqServiceType;

    private String target;

    private Integer operType;

    private Long taskId;

    private Long recordId;

    private String topic;

    private String env;

    private String extraInfo;

    private Object nextPayLoad;
}
