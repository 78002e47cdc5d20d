/*
 * Uploads a profile picture as a multipart JPEG to the tracker server and hands the raw reply text
 * to onSuccess, or calls onFailure when the call fails, the status is an error or the body is
 * missing.
 */
package com.branoza.BranoZaOneAndroid.http.httpHelper;

import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileHttp {

    public interface HttpCall {
        void onSuccess(String result);

        void onFailure();
    }

    /**
     * Uploads the picture as "<uuid>.jpg", the name it is later loaded back by.
     */
    public static void sendProfileImage(String filePath, final HttpCall callback) {
        MultipartBody.Part file = MultipartBody.Part.createFormData("file",
                UserPreferences.getInstance().getUuid() + ".jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), new File(filePath)));
        String url = HttpHelper.trackerUrl();
        HttpHelper.api(url).submitImageProfile(url + "upload_picture.php", file)
                .enqueue(HttpHelper.callback(body -> body, callback::onSuccess, callback::onFailure));
    }
}
