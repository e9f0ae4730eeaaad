/*
 * Tags which of SessionSchedule's two Optional variants is filled in.
 */
package app.gustave.connector.backend.synchronization.domain;

public enum SessionScheduleType {
    INSTANT_INTERVAL, WHOLE_DAY
}
