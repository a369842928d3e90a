/*
 * Posts a form to the shop site as soon as it is constructed and reports progress to the given
 * Handler. The site address comes from the "site" preference, falling back to a built-in default.
 * content starts as the reply stored earlier under key, or "" if there is none, and 0 is sent at
 * once. A successful reply, decoded as UTF-8, replaces content and is stored under key before 1 is
 * sent. A failure sends -1 and leaves content as the stored value.
 */
package koren.info.turnik;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

public class Fond_de_lair {
    public String content;

    public Fond_de_lair(Activity activity, final Handler handler, RequestParams params, final String key) {
        final SharedPreferences Actset = activity.getSharedPreferences("Act", 8);
        content = Actset.getString(key, "");
        handler.sendEmptyMessage(0);
        new AsyncHttpClient().post(Actset.getString("site", "http://www.shop.example/"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                content = new String(responseBody, StandardCharsets.UTF_8);
                // apply() writes in the background; content is set before the message, so the
                // handler reads the new reply.
                Actset.edit().putString(key, content).apply();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(-1);
            }
        });
    }
}
