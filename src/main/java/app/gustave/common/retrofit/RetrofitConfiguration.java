/*
 * Registers the Retrofit helpers as Spring beans: a call executor and an API factory that parses
 * JSON with the injected ObjectMapper.
 */
package app.gustave.common.retrofit;

import app.gustave.common.json.AcceptUnknownFieldsJackson2;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RetrofitConfiguration {

	@Bean
	public CallExecutor callExecutor() {
		return new CallExecutor();
	}

	@Bean
	public RetrofitApiFactory retrofitApiFactory(@AcceptUnknownFieldsJackson2 final ObjectMapper objectMapper) {
		return new RetrofitApiFactory(objectMapper);
	}
}
