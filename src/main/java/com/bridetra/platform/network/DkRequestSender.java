package com.bridetra.platform.network;

import java.io.File;

/**
 * Sends requests to the DK server. The type names the request (600 session, 110 announcements,
 * 104 statistics, 43 logos, 44 ad, 601 exit ads, 105 upload) and selects the reply class handed to
 * the callback.
 */
public interface DkRequestSender {

    public void request(String url, int type, String params, DkRequestCallback callback);

    /**
     * The same as request.
     */
    public void sendRequest(String url, int type, String params, DkRequestCallback callback);

    /**
     * Uploads file as the multipart field fieldName, together with the fields of the JSON object
     * json.
     */
    public void uploadFile(String url, int type, String json, String fieldName, File file,
            DkRequestCallback callback);
}
