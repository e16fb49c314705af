package com.ellerix.cloudcenter.api.constants;

/**
 * Stand-in for the cloud centre's RabbitMQ names shared between services.
 */
public final class MqConstants {

    private MqConstants() {
    }

    public static final class Exchange {

        public static final String OFFLINE_RECORDS_DELAYED_EXCHANGE = "offline.records.delayed.exchange";

        private Exchange() {
        }
    }
}
