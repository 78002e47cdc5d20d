package com.branoza.BranoZaOneAndroid.http.httpHelper;

/**
 * Registration from the connect-gym screen: the same registerUser and HttpCall as HttpHelper.
 */
public class HttpConnectGymHelper extends HttpHelper {
}
