package com.branoza.BranoZaOneAndroid.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's text answer, e.g. {"results": "SUCCESS - PIN sent"}: a status word, " - " and a
 * description.
 */
public class Response {

    @SerializedName("results")
    private String results;

    public String getResults() {
        return results;
    }
}
