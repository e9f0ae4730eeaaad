/*
 * Immutable schedule entry of a physiotherapist that is either a patient session or a note
 * session. The all-args constructor is private, so the two factories set the type and fill exactly
 * the matching Optional while leaving the other one empty. Copies made with toBuilder can still
 * change any field.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.time.Instant;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(toBuilder = true)
public class Session {

  String id;
  String physiotherapistId;
  SessionSchedule schedule;
  SessionType type;
  /**
   * The factories make this present only for PATIENT sessions and make noteSession present only
   * for NOTE sessions.
   */
  Optional<PatientSession> patientSession;
  Optional<NoteSession> noteSession;
  Optional<SessionColor> color;
  Instant creationInstant;

  // region service

  public static Session patientSession(String id,
      String physiotherapistId,
      SessionSchedule schedule,
      PatientSession patientSession,
      Optional<SessionColor> color,
      Instant creationInstant) {
    // Optional.of throws a NullPointerException if patientSession is null.
    return new Session(id, physiotherapistId, schedule, SessionType.PATIENT, Optional.of(patientSession), Optional.empty(),
        color, creationInstant);
  }

  public static Session noteSession(String id,
      String physiotherapistId,
      SessionSchedule schedule,
      NoteSession noteSession,
      Optional<SessionColor> color,
      Instant creationInstant) {
    // Optional.of throws here too if noteSession is null.
    return new Session(id, physiotherapistId, schedule, SessionType.NOTE, Optional.empty(), Optional.of(noteSession), color,
        creationInstant);
  }

  // endregion service

}
