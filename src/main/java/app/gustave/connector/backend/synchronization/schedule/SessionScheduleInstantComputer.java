/*
 * Converts a session schedule into one Instant: interval schedules give their start instant, and
 * whole-day schedules give the start of their date in the given zone.
 */
package app.gustave.connector.backend.synchronization.schedule;

import app.gustave.connector.backend.synchronization.domain.SessionSchedule;

import java.time.Instant;
import java.time.ZoneId;

import org.springframework.stereotype.Service;

@Service
public class SessionScheduleInstantComputer {

  public Instant computeSessionScheduleInstant(SessionSchedule sessionSchedule, ZoneId zoneId) {
    return switch (sessionSchedule.getType()) {
      case INSTANT_INTERVAL -> sessionSchedule.getInstantInterval().get().getStartInstant();
      // This uses the zone's first valid moment of that date, which is usually midnight but can be
      // later on days with a clock change.
      case WHOLE_DAY -> sessionSchedule.getWholeDay().get().getDate()
          .atStartOfDay(zoneId).toInstant();
      default -> throw new IllegalArgumentException("Unknown schedule type");
    };
  }
}
