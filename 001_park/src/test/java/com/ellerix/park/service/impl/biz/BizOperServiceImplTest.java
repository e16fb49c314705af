/*
 * Checks that the business-operation service, started in a full Spring Boot context, answers both
 * a comparison and a batch send built from empty requests with null.
 */
package com.ellerix.park.service.impl.biz;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellerix.cloudcenter.api.BizOperService;
import com.ellerix.cloudcenter.domain.request.BizBatchSendRequest;
import com.ellerix.cloudcenter.domain.request.BizComparisonRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class BizOperServiceImplTest {

    @Autowired
    private BizOperService bizOperService;

    @Test
    void comparisonAndBatchSendAnswerNull() {
        assertNull(bizOperService.comparison(new BizComparisonRequest()));
        assertNull(bizOperService.batchSend(new BizBatchSendRequest()));
    }
}
