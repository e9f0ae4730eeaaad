package app.gustave.common.retrofit;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jspecify.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Response;

public class CallExecutor {

	/**
	 * Runs the call synchronously and returns its body, null for a call without one. A status
	 * outside the 2xx range throws CallExecutionException carrying that status and the error body.
	 */
	public <T> @Nullable T execute(final Call<T> call) throws IOException, CallExecutionException {
		final Response<T> response = call.execute();
		if (!response.isSuccessful()) {
			// try-with-resources closes the error body once read, so it is released even though
			// the method ends by throwing.
			try (ResponseBody errorBody = response.errorBody()) {
				throw new CallExecutionException(response.code(), errorBody == null ? response.message() : errorBody.string());
			}
		}
		return response.body();
	}
}
