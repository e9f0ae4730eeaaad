/*
 * Customizes Spring MVC so that JSON bodies are converted with one injected JsonMapper and JSON is
 * the fallback response type.
 */
package app.gustave.connector.server.controller;

import app.gustave.common.json.RejectUnknownFields;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverters;
import org.springframework.http.converter.json.JacksonJsonHttpMessageConverter;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import tools.jackson.databind.json.JsonMapper;

@Configuration
public class WebConfiguration implements WebMvcConfigurer {
    private final JsonMapper jsonMapper;

    public WebConfiguration(@RejectUnknownFields JsonMapper jsonMapper) {
        this.jsonMapper = jsonMapper;
    }

    @Override
    public void configureMessageConverters(HttpMessageConverters.ServerBuilder builder) {
        // Request and response JSON is read and written with this mapper, so its settings apply to
        // the JSON bodies that MVC handles.
        builder.withJsonConverter(new JacksonJsonHttpMessageConverter(jsonMapper));
    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        // JSON is assumed when the request names no media type, for example a request without an
        // Accept header.
        configurer.defaultContentType(MediaType.APPLICATION_JSON);
    }
}
