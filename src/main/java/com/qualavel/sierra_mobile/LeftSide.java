/*
 * Opens a side menu as a window narrower than the screen, pinned to the left edge with a slide
 * animation and a transparent background, over the screen behind it. It reuses MainMenu's setup
 * but sets its own layout and fills in the courier ID, name, photo and menu labels. It also hides
 * the international setting button when that access is off. Any touch that reaches the activity,
 * or a back press, closes it through keluar.
 */
package com.qualavel.sierra_mobile;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

public class LeftSide extends MainMenu{
	

	public static int screenwidth,screenheight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be read before super.onCreate, which reassigns the field.
		BadgeView menu_badge = badgePickupNotif;
		super.onCreate(savedInstanceState);
		// MainMenu.onCreate made a badge on a layout this window drops; the pickup badge stays the menu's.
		badgePickupNotif = menu_badge;
		setContentView(R.layout.activity_left_side);		
		
		// Must run before setLayout below, which reads screenwidth and screenheight.
		check_resolusi();
		act_menu=this;
		
		// Double arithmetic, so dividing and multiplying by 400 cancel out: a 1080 px wide screen
		// gives 0.8*1080/400*400 = 864.0, cast to 864.
		getWindow().setLayout((int) ((.8)*screenwidth/(400)*(400)),screenheight);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
	    wmlp.windowAnimations = R.style.MenuLeft;
	    getWindow().setAttributes(wmlp);
		getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// NOT_TOUCH_MODAL lets touches outside the window go to the window behind, while
		// WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE, which onTouchEvent turns
		// into closing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		
		((TextView) findViewById(R.id.lbid_kurir)).setText(user_id_login);
		
		((TextView) findViewById(R.id.lbakun_saya)).setText(LANG.judul_akun_saya);
		((Button) findViewById(R.id.btnPemberitahuan)).setText(LANG.judul_pemberitahuan);
		((Button) findViewById(R.id.btnBahasa)).setText(LANG.judul_pengaturan_bahasa);
		Button btnHubungiKami=((Button) findViewById(R.id.btnHubungiKami));
		
		((TextView) findViewById(R.id.lbnama)).setText(nama_kurir);
		ImageView user_photo = (ImageView)findViewById(R.id.user_photo);	
    	// An empty or blank foto_kurir keeps the layout's default image.
    	if(!foto_kurir.trim().equals("")){
    		user_photo.setImageBitmap(decodeBase64(foto_kurir));
    	}
		if(access_menu_setting_international==false){
			((Button) findViewById(R.id.btnSettingInternational)).setVisibility(View.GONE);
		}
			
			
	}

	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
	// Closes on every touch event that no view consumes, including touches outside the window.
	keluar();

	return false;
	}
	@Override
	public void onBackPressed(){
		keluar();
	}
	
	public void keluar (){
		finish();
		// Called right after finish so the menuleft animations replace the default exit
		// transition.
		overridePendingTransition(R.animator.menuleft_in, R.animator.menuleft_out);
	}
	

	@SuppressLint("NewApi")
	@Override
	public void check_resolusi() {
		int currentapiVersion = Build.VERSION.SDK_INT;
	    // getSize needs API 13; older devices use the deprecated getWidth and getHeight.
	    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2){
	    	Display display = getWindowManager().getDefaultDisplay();
	    	Point size = new Point();
	    	display.getSize(size);
	    	screenwidth=size.x;
	    	screenheight=size.y;
		}else{
	    	Display display = getWindowManager().getDefaultDisplay();
	    	screenwidth=display.getWidth();
	    	screenheight=display.getHeight();
	    }
	}

	
}
