/*
 * Creates Translator instances, each over a freshly built ResourceBundleMessageSource for one
 * bundle basename, reading UTF-8 properties and defaulting to French when no locale is given.
 */
package app.gustave.common.translation;

import app.gustave.common.template.TemplateRenderer;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

public class TranslatorBuilder {

  private TemplateRenderer templateRenderer;

  public TranslatorBuilder(TemplateRenderer templateRenderer) {
    this.templateRenderer = templateRenderer;
  }

  public Translator buildTranslator(String resourceBundleName) {
    return buildTranslator(resourceBundleName, Locale.FRENCH);
  }

  public Translator buildTranslator(String resourceBundleName, Locale locale) {
    ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
    messageSource.setBasenames(resourceBundleName);
    messageSource.setDefaultEncoding(StandardCharsets.UTF_8.displayName());
    // Unknown codes then resolve to the code itself instead of raising NoSuchMessageException.
    messageSource.setUseCodeAsDefaultMessage(true);
    // The accessor fixes the lookup locale, and the same locale goes to the renderer.
    MessageSourceAccessor messageSourceAccessor = new MessageSourceAccessor(messageSource, locale);
    return new Translator(messageSourceAccessor, templateRenderer, locale);
  }
}
