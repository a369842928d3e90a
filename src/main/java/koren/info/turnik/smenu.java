/*
 * Builds a slide-in side menu inside a container owned by the host activity and drives its open
 * and close animations. The constructor clears the container, adds a translucent 350-pixel-wide
 * column with a header button and entries for posts, the product catalog, saved items, the about
 * screen and exit, then hides the container. open and close set MenuIsOpen and play an animation.
 * Visibility is switched from the animation listeners, so the panel appears as opening starts and
 * disappears only after closing ends. Taps that reach the container close an open menu.
 */
package koren.info.turnik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

  public class smenu extends Activity  {
	 Context context;
	 LinearLayout llt;
	 LinearLayout llt22;
	 /**
	  * Host activity, used to start the target screens and, for some entries, to finish itself.
	  */
	 Activity Act;

	 Animation animOpen = null;
	 Animation animClose = null;
	 /**
	  * Set by open and close and read only by outsideClick, so taps on a closed menu do nothing.
	  */
	 boolean MenuIsOpen = false;
	 String UserName,User_fb_id;
	 private SharedPreferences Actset;
	 String show_types,show_cat;
	 View.OnClickListener outsideClick,avatarclick,lists,katalog,favorites,about,newspaper,Maddmack,Msettings,mapic,Mexit;
   @SuppressLint("ResourceAsColor")
    public smenu(LinearLayout llt, final Context context,final Activity Act) {		   
	   Actset = context.getSharedPreferences("Act", 8);
	   show_types = Actset.getString("show_types", "");
	   show_cat = Actset.getString("show_cat", "");
		this.llt=llt;
		this.context=context;
		this.Act = Act;
		// The column has a fixed width of 350 px and fills the height. #cc000000 is black at about
		// 80% opacity (alpha cc = 204 of 255).
		LinearLayout.LayoutParams lMenuParams = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.FILL_PARENT);
		llt22 = new LinearLayout(context);
		llt22.setLayoutParams(lMenuParams);
		llt22.setOrientation(LinearLayout.VERTICAL);
		llt22.setBackgroundColor(Color.parseColor("#cc000000"));
		
		
		// Clearing first means each new construction, which MainActivity performs on every resume,
		// replaces the previous panel instead of adding a second one.
		llt.removeAllViews();
		llt.addView(llt22);
		
		
		outsideClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (MenuIsOpen) {
					close();
				}
            }
        };
        
        llt.setOnClickListener(outsideClick);
        avatarclick= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Act, AboutActivity.class);
				Act.startActivityForResult(intent, 0);
				close();
            }
        };
        
		
		
		
		Button avatar = new Button(context);
		avatar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100));
		avatar.setOnClickListener(avatarclick);
		// The header shows the user name only when it has at least two characters and is not the
		// literal "null"; otherwise it shows the app name.
		if (UserName!=null && UserName!="" &&  UserName!="null" && UserName.length()>=2)  {
			avatar.setText(" "+UserName);  
		} else {
			avatar.setText(" "+Act.getString(R.string.app_name)); 
		}
		Drawable imgavatare =  context.getResources().getDrawable(R.mipmap.ic_launcher);
		
		// setCompoundDrawables draws using the drawable's bounds, so each icon needs explicit
		// bounds, here 100×100.
		imgavatare.setBounds(0, 0, 100, 100);
    	avatar.setCompoundDrawables(imgavatare, null, null, null);
		avatar.setGravity(Gravity.LEFT);
		avatar.setPadding(0, 45, 0, 0);
		avatar.setBackgroundColor(Color.TRANSPARENT); 
		llt22.addView(avatar);

		LinearLayout.LayoutParams lButtonParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 70);
		
		// Opens a fresh MainActivity on the post list and finishes the current one, so repeated
		// menu use does not pile up screens on the back stack.
		lists = new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Act, MainActivity.class);
					intent.putExtra("show_types", "post");
					Act.startActivityForResult(intent, 0);
					Act.finish();
					close();
			}
		};
		
		Button btn0 = new Button(context);
		btn0.setLayoutParams(lButtonParams);
		btn0.setOnClickListener(lists);
		btn0.setText(" "+Act.getString(R.string.Упражнения));
		Drawable img2S = context.getResources().getDrawable(R.drawable.menu2w);
		img2S.setBounds(0, 0, 50, 50);
		btn0.setCompoundDrawables(img2S, null, null, null);
		btn0.setGravity(Gravity.LEFT);
		btn0.setPadding(10, 20, 10, 10);
		btn0.setBackgroundColor(Color.TRANSPARENT); 
		llt22.addView(btn0);	
			
		
		
		
		
		
		// The same as lists, but with show_types "products" for the catalog.
		katalog = new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Act, MainActivity.class);
					intent.putExtra("show_types", "products");
					Act.startActivityForResult(intent, 0);
					Act.finish();
					close();
			}
		};
		
		Button btnkatalog = new Button(context);
		btnkatalog.setLayoutParams(lButtonParams);
		btnkatalog.setOnClickListener(katalog);
		btnkatalog.setText(" "+Act.getString(R.string.Каталог_турников));
		Drawable imgkatalog = context.getResources().getDrawable(R.drawable.menu2w);
		imgkatalog.setBounds(0, 0, 50, 50);
		btnkatalog.setCompoundDrawables(imgkatalog, null, null, null);
		btnkatalog.setGravity(Gravity.LEFT);
		btnkatalog.setPadding(10, 20, 10, 10);
		btnkatalog.setBackgroundColor(Color.TRANSPARENT); 
		llt22.addView(btnkatalog);
				
		 // Favorites and about open on top of the host activity, which stays underneath for the
		 // back button.
		 favorites = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Act, FavoritesActivity.class);
					Act.startActivityForResult(intent, 0);
					close();
				}
			};
			Button btnS = new Button(context);
			btnS.setLayoutParams(lButtonParams);
			btnS.setOnClickListener(favorites);
			btnS.setText(" "+Act.getString(R.string.Збережене));
			Drawable img2S3 = context.getResources().getDrawable(R.drawable.star2w);
			img2S3.setBounds(0, 0, 50, 50);
			btnS.setCompoundDrawables(img2S3, null, null, null);
			btnS.setGravity(Gravity.LEFT);
			btnS.setPadding(10, 20, 10, 10);
			btnS.setBackgroundColor(Color.TRANSPARENT); 
			llt22.addView(btnS);
				
			
				about = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Act, AboutActivity.class);
						Act.startActivityForResult(intent, 0);
						close();
					}
				};
				Button btnabout = new Button(context);
				btnabout.setLayoutParams(lButtonParams);
				btnabout.setOnClickListener(about);
				btnabout.setText(" "+Act.getString(R.string.О_програме));
				Drawable img2Sbtnabout = context.getResources().getDrawable(R.drawable.info);
				img2Sbtnabout.setBounds(0, 0, 50, 50);
				btnabout.setCompoundDrawables(img2Sbtnabout, null, null, null);
				btnabout.setGravity(Gravity.LEFT);
				btnabout.setPadding(10, 20, 10, 10);
				btnabout.setBackgroundColor(Color.TRANSPARENT); 
				llt22.addView(btnabout);
				
				
				
				
				
				
			
		// Finishes the host directly, without the exit prompt that onBackPressed shows.
		Mexit = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Act.finish();
			}
		};
			Button btn3 = new Button(context);
			btn3.setLayoutParams(lButtonParams);
			btn3.setOnClickListener(Mexit);
			btn3.setText(" "+Act.getString(R.string.Вихід));
			Drawable img3 = context.getResources().getDrawable(R.drawable.closew);
			img3.setBounds(0, 0, 50, 50);
			btn3.setCompoundDrawables(img3, null, null, null);
			btn3.setGravity(Gravity.LEFT);
			btn3.setPadding(10, 20, 10, 10);
			btn3.setBackgroundColor(Color.TRANSPARENT); 
			llt22.addView(btn3);
		
		animOpen = AnimationUtils.loadAnimation(context, R.anim.menuopen);
		animClose = AnimationUtils.loadAnimation(context, R.anim.menuclose);
		// The menu starts hidden; open() makes it visible once its animation starts.
		llt.setVisibility(View.INVISIBLE);
	}
    /**
     * Returns a new bitmap of the same size and config in which every pixel is set to #cc000000.
     * It throws ClassCastException if d is not a BitmapDrawable.
     */
    private Drawable createPressedImage(Drawable d) {
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap bm = bd.getBitmap();
        int w = bm.getWidth();
        int h = bm.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, bm.getConfig());      
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                bm.getPixel(i, j);
                String hex = "#cc000000";
                int hexColor = Color.parseColor(hex);
                result.setPixel(i, j,hexColor);
            }
        }                      
        return new BitmapDrawable(result);
    }
	/**
	 * Hides the container in onAnimationEnd rather than immediately, so the close animation stays
	 * visible while it plays.
	 */
	public void close(){
		MenuIsOpen = false;
		llt.startAnimation(animClose);
		animClose.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {	
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {	
				llt.setVisibility(View.INVISIBLE);
			}
		});
	}
	/**
	 * Shows the container in onAnimationStart, so it appears in step with the opening animation.
	 */
	public void open(){
		MenuIsOpen = true;
		llt.startAnimation(animOpen);
		animOpen.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				llt.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {	
			}
		});
	}
}
