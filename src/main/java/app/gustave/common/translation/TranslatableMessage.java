/*
 * Immutable message request holding a lookup code, plain template arguments, and named nested
 * messages that are translated first and merged in as arguments. The translator reads both maps
 * without null checks.
 */
package app.gustave.common.translation;

import com.google.common.collect.ImmutableMap;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * A translatable message (message key + some params or other translatable messages).
 */
@Value
@NonFinal
@Builder(toBuilder = true, builderClassName = "TranslatableMessageBuilder")
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TranslatableMessage {
  String code;
  ImmutableMap<String, Object> arguments;
  ImmutableMap<String, TranslatableMessage> translatableArguments;

  /**
   * Fills the maps left out with empty ones, so the translator's isEmpty checks never see a
   * missing map.
   */
  public static TranslatableMessage build(String code) {
    return new TranslatableMessage(code, ImmutableMap.of(), ImmutableMap.of());
  }

  public static TranslatableMessage build(String code, ImmutableMap<String, Object> arguments) {
    return new TranslatableMessage(code, arguments, ImmutableMap.of());
  }

  public static TranslatableMessage build(String code, ImmutableMap<String, Object> arguments,
      ImmutableMap<String, TranslatableMessage> translatableArguments) {
    return new TranslatableMessage(code, arguments, translatableArguments);
  }
}
