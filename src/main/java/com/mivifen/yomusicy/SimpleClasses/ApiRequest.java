/*
 * Posts a JSON object to a URL with Volley and passes the parsed JSON reply to the caller's
 * listener, which may be null. A failure is only logged under the URL, so the listener is never
 * called and the caller gets no signal of it. Every call builds a fresh request queue from the
 * given context.
 */
package com.mivifen.yomusicy.SimpleClasses;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class ApiRequest {

    public static void Call_Api(Context context, String url, JSONObject jsonObject,
                                final Response.Listener<JSONObject> callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ApiRequest", url + ": " + error);
            }
        });
        Volley.newRequestQueue(context).add(request);
    }
}
