package gr.sysatix.airtime.net.interceptors;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import gr.sysatix.airtime.net.v2.APIException;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns a non-2xx reply of the v2 API into an APIException carrying the server's message (the
 * "message" of a JSON error body, else the body text, else the HTTP status line), so it reaches
 * onFailure.
 */
public class ApiErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            return response;
        }
        String body = response.body() != null ? response.body().string() : "";
        response.close();
        String message = body.isEmpty() ? response.code() + " " + response.message() : body;
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject() && json.getAsJsonObject().has("message")) {
                message = json.getAsJsonObject().get("message").getAsString();
            }
        } catch (RuntimeException e) {
            // Not JSON: the body text itself is the message.
        }
        throw new APIException(message);
    }
}
