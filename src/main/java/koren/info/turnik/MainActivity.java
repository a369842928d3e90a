/*
 * Shows posts and product listings from a JSON feed in a WebView and keeps a back stack of the
 * requests that produced them. onCreate builds the first request from the intent extras and hands
 * it, with mHandler, to a Fond_de_lair. Messages with what 0 or 1 make the handler parse that
 * object's content, render it to HTML and load it, while -1 shows an error toast. Rendered pages
 * call back through the JSInterface bridge to open a post, open a bundled asset page or start a
 * purchase. pageAddressArray records each request so onBackPressed can replay the previous one,
 * and the favorites star reads and writes a single preferences string.
 */
package koren.info.turnik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
   WebView mWebView;
    ProgressBar loadround;
    Handler mHandler;
    Button buttonSave,buttonShare;
    /**
     * ID of the post last rendered, or "cat" after a list renders; the star, the share text and
     * the purchase screen all read it.
     */
    String ID_this_page;
    /**
     * Saved favorites as one string of entries shaped "<ID>title\n", loaded from preferences in
     * onCreate and rewritten by buttonSaveMarc.
     */
    String MarcerFavorite;
    String title_this_page;
        smenu Smenu;
        Fond_de_lair Fonddelair;
        Fond_de_lair Fonddelair2;
        /**
         * Navigation history, newest last. Feed requests carry a "JSON" key; asset pages pushed by
         * loadContent carry a single key naming the asset. onBackPressed pops from the end.
         */
        List<RequestParams> pageAddressArray = new ArrayList<RequestParams>();
        String show_types,show_id,show_prices;
    private SharedPreferences Actset;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Actset = getSharedPreferences("Act", 8);
        show_types = getIntent().getStringExtra("show_types");
        show_id  = getIntent().getStringExtra("show_id");
        MarcerFavorite = Actset.getString("User_Marcer_favorite", "");
        loadround= findViewById(R.id.loadround);
        buttonSave= findViewById(R.id.buttonSaveF);
        buttonShare= findViewById(R.id.buttonShare);
        LinearLayout llt = findViewById (R.id.menu_container);
        Smenu=new smenu(llt, getApplicationContext(),MainActivity.this);
        mWebView = findViewById(R.id.webView);
        JavaScriptInterface jsInterface = new JavaScriptInterface(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(jsInterface, "JSInterface");
 
        
        // Messages 0 and 1 both re-render from Fonddelair.content and differ only in the spinner
        // state set below. The star refresh at the end runs for every message, -1 included.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1||msg.what==0) {
     
                	
                	try {
                		// Two independent try blocks follow, one for single-post fields and one
                		// for the "posts" array. A missing key throws and skips only the rest of
                		// its own block, so a list response without post_title renders just the
                		// list, and a single post without "posts" keeps its ID and visible
                		// buttons.
                		JSONObject jo = new JSONObject(Fonddelair.content);

                		String renderhtml="";
                		try {
                			renderhtml=renderhtml+"<h2>"+TextUtils.htmlEncode(jo.get("post_title").toString())+"</h2>";
                            
                            // The price line and Buy button appear only when the price is
                            // non-empty. JSONObject.quote followed by htmlEncode keeps each value
                            // a valid JS string literal inside the onclick attribute. The price is
                            // also kept in show_prices for by().
                            if (jo.get("products_price").toString().length()>=1) {
                            	renderhtml=renderhtml+"<p style=\"color: #85ad74;font-size: small;\">"+TextUtils.htmlEncode(jo.get("products_price").toString())+" грн</p>";
                            	show_prices=jo.get("products_price").toString();
                            	renderhtml=renderhtml+"<p><button onclick=\"window.JSInterface.by("+TextUtils.htmlEncode(JSONObject.quote(jo.get("post_title").toString())) +","+TextUtils.htmlEncode(JSONObject.quote(jo.get("products_price").toString())) +");\" >Купить</button></p>";
                            }
                            
                            
        					if (jo.get("thumbnail_url").toString().length()>=1) {
        						renderhtml=renderhtml+"<p><img style=\"width:100%;\"src=\""+TextUtils.htmlEncode(jo.get("thumbnail_url").toString())+"\"/></p>";
        					}
        					// post_content is inserted without encoding so that its own markup
        					// renders.
        					renderhtml=renderhtml+"<p>"+jo.get("post_content").toString()+"</p>";
        					// hide embedded iframes
        					renderhtml=renderhtml.replace("iframe src","span style=\"display:none;\" s");
        					ID_this_page=jo.get("ID").toString();
        					title_this_page=jo.get("post_title").toString();
        					
        					 buttonSave.setVisibility(View.VISIBLE);
        					 buttonShare.setVisibility(View.VISIBLE);
        					
						} catch (JSONException e) {
							e.printStackTrace();
						}
                		try {
                			JSONArray rootArray = jo.getJSONArray("posts");
                			int rootArrayLength = rootArray.length();
                            for (int i = 0; i < rootArrayLength; i++) {
                            	// Each list entry is a clickable block that calls Open_ID with its
                            	// ID, which fetches that post and pushes it onto the history.
                            	renderhtml=renderhtml+"<div onclick=\"window.JSInterface.Open_ID("+TextUtils.htmlEncode(JSONObject.quote(rootArray.getJSONObject(i).getString("ID")))+");\">";
                            	renderhtml=renderhtml+"<h2>"+TextUtils.htmlEncode(rootArray.getJSONObject(i).getString("post_title"))+"</h2>";
                            	if (rootArray.getJSONObject(i).getString("products_price").length()>=1) { renderhtml=renderhtml+"<p style=\"color: #85ad74;font-size: small;\">"+ TextUtils.htmlEncode(rootArray.getJSONObject(i).getString("products_price")) + " грн</p>";}
                            	if (rootArray.getJSONObject(i).getString("thumbnail_url").length()>=1) { renderhtml=renderhtml+"<p><img style=\"width:100%;\" src=\""+ TextUtils.htmlEncode(rootArray.getJSONObject(i).getString("thumbnail_url")) + "\"/></p>";}
                            	renderhtml=renderhtml+"<p>"+ TextUtils.htmlEncode(rootArray.getJSONObject(i).getString("post_excerpt")) + "</p>";
                                renderhtml=renderhtml+"</div><hr>";
                            }
                            
                            // List mode uses the marker "cat" and hides save and share, because no
                            // single post is shown.
                            ID_this_page="cat";
        					title_this_page="cat";
        					buttonSave.setVisibility(View.INVISIBLE);
        					buttonShare.setVisibility(View.INVISIBLE);
                		} catch (JSONException e) {
    						e.printStackTrace();
    					}
                		
                		// The asset base URL lets relative links and images in the HTML resolve
                		// against the app's bundled assets.
                		mWebView.loadDataWithBaseURL("file:///android_asset/assets", renderhtml, "text/html", "UTF-8", null);
                		
            		    JavaScriptInterface jsInterface = new JavaScriptInterface(MainActivity.this);
            	        mWebView.getSettings().setJavaScriptEnabled(true);
            	        mWebView.addJavascriptInterface(jsInterface, "JSInterface");
            			
            		} catch (JSONException e) {
    						e.printStackTrace();
    					}
                }
                if(msg.what==-1) {
                    Toast.makeText(MainActivity.this, "Помилка \n Можливо нема інтернету?",Toast.LENGTH_SHORT).show();
                    loadround.setVisibility(View.INVISIBLE);
                }
                if(msg.what==1) {
                    loadround.setVisibility(View.INVISIBLE);
                }
                if(msg.what==0) {
                    loadround.setVisibility(View.VISIBLE);
                }
                
                
                
                // The angle brackets make the lookup exact, so ID 4 does not match the entry
                // "<42>...".
                if (MarcerFavorite.indexOf("<"+ID_this_page+">")!=-1) {buttonSave.setBackgroundResource(R.drawable.star2);}else{buttonSave.setBackgroundResource(R.drawable.star);};
               
                
            }
        };
        
        
    	  RequestParams params = new RequestParams();
          params.put("JSON", "JSON");
          // Example: show_types "products" sends JSgetpostListTupe=products; with no extras the
          // post list is requested; with only show_id set, that single post is requested.
          if(show_types==null){
        	if(show_id==null){
        		params.put("JSgetpostListTupe", "post");
        	}else{
        		params.put("JSgetpostID", show_id);
        	}
          }else{
          	params.put("JSgetpostListTupe", show_types);
          }
          Fonddelair=new Fond_de_lair(MainActivity.this,mHandler,params,params.toString());
          pageAddressArray.add(params);
        
	}
    /**
     * Starts a feed request for the given params and records it in the history.
     */
    public void Open_params(RequestParams params){
    	Fonddelair=new Fond_de_lair(MainActivity.this,mHandler,params,params.toString());
    	pageAddressArray.add(params);
    }
	/**
	 * Records the page as {pageAddress: ""} and loads assets/pageAddress.html. If the read fails,
	 * the exception message or stack trace is shown in the WebView instead.
	 */
	public void loadContent(String pageAddress) {
		RequestParams params = new RequestParams();
    	params.put(pageAddress, "");
    	pageAddressArray.add(params);
    	AssetManager mngr = getAssets();
		try {
			InputStream is = mngr.open(pageAddress + ".html");	 
			String text = ReadFile(is);
			
			mWebView.loadDataWithBaseURL("file:///android_asset/assets", text, "text/html", "UTF-8", null);
		} catch (IOException e) {
			mWebView.loadData(e.getMessage(), "text/html",null);
		} catch(Exception e) {
			mWebView.loadData(Log.getStackTraceString(e), "text/html",null);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean result = true;
	if((keyCode == KeyEvent.KEYCODE_MENU) && event.getAction() == KeyEvent.ACTION_UP) {
		Smenu.open();	
	} else  {
	result = super.onKeyUp(keyCode, event);
	}
	return result;
	}
	
	@Override
	public void onBackPressed() {
		// With two or more entries, drops the current one and replays the one before it. With one
		// entry or none, it asks whether to exit.
		if ( ! pageAddressArray.isEmpty() && pageAddressArray.size() !=1) {
			pageAddressArray.remove(pageAddressArray.size() - 1);
			RequestParams Param = pageAddressArray.get(pageAddressArray.size() - 1);
			// Drops any "Cash_hash" entry before the request is replayed.
			Param.remove("Cash_hash");
			if (Param.has("JSON")) {
			Fonddelair=new Fond_de_lair(MainActivity.this,mHandler,Param,Param.toString());
			} else {
				// An asset entry is popped as well, because loadContent pushes it again. Its
				// params print as "about=", so stripping "=" yields "about" and about.html is
				// loaded.
				pageAddressArray.remove(pageAddressArray.size() - 1);
				loadContent(Param.toString().replace("=", ""));
			}
		} else {
		new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.Выйти_из_приложения))
	    .setMessage(getString(R.string.Вы_действительно_хотите_выйти))
	    .setNegativeButton(android.R.string.no, null)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	 
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				MainActivity.this.finish();
	        }
	    }).create().show(); }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // The menu is rebuilt on every resume. smenu clears the container first, so panels do not
	    // stack, and the new menu starts closed.
	    LinearLayout llt = findViewById (R.id.menu_container);
        Smenu=new smenu(llt, getApplicationContext(),MainActivity.this);

	}
	@Override
	protected void onRestart() {
	    super.onRestart();

	}
	@Override
	protected void onDestroy() {
	         super.onDestroy();

	}
	@Override
	public void onStop() {
	    super.onStop();

	}
	@Override
	public void onPause() {
	    super.onPause();

	} 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
			}
		return super.onOptionsItemSelected(item);
	}
	
	public void buttonSettings(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	public void buttonFmenu(View v) {
		Smenu.open();
	}
	
	public void shovmenu(View v) {		
		Smenu.open();
	}
	
	public class JavaScriptInterface {
		  private Activity activity;
		  

		  public JavaScriptInterface(Activity activity){
		    this.activity=activity;
		  }

		  @JavascriptInterface
		  public void openPage(String pageAddress) {
		    
			  loadContent(pageAddress);
		  }
		  
		  @JavascriptInterface
		  public void by(String title,String price) {
			  Intent intent = new Intent();
			  intent.setClass(MainActivity.this, ByActivity.class);
			  intent.putExtra("ID_this_page",ID_this_page);
			  intent.putExtra("title_this_page",title_this_page);
			  intent.putExtra("finalprice2",show_prices);
			  startActivityForResult(intent, 0);
			  
		  }
		  @JavascriptInterface
		  public void Open_ID(String ID) {
			  RequestParams params = new RequestParams();
		      params.put("JSON", "JSON");
		      params.put("JSgetpostID", ID);
		      Fonddelair=new Fond_de_lair(MainActivity.this,mHandler,params,params.toString());
		      pageAddressArray.add(params);
		  }
	
  }

    /**
     * Copies the stream in 100000-byte chunks and decodes it with the platform default charset. On
     * IOException it returns whatever was read before the failure.
     */
    String ReadFile(InputStream is) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffer = new byte[100000];
        try {
            int count;
            while ((count = is.read(buffer)) != -1) {
                bo.write(buffer, 0, count);
            }
            bo.close();
            is.close();
        } catch (IOException e) {
        }
        return bo.toString();
	}
	
		
	public void buttonShare(View view) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The share text is the title followed by the shop link, with the post ID as the p
		// parameter, padded with spaces.
		String shareBody = " "+title_this_page+" http://www.shop.example/?p="+ID_this_page+" ";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	} 
	
	public void buttonSaveMarc(View view) {
		Button buttonSave= findViewById(R.id.buttonSaveF);
		// Toggles the current post: it adds the post's entry when it is absent and removes it
		// otherwise, then persists the string.
		if (MarcerFavorite.indexOf("<"+ID_this_page+">")==-1) {
		// Newlines are stripped so the entry stays on one line. The removal regex's ".*" cannot
		// cross a newline and stops at the entry's own terminator.
		String savedTitle=title_this_page.replace("\n", "");
        if (savedTitle.length()>50) {
        	savedTitle=savedTitle.substring(0,50);
        } else {
        	if (savedTitle.length()<1) {
        		savedTitle="id="+ID_this_page;
        	}
        }
		MarcerFavorite=MarcerFavorite+"<"+ID_this_page+">"+savedTitle+"\n";
		buttonSave.setBackgroundResource(R.drawable.star2);
		} else {
			// Example: for ID 42 this deletes "<42>Pull-up bar\n" and leaves the other entries
			// intact.
			MarcerFavorite=MarcerFavorite.replaceAll("\\<"+ID_this_page+">.*\\\n", "");
			buttonSave.setBackgroundResource(R.drawable.star);
		}
		
		// apply() writes in the background, and the in-memory MarcerFavorite is already updated
		// for the next star check.
		SharedPreferences.Editor editor = Actset.edit();
        editor.putString("User_Marcer_favorite", MarcerFavorite);
        editor.apply();
	} 
}
