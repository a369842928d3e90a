/*
 * Order form for one item: the item title and price come from the starting intent, and a click
 * checks the name and phone fields and posts them with the item id and price through Fond_de_lair.
 * Replies come back to mHandler on the main thread. Message 1 shows the order number, which is the
 * reply text Fond_de_lair kept in its content field, and message -1 shows a network error. The 0
 * sent when a request starts is ignored.
 */
package koren.info.turnik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

public class ByActivity extends Activity {
    Handler mHandler;
    Fond_de_lair Fonddelair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by);
        ((TextView) findViewById(R.id.byTitle)).setText(getIntent().getStringExtra("title_this_page") + "\n" + getIntent().getStringExtra("finalprice2") + " грн");
        // Built in onCreate, so it is bound to the main looper; messages sent from the request
        // callbacks are handled there one at a time.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Fonddelair is assigned in buttonOrder before control returns to the looper,
                    // so it is set by the time this queued message is handled.
                    Toast.makeText(ByActivity.this, "Замовлення № " + Fonddelair.content, Toast.LENGTH_LONG).show();
                }
                if (msg.what == -1) {
                    Toast.makeText(ByActivity.this, "Помилка \n Можливо нема інтернету?", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Runs when the order button is clicked; each click starts a new request and replaces
     * Fonddelair.
     */
    public void buttonOrder(View v) {
        String name = ((EditText) findViewById(R.id.byName)).getText().toString().trim();
        String phone = ((EditText) findViewById(R.id.byPhone)).getText().toString().trim();
        // Both fields are trimmed first, so a phone of " " counts as empty; no request is made and
        // no order is sent.
        if (name.length() < 1 || phone.length() < 1) {
            Toast.makeText(this, "Введите имя и телефон", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("JSON", "JSON");
        params.put("JSorder", getIntent().getStringExtra("ID_this_page"));
        params.put("name", name);
        params.put("phone", phone);
        params.put("price", getIntent().getStringExtra("finalprice2"));
        // The encoded form string is the preference key, so an identical order reuses and
        // overwrites the same stored reply.
        Fonddelair = new Fond_de_lair(this, mHandler, params, params.toString());
    }
}
