/*
 * Adds an HTTP Basic Authorization header to each request passing through an OkHttp client, using
 * the login and password fixed at construction.
 */
package app.gustave.common.retrofit.interceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jspecify.annotations.NonNull;

public class BasicAuthorizationInterceptor implements Interceptor {

	private final String login;
	private final String password;

	public BasicAuthorizationInterceptor(final String login, final String password) {
		this.login = login;
		this.password = password;
	}

	@NonNull
	@Override
	public Response intercept(final Chain chain) throws IOException {
		// The header is rebuilt on every call from the stored credentials, encoded as UTF-8 so
		// non-ASCII characters are kept.
		final String authorizationHeader = Credentials.basic(this.login, this.password, StandardCharsets.UTF_8);
		// header() replaces any Authorization value already on the request rather than adding a
		// second one.
		final Request request = chain.request().newBuilder()
				.header("Authorization", authorizationHeader)
				.build();
		return chain.proceed(request);
	}
}
