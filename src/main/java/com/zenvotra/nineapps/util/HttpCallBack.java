/*
 * Result callbacks for HttpRquest: the outer shape gets parsed AppApiResp objects, and the nested
 * CallbackJson gets the raw JSON body.
 */
package com.zenvotra.nineapps.util;

import java.io.IOException;

import org.json.JSONObject;

public interface HttpCallBack {
    void success(HttpRquest.AppApiResp resp);

    void error(IOException e);

    interface CallbackJson{
        void success(JSONObject data);

        void error(IOException e);
    }

}
