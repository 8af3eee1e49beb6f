/*
 * Main menu screen where each of six layouts starts a feature on tap: ImageActivity with a source
 * option string, the saved-images list, a feedback email or a share of the app. A full-screen
 * interstitial ad is requested in onCreate. It is shown on back press only if it has finished
 * loading.
 */
package com.telvora.makemesaen;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telvora.makemesaen.utility.Utility;

public class OptionActivity extends Activity{
	Context context;
	LinearLayout cameraLayout,galleryLayout,facebookLayout,creationLayout,feedbackLayout,shareLayout;
	private InterstitialAd interstitial;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen2);
		
		// This is the same guard as in the other screens, so a missing getActionBar method or a
		// null action bar only skips the coloring.
		try{
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
			
		}catch (NoSuchMethodError e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		context=this;
		cameraLayout=(LinearLayout)findViewById(R.id.cameraLayout);
		galleryLayout=(LinearLayout)findViewById(R.id.galleryLayout);
		facebookLayout=(LinearLayout)findViewById(R.id.facebookLayout);
		creationLayout=(LinearLayout)findViewById(R.id.creationLayout);
		feedbackLayout=(LinearLayout)findViewById(R.id.feedbackLayout);
		shareLayout=(LinearLayout)findViewById(R.id.shareLayout);
		TextView copyrightTxt=(TextView)findViewById(R.id.copyrightTxt);
		
		copyrightTxt.setText(getString(R.string.copyright_text,Utility.getCurrentYear()));
		initControls();
// Create an ad.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first. The interstitial is shown afterwards
		// only if loading has completed, otherwise nothing appears.
		super.onBackPressed();
		displayInterstitial();
	}

	public void displayInterstitial(){
		if(interstitial.isLoaded()){
			interstitial.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initControls()
	{

		feedbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utility.sendEmail(context);


			}
		});
		facebookLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only option 3 needs a connection. Without one an error dialog is shown and
				// nothing launches.
				if(!Utility.checkConnection(context)){
					Utility.showDialog(context, "ERROR", "Check your internet connection");
				}else{
					Intent i=new Intent(context,ImageActivity.class);
					i.putExtra("option","3");
					startActivity(i);
				}

			}
		});
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike MyCreationActivity, these launches do not call finish, so this menu stays
				// on the back stack.
				Intent i=new Intent(context,ImageActivity.class);
				i.putExtra("option","1");
				startActivity(i);
				
			}
		});
		galleryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,ImageActivity.class);
				i.putExtra("option","2");
				startActivity(i);
				
			}
		});
		creationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,MyCreationActivity.class);
				startActivity(i);
				
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.shareApp(context);
				
			}
		});
	}
	


}
