/*
 * Fans one MeasurementConsumer out to several consumers keyed by a type string. Start, stop and
 * configuration calls go to every registered consumer, measurements go only to those reporting
 * ready, and the aggregate counts as ready as soon as any one consumer is.
 */
package com.ralberix.android;

import java.util.HashMap;
import java.util.Map;

public class AggregateMeasurementConsumer implements MeasurementConsumer {

    Map<String, MeasurementConsumer> consumers = new HashMap<>();

    public void addMeasurementConsumer(String type, MeasurementConsumer consumer) {

        // Registering a type that is already present replaces its earlier consumer.
        consumers.put(type, consumer);
    }

    @Override
    public boolean isReady() {
        for(MeasurementConsumer consumer : consumers.values()) {
            if(consumer.isReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getMobileId() {

        // With several consumers the id comes from the one registered as "wheel". With exactly
        // one, it comes from that one. With none, next() throws NoSuchElementException.
        if(consumers.size() > 1) {
            return consumers.get("wheel").getMobileId();
        } else {
            return consumers.values().iterator().next().getMobileId();
        }
    }

    @Override
    public Map<String, Long> getAllTypeIds() {

        Map<String, Long> all = new HashMap<>();
        for(String type : consumers.keySet()) {
            all.put(type, consumers.get(type).getMobileId());
        }
        return all;
    }

    @Override
    public void consume(Measurement measurement) {

        for(MeasurementConsumer consumer : consumers.values()) {
            // The readiness check is made per consumer, so a measurement reaches only those ready
            // at this moment.
            if(consumer.isReady()) {
                consumer.consume(measurement);
            }
        }
    }

    @Override
    public void start() {

        for(MeasurementConsumer consumer : consumers.values()) {
            consumer.start();
        }
    }

    @Override
    public void stop() {

        for(MeasurementConsumer consumer : consumers.values()) {
            consumer.stop();
        }
    }

    @Override
    public void setConfiguration(YooBeeConfiguration configuration) {

        for(MeasurementConsumer consumer : consumers.values()) {
            consumer.setConfiguration(configuration);
        }
    }
}
