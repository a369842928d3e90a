/*
 * Lists saved items read from the "User_Marcer_favorite" preference string, one entry per line in
 * the form "<id>title", and opens MainActivity for the tapped one. Lines not starting with "<" are
 * skipped. The ids and titles lists are filled in step, so a list position indexes both.
 */
package koren.info.turnik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends Activity {
    List<String> ids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        List<String> titles = new ArrayList<String>();
        // With no saved entries the string is "" and splits to one empty line, which is skipped,
        // leaving an empty list.
        for (String line : getSharedPreferences("Act", 8).getString("User_Marcer_favorite", "").split("\n")) {
            if (line.startsWith("<")) {
                // For "<10>Турник настенный" the id is "10" (between "<" and the first ">") and
                // the title is "Турник настенный".
                ids.add(line.substring(1, line.indexOf(">")));
                titles.add(line.substring(line.indexOf(">") + 1));
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FavoritesActivity.this, MainActivity.class);
                // MainActivity gets the id as "show_id", the same extra the tests use to open an
                // item directly.
                intent.putExtra("show_id", ids.get(position));
                startActivity(intent);
            }
        });
    }
}
