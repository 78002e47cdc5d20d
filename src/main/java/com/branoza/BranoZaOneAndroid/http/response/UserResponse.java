/*
 * Server reply carrying a message and a success flag; Gson uses the empty constructor, so missing
 * keys stay "" and 0.
 */
package com.branoza.BranoZaOneAndroid.http.response;

import com.google.gson.annotations.SerializedName;

public class UserResponse extends RootResponse {

    @SerializedName("message")
    public String message;

    @SerializedName("success")
    public int isSuccess;

    public UserResponse(){
        message = "";
        isSuccess = 0;
    }

}
