/*
 * Renders FreeMarker templates into strings from a parameter map, taking the template either as an
 * inline string or as a classpath resource read as UTF-8. Both entry points hand template
 * construction to a TemplateBuilder, so parsing runs inside renderTemplate's try block, where I/O
 * and template errors become UnableToRenderTemplateException. FreeMarker configurations are cached
 * per locale and reused by every later render for that locale.
 */
package app.gustave.common.template;

import com.google.common.collect.ImmutableMap;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateRenderer {

    private final ConcurrentHashMap<Locale, Configuration> configurationByLocale = new ConcurrentHashMap<>();

    public String renderStringTemplate(final String template, final Locale locale,
                                       final ImmutableMap<String, Object> parameters) {
        // Parsing is deferred to the builder, so a parse failure, reported by FreeMarker as an
        // IOException, is wrapped like any other render error.
        final TemplateBuilder templateBuilder = configuration -> new Template("inline-template", template,
                                                                              configuration);
        return renderTemplate(locale, templateBuilder, parameters);
    }

    public String renderResourceTemplate(final String path, final Locale locale,
                                         final ImmutableMap<String, Object> parameters) {
        // The resource stream is opened here, outside the try block in renderTemplate; the path
        // doubles as the template name.
        final InputStream resourceStream = getClass().getClassLoader().getResourceAsStream(path);
        final TemplateBuilder templateBuilder = configuration -> new Template(
                path, new InputStreamReader(resourceStream, StandardCharsets.UTF_8), configuration);
        return renderTemplate(locale, templateBuilder, parameters);
    }

    private String renderTemplate(final Locale locale, final TemplateBuilder templateBuilder,
                                  final ImmutableMap<String, Object> parameters) {
        try {
            final Configuration configuration = buildConfigurationForLocale(locale);
            final Template freemarkerTemplate = templateBuilder.build(configuration);

            final StringWriter outputWriter = new StringWriter();
            // The parameter map is the data model; output is buffered in memory and returned
            // whole.
            freemarkerTemplate.process(parameters, outputWriter);
            return outputWriter.toString();
        } catch (final IOException | TemplateException e) {
            throw new UnableToRenderTemplateException(e);
        }
    }

    private Configuration buildConfigurationForLocale(final Locale locale) {
        // At most one Configuration exists per locale, even with concurrent callers: two
        // Locale.FRANCE renders share one, a Locale.US render adds a second.
        return this.configurationByLocale.computeIfAbsent(locale, this::createConfiguration);
    }

    private Configuration createConfiguration(final Locale locale) {
        final Configuration configuration = new Configuration(Configuration.VERSION_2_3_28);
        configuration.setLocale(locale);
        return configuration;
    }

    @FunctionalInterface
    private interface TemplateBuilder {
        Template build(Configuration configuration) throws IOException;
    }
}
