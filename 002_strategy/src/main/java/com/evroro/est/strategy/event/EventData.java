/*
 * Mutable holder that pairs one event's field map with the Flink Row it came from, plus the key of
 * the strategy it belongs to.
 */
package com.evroro.est.strategy.event;

import java.util.Map;

import org.apache.flink.types.Row;

public class EventData {

    /**
     * The constructor does not set this field, so it stays null until setStrategyKey is called.
     */
    private String strategyKey;

    private Row row;

    private Map<String, Object> eventMap;

    public EventData(Map<String, Object> eventMap, Row row) {
        this.eventMap = eventMap;
        this.row = row;
    }

    public String getStrategyKey() {
        return strategyKey;
    }

    public Row getRow() {
        return row;
    }

    public Map<String, Object> getEventMap() {
        return eventMap;
    }

    public void setStrategyKey(String strategyKey) {
        this.strategyKey = strategyKey;
    }

    public void setRow(Row row) {
        this.row = row;
    }

    public void setEventMap(Map<String, Object> eventMap) {
        this.eventMap = eventMap;
    }
}
