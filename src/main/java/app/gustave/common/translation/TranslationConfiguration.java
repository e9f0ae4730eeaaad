/*
 * Spring configuration exposing one TranslatorBuilder bean, wired with the application's
 * TemplateRenderer, from which callers create per-bundle translators.
 */
package app.gustave.common.translation;

import app.gustave.common.template.TemplateRenderer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TranslationConfiguration {

  @Bean
  public TranslatorBuilder translatorBuilder(TemplateRenderer templateRenderer) {
    return new TranslatorBuilder(templateRenderer);
  }
}
