/*
 * Drives the app's activities under Robolectric against a local Site HTTP server. Host.site starts
 * the server before each test and writes its address into the "site" preference, and the server is
 * stopped afterwards. Helpers start activities, call the WebView's JSInterface object as page
 * script would, click side-menu entries and read the save button's drawable. Host.page and
 * Host.await run the main looper until loading ends or a condition holds, failing after about 10
 * s. The tests cover the listing, item pages, back and exit, favourites, sharing, the about page,
 * failed requests and orders.
 */
package koren.info.turnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The toast ByActivity shows on message -1; the failure test expects MainActivity to show the
     * same text.
     */
    static final String ERROR = "Помилка \n Можливо нема інтернету?";
    /**
     * A new server per test, so the order count starts at zero in each test.
     */
    Site site;

    @Before
    public void setUp() throws Exception {
        site = Host.site();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // first request is already sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * open(null, null) puts an extra with a null key, which the app treats as having no extras and
     * shows the listing.
     */
    static MainActivity open(String extra, String value) {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value));
    }

    static MainActivity.JavaScriptInterface js(MainActivity activity) {
        // Returns the object MainActivity registered under "JSInterface", the name the page HTML
        // calls through window.JSInterface.
        return (MainActivity.JavaScriptInterface) shadowOf(activity.mWebView).getJavascriptInterface("JSInterface");
    }

    /**
     * Clicks entry index of the menu list (the first child of menu_container) and returns the
     * intent this started, or null if none. The tests use 2 for the catalogue, 3 for saved items
     * and 4 for about.
     */
    static Intent menuItem(MainActivity activity, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu_container)).getChildAt(0)).getChildAt(index).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static View content(Activity activity) {
        // The first child of the content frame is the view the activity passed to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static int star(MainActivity activity) {
        // Reads which drawable the save button's background came from: R.drawable.star when not
        // saved and star2 when saved.
        return shadowOf(activity.buttonSave.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startListsExercises() throws Exception {
        MainActivity activity = open(null, null);
        String page = Host.page(activity);
        assertTrue(page, page.startsWith("<div onclick=\"window.JSInterface.Open_ID(&quot;1&quot;);\"><h2>Подтягивания прямым хватом</h2><p><img"));
        assertTrue(page, page.endsWith("<h2>Вис на перекладине</h2><p>Для хвата и осанки.</p></div><hr>"));
        assertEquals(View.INVISIBLE, activity.buttonSave.getVisibility());
        assertEquals(View.INVISIBLE, activity.buttonShare.getVisibility());
    }

    @Test
    public void openItemThenBackThenLeave() throws Exception {
        MainActivity activity = open(null, null);
        Host.page(activity);
        js(activity).Open_ID("1");
        String page = Host.page(activity);
        assertTrue(page, page.startsWith("<h2>Подтягивания прямым хватом</h2><p><img"));
        // The item page carries a hidden span and, unlike goods, no "Купить" buy button.
        assertTrue(page, page.contains("<span style=\"display:none;\" s=") && !page.contains("Купить"));
        assertEquals(View.VISIBLE, activity.buttonSave.getVisibility());
        assertEquals(R.drawable.star, star(activity));
        // The first back returns to the listing and the second asks to quit; confirming finishes
        // the activity, which await waits for.
        activity.onBackPressed();
        assertTrue(Host.page(activity).contains("Open_ID(&quot;2&quot;)"));
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы действительно хотите выйти?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(activity::isFinishing);
    }

    @Test
    public void sideMenuOpensClosesAndGoesToCatalogue() throws Exception {
        MainActivity activity = open(null, null);
        View menu = activity.findViewById(R.id.menu_container);
        activity.findViewById(R.id.buttonFmenu).performClick();
        // Visibility changes are waited on through the looper, not checked at once.
        Host.await(() -> menu.getVisibility() == View.VISIBLE);
        menu.performClick();
        Host.await(() -> menu.getVisibility() == View.INVISIBLE);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Host.await(() -> menu.getVisibility() == View.VISIBLE);
        // Entry 2 finishes the current activity at once, and its intent opens a page with the wall
        // bar at 650.
        Intent intent = menuItem(activity, 2);
        assertTrue(activity.isFinishing());
        String page = Host.page(start(MainActivity.class, intent));
        assertTrue(page, page.contains("<h2>Турник настенный</h2><p style=\"color: #85ad74;font-size: small;\">650 грн</p>"));
    }

    @Test
    public void saveShowsInSavedListAndOpensFromIt() throws Exception {
        MainActivity activity = null;
        // Each id opens in a fresh MainActivity, and the last one is kept to reach the menu.
        for (String id : new String[] {"2", "10"}) {
            activity = open("show_id", id);
            Host.page(activity);
            activity.buttonSave.performClick();
            assertEquals(R.drawable.star2, star(activity));
        }
        Activity saved = start(FavoritesActivity.class, menuItem(activity, 3));
        ListView list = (ListView) content(saved);
        // Titles appear in the order the items were saved.
        assertEquals(Arrays.asList("Вис на перекладине", "Турник настенный"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        shadowOf(list).performItemClick(1);
        // The tapped entry's intent opens item 10, already saved, so the star shows star2;
        // clicking it again unsaves.
        activity = start(MainActivity.class, shadowOf(saved).getNextStartedActivity());
        assertTrue(Host.page(activity).startsWith("<h2>Турник настенный</h2>"));
        assertEquals(R.drawable.star2, star(activity));
        activity.buttonSave.performClick();
        assertEquals(R.drawable.star, star(activity));
        // A new FavoritesActivity rereads the preference, so the removal leaves one entry.
        list = (ListView) content(start(FavoritesActivity.class, null));
        assertEquals(1, list.getCount());
    }

    @Test
    public void shareSendsTitleAndLink() throws Exception {
        MainActivity activity = open("show_id", "1");
        Host.page(activity);
        activity.buttonShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(" Подтягивания прямым хватом http://www.shop.example/?p=1 ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutFromButtonAndMenuAndAsLocalPage() throws Exception {
        MainActivity activity = open(null, null);
        activity.findViewById(R.id.buttonSettings).performClick();
        // The settings button and menu entry 4 both start AboutActivity.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        WebView about = (WebView) content(start(AboutActivity.class, menuItem(activity, 4)));
        assertEquals("file:///android_asset/about.html", shadowOf(about).getLastLoadedUrl());
        String text = new String(activity.getAssets().open("about.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text.contains("Упражнения на турнике"));
        js(activity).openPage("about");
        // openPage("about") puts the same asset text into the main WebView as data.
        assertEquals(text, shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void failedRequestsShowErrorAndKeepStoredPage() throws Exception {
        MainActivity activity = open(null, null);
        String list = Host.page(activity);
        // The server answers 404 for an unknown id, so the listing stays and the error toast
        // shows.
        js(activity).Open_ID("999");
        assertEquals(list, Host.page(activity));
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        // With the server down, a new activity still shows the stored listing, hides the spinner
        // and shows the error.
        site.stop();
        // Clears the earlier toast so the next assertion sees only the new activity's error.
        ShadowToast.reset();
        activity = open(null, null);
        assertEquals(list, Host.page(activity));
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.loadround.getVisibility());
    }

    @Test
    public void optionsMenuHasSettings() {
        MainActivity activity = open(null, null);
        // The PopupMenu only supplies an empty Menu to pass in.
        Menu menu = new PopupMenu(activity, activity.mWebView).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    static String order(ByActivity by, String name, String phone) throws Exception {
        ((EditText) by.findViewById(R.id.byName)).setText(name);
        ((EditText) by.findViewById(R.id.byPhone)).setText(phone);
        // Reset so await waits for this click's toast: the validation toast appears at once, an
        // order toast only after the reply.
        ShadowToast.reset();
        by.findViewById(R.id.byOrder).performClick();
        Host.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static ByActivity buy() throws Exception {
        MainActivity activity = open("show_id", "10");
        // Checks the buy button's script before calling by() with the same arguments, as a tap
        // would.
        assertTrue(Host.page(activity).contains("JSInterface.by(&quot;Турник настенный&quot;,&quot;650&quot;);\" >Купить</button>"));
        js(activity).by("Турник настенный", "650");
        return start(ByActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buySendsOrders() throws Exception {
        ByActivity by = buy();
        assertEquals("Турник настенный\n650 грн", ((android.widget.TextView) by.findViewById(R.id.byTitle)).getText().toString());
        // Order numbers are the server's running order count, so consecutive orders give 1 and 2.
        assertEquals("Замовлення № 1", order(by, "Иван", "0501112233"));
        assertEquals("Замовлення № 2", order(by, "Петр", "0674445566"));
        assertEquals(2, site.orders.size());
        // A TreeMap sorts the decoded form's keys so the string compares in a fixed order.
        assertEquals("{JSON=JSON, JSorder=10, name=Петр, phone=0674445566, price=650}", new java.util.TreeMap<>(site.orders.get(1)).toString());
        String page = Host.page(open("show_id", "11"));
        // Quotes in the item title are escaped again inside the onclick script string.
        assertTrue(page, page.startsWith("<h2>Турник в дверной проем &quot;Стандарт&quot;</h2>")
                && page.contains("by(&quot;Турник в дверной проем \\&quot;Стандарт\\&quot;&quot;,&quot;420&quot;);\" >Купить"));
    }

    @Test
    public void buyRefusesEmptyPhone() throws Exception {
        // " " trims to empty, so the validation toast shows and the server gets no order.
        assertEquals("Введите имя и телефон", order(buy(), "Иван", " "));
        assertEquals(0, site.orders.size());
    }
}
