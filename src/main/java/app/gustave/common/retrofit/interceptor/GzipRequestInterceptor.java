/*
 * OkHttp interceptor that gzips request bodies as they are written and labels them with
 * Content-Encoding gzip. Requests with no body pass through unchanged, as do requests that already
 * declare a Content-Encoding, so nothing is compressed twice.
 */
package app.gustave.common.retrofit.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class GzipRequestInterceptor implements Interceptor {

	@NonNull
	@Override
	public Response intercept(final Chain chain) throws IOException {
		final Request originalRequest = chain.request();
		final RequestBody body = originalRequest.body();
		if (body == null || originalRequest.header("Content-Encoding") != null) {
			return chain.proceed(originalRequest);
		}
		final Request compressedRequest = originalRequest.newBuilder()
				.header("Content-Encoding", "gzip")
				.method(originalRequest.method(), gzip(body))
				.build();
		return chain.proceed(compressedRequest);
	}

	private RequestBody gzip(final RequestBody body) {
		return new RequestBody() {
			@Override
			public @Nullable MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() {
				// The compressed size is unknown until written, so -1 marks the length as unknown
				// instead of reusing the original one.
				return -1;
			}

			@Override
			public void writeTo(@NonNull final BufferedSink sink) throws IOException {
				// Closing the gzip sink writes the gzip trailer; without it the body would end
				// truncated.
				try (BufferedSink gzipSink = Okio.buffer(new GzipSink(sink))) {
					body.writeTo(gzipSink);
				}
			}
		};
	}
}
