package com.branoza.BranoZaOneAndroid.http.response;

/**
 * Base of the replies that Gson parses into objects. It holds no field of its own.
 */
public class RootResponse {
}
