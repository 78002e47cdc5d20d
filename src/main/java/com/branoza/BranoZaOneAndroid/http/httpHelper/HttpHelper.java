package com.branoza.BranoZaOneAndroid.http.httpHelper;

import android.content.Context;

import com.branoza.BranoZaOneAndroid.http.response.UserResponse;
import com.branoza.BranoZaOneAndroid.http.rest.ApiInterface;
import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers the user with the server, and holds what the other helpers share: the server URLs,
 * the one Retrofit client and the reply handling. Retrofit delivers every callback on the main
 * thread.
 */
public class HttpHelper {

    public interface HttpCall {
        void onResponse();

        void onFailure();
    }

    /**
     * Values the server asks for that the app does not hold; fill them in for a real server.
     */
    static final String SOURCE = "android";
    static final String VENDOR_ID = "YOUR_VENDOR_ID";
    static final String API_KEY = "YOUR_API_KEY";
    static final String API_USERNAME = "YOUR_API_USERNAME";
    static final String API_PASSCODE = "YOUR_API_PASSCODE";
    static final String FETCH_TYPE = "all";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Retrofit retrofit;

    /**
     * The system property "branoza.server" (e.g. "http://127.0.0.1:8089/"), when set, stands for
     * every server the app names, with localPath added; otherwise url stands.
     */
    private static String server(String url, String localPath) {
        String server = System.getProperty("branoza.server");
        return server == null ? url : server + localPath;
    }

    public static String baseUrl() {
        return server(Constants.BASE_URL, "");
    }

    public static String trackerUrl() {
        return server(Constants.BASE_URL_TRACKER, "");
    }

    public static String picturesUrl() {
        return server(Constants.BASE_URL_AWS_S3, "pictures/");
    }

    /**
     * Built once and again only when asked for another base URL, which must end in "/".
     */
    static synchronized ApiInterface api(String baseUrl) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .addConverterFactory(GsonConverterFactory.create(Constants.GSON))
                    .build();
        }
        return retrofit.create(ApiInterface.class);
    }

    interface Parser<T> {
        T parse(String body) throws Exception;
    }

    interface Receiver<T> {
        void receive(T value);
    }

    /**
     * Hands the parsed body of a successful reply to receiver. No answer, an HTTP error status, or
     * a body that does not parse (or parses to null) runs failure instead.
     */
    static <T> Callback<ResponseBody> callback(final Parser<T> parser, final Receiver<T> receiver,
                                               final Runnable failure) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                T value;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    value = parser.parse(body.string());
                } catch (Exception e) {
                    value = null;
                }
                if (value == null) {
                    failure.run();
                } else {
                    receiver.receive(value);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.run();
            }
        };
    }

    static <T> Parser<List<T>> listOf(final Class<T> type) {
        return body -> Constants.GSON.fromJson(body,
                TypeToken.getParameterized(List.class, type).getType());
    }

    /**
     * userType has no slot in the request; the server learns only the fields below. A reply with
     * success 1 calls onResponse, anything else onFailure.
     */
    public static void registerUser(Context context, String userType, String firstName,
                                    String lastName, String uuid, String email, String token,
                                    String methodType, final HttpCall callback) {
        api(baseUrl()).registerUser(SOURCE, VENDOR_ID, API_KEY, API_USERNAME, API_PASSCODE,
                firstName, lastName, uuid, email, token, methodType)
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        if (response.body() != null && response.body().isSuccess == 1) {
                            callback.onResponse();
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }
}
