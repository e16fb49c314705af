package com.ellerix.park.service.order;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class CarOrderEnterServiceTest {

    @Test
    void enter() {
    }
}
