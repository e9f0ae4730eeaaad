/*
 * OkHttp interceptor that sets an Authorization header with the fixed bearer token on each
 * request; header() replaces any Authorization value already present.
 */
package app.gustave.common.retrofit.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jspecify.annotations.NonNull;

public class BearerAuthorizationInterceptor implements Interceptor {

	private final String token;

	public BearerAuthorizationInterceptor(final String token) {
		this.token = token;
	}

	@NonNull
	@Override
	public Response intercept(final Chain chain) throws IOException {
		final Request request = chain.request().newBuilder()
				.header("Authorization", "Bearer " + this.token)
				.build();
		return chain.proceed(request);
	}
}
