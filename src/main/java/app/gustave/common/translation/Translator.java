/*
 * Turns a TranslatableMessage into text. The code is looked up in a message source bound to one
 * locale, nested messages are translated recursively and merged with the plain arguments, and the
 * template is rendered with that same locale. Only TranslatorBuilder creates instances, because
 * the constructor is package-private.
 */
package app.gustave.common.translation;

import app.gustave.common.template.TemplateRenderer;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;

import org.springframework.context.support.MessageSourceAccessor;

public class Translator {

  private final MessageSourceAccessor messageSourceAccessor;
  private final TemplateRenderer templateRenderer;
  private final Locale locale;

  Translator(MessageSourceAccessor messageSourceAccessor, TemplateRenderer templateRenderer, Locale locale) {
    this.messageSourceAccessor = messageSourceAccessor;
    this.templateRenderer = templateRenderer;
    this.locale = locale;
  }

  public String translate(String code) {
    return translate(TranslatableMessage.build(code));
  }

  public String translate(String code, ImmutableMap<String, Object> arguments) {
    return translate(TranslatableMessage.build(code, arguments));
  }

  public String translate(TranslatableMessage translatableMessage) {
    String template = messageSourceAccessor.getMessage(translatableMessage.getCode());
    ImmutableMap<String, Object> arguments = resolveArguments(translatableMessage);
    // With no arguments the looked-up text is returned as is and the renderer is skipped, so any
    // template syntax in it stays literal.
    if (arguments.isEmpty()) {
      return template;
    }

    return templateRenderer.renderStringTemplate(template, locale, arguments);
  }

  private ImmutableMap<String, Object> resolveArguments(TranslatableMessage translatableMessage) {
    ImmutableMap<String, TranslatableMessage> translatableArguments = translatableMessage.getTranslatableArguments();
    // Nested messages use this same translator; e.g. arguments {count=3} plus nested {item=code x}
    // give {count=3, item=text for x}. Guava's builder rejects a key present in both maps.
    if (!translatableArguments.isEmpty()) {
      ImmutableMap<String, String> translatedArguments = translatableArguments
          .entrySet()
          .stream()
          .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, entry -> translate(entry.getValue())));

      return ImmutableMap.<String, Object>builder().putAll(translatableMessage.getArguments())
          .putAll(translatedArguments)
          .build();
    }

    return translatableMessage.getArguments();
  }

}
