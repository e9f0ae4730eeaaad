/*
 * Builds Retrofit proxies for an API interface, all converting bodies with the one ObjectMapper
 * given at construction. An optional configurer receives a fresh RetrofitBuilder and registers
 * OkHttp customizations on it. create then replays those customizations onto a new
 * OkHttpClient.Builder before building the client. RetrofitBuilder only collects configurers and
 * builds nothing itself.
 */
package app.gustave.common.retrofit;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitApiFactory {

	private final ObjectMapper objectMapper;

	public RetrofitApiFactory(final ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	/**
	 * Shortcut with no OkHttp customization: the identity configurer leaves the configurer list
	 * empty.
	 */
	public <T> T create(final Class<T> apiClass, final String baseUrl) {
		return create(apiClass, baseUrl, UnaryOperator.identity());
	}

	/**
	 * Each call builds its own HTTP client, so what a configurer adds stays with that API.
	 */
	public <T> T create(final Class<T> apiClass, final String baseUrl, final UnaryOperator<RetrofitBuilder> retrofitBuilderConfigurer) {
		// The builder returned by the configurer is the one whose list is read next, so the
		// configurer must run before the OkHttp builder is filled.
		final RetrofitBuilder retrofitBuilder = retrofitBuilderConfigurer.apply(new RetrofitBuilder());
		final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
		retrofitBuilder.okHttpClientConfigurers.forEach(configurer -> configurer.accept(okHttpClientBuilder));
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(okHttpClientBuilder.build())
				.addConverterFactory(JacksonConverterFactory.create(this.objectMapper))
				.build()
				.create(apiClass);
	}

	public static class RetrofitBuilder {

		private final List<Consumer<OkHttpClient.Builder>> okHttpClientConfigurers = new ArrayList<>();

		/**
		 * Configurers accumulate and run in the order they were added.
		 */
		public RetrofitBuilder configureOkHttpClient(final Consumer<OkHttpClient.Builder> okHttpClientConfigurer) {
			this.okHttpClientConfigurers.add(okHttpClientConfigurer);
			return this;
		}
	}
}
