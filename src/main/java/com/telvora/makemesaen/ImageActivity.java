/*
 * Loads a base photo from the camera, the gallery or a Facebook album, lets the user lay a hat
 * overlay and a mustache overlay over it, then saves the composed picture as a JPEG and enables
 * sharing. The launching intent's "option" extra picks the first source. Camera and gallery
 * results go through a crop intent that writes to a temporary file, and handlePhoto is used
 * instead when no crop activity exists. Facebook login leads to an album dialog whose choice is
 * shown through FAImageLoader. Fields such as mImageBitmap, fbimage, picUri, layoutCapture and
 * mfile are shared across these steps, and SaveTask captures imageLayout on the UI thread before
 * saveImage writes it in the background.
 */
package com.telvora.makemesaen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telvora.makemesaen.customview.MultiDirectionSlidingDrawer;
import com.telvora.makemesaen.handler.OnFbImageHandler;
import com.telvora.makemesaen.utility.FAImageLoader;
import com.telvora.makemesaen.utility.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers platform calls such as View.setAlpha and getActionBar that need a
 * newer API level than the project's minimum.
 */
@SuppressLint("NewApi")
public class ImageActivity extends Activity
{
	/**
	 * Holds this activity once onCreate has run; listeners, dialogs and each new SaveTask's
	 * ProgressDialog depend on it being set.
	 */
	Context context;
	/**
	 * The eleven topi views are left-drawer thumbnails that each pick a hat drawable, and the m1
	 * to m18 and m_new1 to m_new10 views are right-drawer thumbnails that pick one of 28 mustache
	 * drawables.
	 */
	ImageView cameraImage, galleryImage, myCreationImage, topiOne, topiTwo, topiThree, topiFour, topiFive, topiSix,topiSeven,topiEight,topiNine,topiTen,topiEleven, m1Image, m2Image, m3Image,
			m4Image, m5Image, m6Image, m7Image, m8Image, m9Image, m10Image, m11Image, m12Image, m13Image, m14Image, m15Image, m16Image, m17Image, m18Image, shareImage, m_new1Image, m_new2Image, m_new3Image, m_new4Image, m_new5Image, m_new6Image, m_new7Image, m_new8Image, m_new9Image, m_new10Image, leftHandle,
			rightHandle,clearImage,facebookImage;
	/**
	 * Both overlays sit inside imageLayout above the base image, so a capture of that layout
	 * includes them; both start invisible.
	 */
	SingleFingerView topiImage, mustacheImage;
	Button previewBtn, editBtn;

	LinearLayout buttonLayout;
	RelativeLayout imageLayout;
	/**
	 * These values double as startActivityForResult request codes, and onActivityResult tells
	 * results apart by them, so they must stay distinct from each other and from CROP_PIC.
	 */
	int CAMERA = 1, GALLERY = 2;
	/**
	 * Set by handlePhoto from getRealPathFromURI; an empty value there makes it fall back to the
	 * URI's own path.
	 */
	String mCurrentPhotoPath = "";
	ImageView image;
	/**
	 * The current base photo, or null before one is loaded; each load path recycles the previous
	 * bitmap before replacing it.
	 */
	Bitmap mImageBitmap;
	MultiDirectionSlidingDrawer leftDrawer, rightDrawer;
	/**
	 * Records which hat thumbnail was tapped last, from 1 to 11; the code here only writes it.
	 */
	int topi = 0;

	/**
	 * saveImage sets fileName and mfile to the last written JPEG; mfile is what the share button
	 * hands to Utility.shareImage.
	 */
	String fileName = "";
File mfile;

	/**
	 * Permission request codes arrive in onRequestPermissionsResult, a different callback from
	 * activity results, so their values may overlap CAMERA, GALLERY or CROP_PIC.
	 */
	public static final int REQUEST_EXTERNAL_STORAGE = 3;
	public static final int REQUEST_CAMERA = 4;
	/**
	 * Used when the camera path finds storage permission missing, so that a grant reopens the
	 * camera instead of the gallery.
	 */
	public static final int REQUEST_URI_EXTERNAL = 6;
	/**
	 * The order matters because onRequestPermissionsResult checks only grantResults[0], which here
	 * is the read permission.
	 */
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static String[] PERMISSIONS_CAMERA = { Manifest.permission.CAMERA };
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_screen);
		// The Facebook SDK is initialised before the CallbackManager is created and before any
		// login can run.
		FacebookSdk.sdkInitialize(getApplicationContext());

		// getActionBar returns null when the theme has no action bar, and the NullPointerException
		// that follows lands in the generic catch, so colouring the bar is best-effort only.
		try{
			ActionBar mActionBar = getActionBar();
			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));

		}catch(NoSuchMethodError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		context = this;
		facebookImage =(ImageView)findViewById(R.id.facebookImage);
		clearImage = (ImageView) findViewById(R.id.clearImage);
		cameraImage = (ImageView) findViewById(R.id.cameraImage);
		galleryImage = (ImageView) findViewById(R.id.galleryImage);
		myCreationImage = (ImageView) findViewById(R.id.myCreationImage);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		topiOne = (ImageView) findViewById(R.id.topiOne);
		topiTwo = (ImageView) findViewById(R.id.topiTwo);
		topiThree = (ImageView) findViewById(R.id.topiThree);
		topiFour = (ImageView) findViewById(R.id.topiFour);
		topiFive = (ImageView) findViewById(R.id.topiFive);
		topiSix = (ImageView) findViewById(R.id.topiSix);
		topiSeven = (ImageView) findViewById(R.id.topiSeven);
		topiEight = (ImageView) findViewById(R.id.topiEight);
		topiNine = (ImageView) findViewById(R.id.topiNine);
		topiTen = (ImageView) findViewById(R.id.topiTen);
		topiEleven = (ImageView) findViewById(R.id.topiEleven);
		m1Image = (ImageView) findViewById(R.id.m1Image);
		m2Image = (ImageView) findViewById(R.id.m2Image);
		m3Image = (ImageView) findViewById(R.id.m3Image);
		m4Image = (ImageView) findViewById(R.id.m4Image);
		m5Image = (ImageView) findViewById(R.id.m5Image);
		m6Image = (ImageView) findViewById(R.id.m6Image);
		m7Image = (ImageView) findViewById(R.id.m7Image);
		m8Image = (ImageView) findViewById(R.id.m8Image);
		m9Image = (ImageView) findViewById(R.id.m9Image);
		m10Image = (ImageView) findViewById(R.id.m10Image);
		m11Image = (ImageView) findViewById(R.id.m11Image);
		m12Image = (ImageView) findViewById(R.id.m12Image);
		m13Image = (ImageView) findViewById(R.id.m13Image);
		m14Image = (ImageView) findViewById(R.id.m14Image);
		m15Image = (ImageView) findViewById(R.id.m15Image);
		m16Image = (ImageView) findViewById(R.id.m16Image);
		m17Image = (ImageView) findViewById(R.id.m17Image);
		m18Image = (ImageView) findViewById(R.id.m18Image);
		m_new1Image = (ImageView) findViewById(R.id.m_new1Image);
		m_new2Image = (ImageView) findViewById(R.id.m_new2Image);
		m_new3Image = (ImageView) findViewById(R.id.m_new3Image);
		m_new4Image = (ImageView) findViewById(R.id.m_new4Image);
		m_new5Image = (ImageView) findViewById(R.id.m_new5Image);
		m_new6Image = (ImageView) findViewById(R.id.m_new6Image);
		m_new7Image = (ImageView) findViewById(R.id.m_new7Image);
		m_new8Image = (ImageView) findViewById(R.id.m_new8Image);
		m_new9Image = (ImageView) findViewById(R.id.m_new9Image);
		m_new10Image = (ImageView) findViewById(R.id.m_new10Image);

		shareImage = (ImageView) findViewById(R.id.shareImage);
		// Sharing starts disabled, as the layout's alpha shows, until a save sets mfile.
		shareImage.setEnabled(false);
		previewBtn = (Button) findViewById(R.id.previewBtn);
		editBtn = (Button) findViewById(R.id.editBtn);

		image = (ImageView) findViewById(R.id.image);
		topiImage = (SingleFingerView) findViewById(R.id.topiImage);
		mustacheImage = (SingleFingerView) findViewById(R.id.mustacheImage);
		leftDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.leftDrawer);
		rightDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.rightDrawer);
		leftHandle = (ImageView) findViewById(R.id.leftHandle);
		rightHandle = (ImageView) findViewById(R.id.rightHandle);
		// Overlays stay hidden until a hat or mustache thumbnail is tapped.
		topiImage.setVisibility(View.INVISIBLE);
		mustacheImage.setVisibility(View.INVISIBLE);

		// The launching intent must carry a string extra "option": "1" starts the camera flow, "2"
		// the gallery flow and any other value the Facebook flow.
		String option = getIntent().getExtras().getString("option");
		facebookLoginButton =(LoginButton)findViewById(R.id.facebookLoginButton);
		facebookLoginButton.setReadPermissions(Arrays.asList(
				"public_profile",  "email", "user_birthday", "user_friends"));
		// The CallbackManager must exist before setFacebookListener registers with it and before
		// onActivityResult forwards results to it.
		callbackManager = CallbackManager.Factory.create();
		setFacebookListener();
		if (option.equals("1"))
		{
			verifyCameraPermissions();
		}
		else if (option.equals("2"))
		{
			verifyStoragePermissions();
		}
		else {
            // Clearing fbimage here means a Facebook-sourced picture counts as loaded only after
            // onFbImageHandler runs.
            fbimage = false;
			facebookLogin();
		}
		// The source flows started above finish asynchronously, so their results arrive after
		// these listeners are attached.
		initControls();
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The ad view is hidden when there is no connection, but loadAd has still been called
		// above.
		if (!Utility.checkConnection(context)) {
			mAdView.setVisibility(View.GONE);
		}

	}
	/**
	 * Both read and write storage must be granted; if either is missing, both are requested and
	 * onRequestPermissionsResult opens the gallery under REQUEST_EXTERNAL_STORAGE once the grant
	 * arrives.
	 */
	public void verifyStoragePermissions()
	{
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permission2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED)
		{
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
		else
		{
			openGallery(GALLERY);
		}
	}

	/**
	 * On a device with nothing granted the user can see two prompts: camera here, then storage
	 * inside openCamera, and the camera app starts only after both are allowed.
	 */
	public void verifyCameraPermissions()
	{
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, REQUEST_CAMERA);
		}
		else
		{
			openCamera(CAMERA);
		}
	}
    /**
     * Request code of the crop activity, handled by handleCrop in onActivityResult.
     */
    final int CROP_PIC = 3;
	/**
	 * Source image for the crop: openCamera sets it to a fresh MediaStore row the camera writes
	 * into, and the gallery branch sets it to the picked item's URI.
	 */
	private Uri picUri;
	LoginButton facebookLoginButton;
	CallbackManager callbackManager;
	/**
	 * Logging out first means the button click always begins a new login, and its outcome reaches
	 * the callback registered in setFacebookListener through callbackManager.
	 */
	private void facebookLogin()
	{
        LoginManager.getInstance().logOut();
		facebookLoginButton.performClick();

	}


	/**
	 * Passed to AlbumDialog; on a selection it sets fbimage and loads the path into the base image
	 * view while leaving mImageBitmap untouched, so fbimage is what lets saveImage proceed for
	 * Facebook pictures.
	 */
	OnFbImageHandler onFbImageHandler = new OnFbImageHandler() {
		@Override
		public void imageSelected(String path) {
			fbimage = true;
			FAImageLoader.sharedInstance(context).displayImage(path,image);

		}
	};
	/**
	 * After a successful login, the current user's albums are fetched through a Graph API GET on
	 * "/{userId}/albums" and each entry under "data" becomes an Album with its id and name; for
	 * example, a data array of two objects yields a dialog listing two albums.
	 */
	private void setFacebookListener(){
		facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				GraphRequest request = new GraphRequest(
						AccessToken.getCurrentAccessToken(),
						"/" + AccessToken.getCurrentAccessToken().getUserId() + "/albums",
						null,
						HttpMethod.GET,
						new GraphRequest.Callback() {
							public void onCompleted(GraphResponse response) {
								Log.d("TAG", "Facebook Albums: " + response.toString());
								JSONObject joMain = null;

								try {
									// A Graph error is only logged, so the user sees no dialog and
									// no message.
									if (response.getError() == null) {
										joMain = response.getJSONObject();
										// A response without a "data" key also ends silently
										// without a dialog.
										if (joMain.has("data")) {
											JSONArray jaData = joMain.optJSONArray("data");
											List<Album> albums = new ArrayList<Album>();
											for (int i = 0; i < jaData.length(); i++) {
												JSONObject joAlbum = jaData.getJSONObject(i);

												Album album = new Album();
												// optString yields an empty string when "id" or
												// "name" is absent, so such an album is still
												// listed.
												album.setId(joAlbum.optString("id"));
												album.setName(joAlbum.optString("name"));

												albums.add(album);
											}
											showAlbum(albums);
										}
									} else {
										Log.d("Test", response.getError().toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// The request runs asynchronously, and onCompleted above receives the response
				// later.
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				Toast.makeText(ImageActivity.this, "onCancel", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException e) {
				Toast.makeText(ImageActivity.this, "onError", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The dialog gets onFbImageHandler so that a picture chosen inside it comes back to this
	 * activity.
	 */
	private void showAlbum(List<Album> albums){
		AlbumDialog albumDialog = new AlbumDialog(context,albums,onFbImageHandler);
		albumDialog.setCancelable(true);
		albumDialog.show();
	}

	/**
	 * The ad view's lifecycle is forwarded in onPause, onDestroy and onResume; the null checks
	 * cover the time before onCreate assigns mAdView near its end.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();

		}
	}

	/**
	 * Attaches every click and drawer listener; each hat thumbnail repeats the same five steps,
	 * and each mustache thumbnail sets its drawable and then calls showMustache.
	 */
	private void initControls()
	{
		facebookImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Facebook source is offered only with a connection; otherwise an error dialog
				// is shown.
				if (!Utility.checkConnection(context))
				{
					Utility.showDialog(context, "ERROR", "Check your internet connection");
				}
				else
				{
					facebookLogin();


				}
			}
		});
		clearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding leaves each overlay's drawable in place, and tapping any thumbnail makes
				// that overlay visible again.
				topiImage.setVisibility(View.INVISIBLE);
				mustacheImage.setVisibility(View.INVISIBLE);

			}
		});
		myCreationImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(context, MyCreationActivity.class);
				startActivity(i);
				// Finishing here means going back from MyCreationActivity does not return to this
				// screen.
				finish();
			}
		});
		// Each drawer's handle arrow follows its state: the left drawer shows a left arrow while
		// open and a right arrow while closed, and the right drawer below does the reverse.
		leftDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened()
			{
				leftHandle.setImageResource(R.drawable.left_arrow);

			}
		});
		leftDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed()
			{
				leftHandle.setImageResource(R.drawable.right_arrow);
			}
		});

		rightDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened()
			{
				rightHandle.setImageResource(R.drawable.right_arrow);

			}
		});
		rightDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed()
			{
				rightHandle.setImageResource(R.drawable.left_arrow);
			}
		});

		// A new camera photo starts over: preview and edit are disabled until enableControls runs
		// on the next overlay pick, share is greyed out, and both overlays are hidden.
		cameraImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCameraPermissions();
				disableControl();
				shareImage.setAlpha(0.4f);
				shareImage.setEnabled(false);
				topiImage.setVisibility(View.INVISIBLE);
				topiImage.hidePushImage();
				mustacheImage.setVisibility(View.INVISIBLE);
				mustacheImage.hidePushImage();
			}
		});
		// Unlike the camera button, disableControl is not called here, so preview and edit keep
		// their current enabled state.
		galleryImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyStoragePermissions();
				shareImage.setAlpha(0.4f);
				shareImage.setEnabled(false);
				topiImage.setVisibility(View.INVISIBLE);
				topiImage.hidePushImage();
				mustacheImage.setVisibility(View.INVISIBLE);
				mustacheImage.hidePushImage();
			}
		});

		// Shows both overlays' push images again and resets the label, so the next tap of
		// previewBtn previews instead of saving.
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topiImage.showPushImage();
				mustacheImage.showPushImage();
				previewBtn.setText("Preview");
			}
		});
		// The button's label is its state: "Preview" hides the overlays' push images and switches
		// to "Save", and "Save" starts a SaveTask; for example, picking a hat sets "Preview", one
		// tap shows "Save", and a second tap writes the file.
		previewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (previewBtn.getText().toString().equals("Save"))
				{
					new SaveTask().execute();
				}
				else
				{
					previewBtn.setText("Save");
					topiImage.hidePushImage();
					mustacheImage.hidePushImage();

				}
			}
		});
		// To add a hat, copy one of these listeners with the next topi number and drawable;
		// closing the drawer first keeps it from covering the placed overlay.
		topiOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 1;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topione);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 2;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_two);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 3;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_three);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 4;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_four);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 5;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_five);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiSix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 6;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_six);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiSeven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 7;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_seven);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiEight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 8;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_eight);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiNine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 9;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_nine);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiTen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 10;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_ten);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		topiEleven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topi = 11;
				leftDrawer.animateClose();
				topiImage.setPushImage(R.drawable.topi_eleven);
				topiImage.setVisibility(View.VISIBLE);
				topiImage.showPushImage();
				previewBtn.setText("Preview");
				enableControls();

			}
		});
		// Mustache thumbnails only choose the drawable; showMustache does the shared close, show
		// and enable steps.
		m1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mustacheImage.setPushImage(R.drawable.m1);
				showMustache();
			}
		});
		m2Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m2);
				showMustache();
			}
		});
		m3Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m3);
				showMustache();
			}
		});
		m4Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m4);
				showMustache();
			}
		});

		m5Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m5);
				showMustache();
			}
		});

		m6Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m6);
				showMustache();
			}
		});

		m7Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m7);
				showMustache();
			}
		});

		m8Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m8);
				showMustache();
			}
		});

		m9Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m9);
				showMustache();
			}
		});

		m10Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m10);
				showMustache();
			}
		});
		m11Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m11);
				showMustache();
			}
		});
		m12Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m12);
				showMustache();
			}
		});
		m13Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m13);
				showMustache();
			}
		});
		m14Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m14);
				showMustache();
			}
		});
		m15Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m15);
				showMustache();
			}
		});
		m16Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m16);
				showMustache();
			}
		});
		m17Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m17);
				showMustache();
			}
		});
		m18Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m18);
				showMustache();
			}
		});
		// The m_new thumbnails follow the same pattern with their own drawables.
		m_new1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_1);
				showMustache();
			}
		});
		m_new2Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_2);
				showMustache();
			}
		});
		m_new3Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_3);
				showMustache();
			}
		});
		m_new4Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_4);
				showMustache();
			}
		});
		m_new5Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_5);
				showMustache();
			}
		});
		m_new6Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_6);
				showMustache();
			}
		});
		m_new7Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_7);
				showMustache();
			}
		});
		m_new8Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_8);
				showMustache();
			}
		});
		m_new9Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_9);
				showMustache();
			}
		});
		m_new10Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mustacheImage.setPushImage(R.drawable.m_new_10);
				showMustache();
			}
		});
		// Only reachable after a SaveTask reports success, since share is disabled at start and
		// again whenever a new camera or gallery photo is requested.
		shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Utility.shareImage(context, mfile);
				
			}
		});

	}
	/**
	 * Only onCreate's Facebook branch clears this flag, so once a Facebook picture has been shown
	 * it stays true.
	 */
	boolean fbimage = false;
	/**
	 * Written on the UI thread in SaveTask.onPreExecute and read by saveImage on the background
	 * thread.
	 */
	Bitmap layoutCapture;
	/**
	 * Mirrors the tail of a hat listener for the mustache overlay, with the right drawer instead
	 * of the left.
	 */
	private void showMustache()
	{
		rightDrawer.animateClose();
		mustacheImage.setVisibility(View.VISIBLE);
		mustacheImage.showPushImage();
		previewBtn.setText("Preview");
		enableControls();

	}

	/**
	 * Runs on SaveTask's background thread and returns the save folder's path on success, or ""
	 * when no base picture is loaded, the capture is null or any step throws.
	 */
	private String saveImage()
	{
		String rootPath = "";
		Bitmap resultbitmap = null;
		try {
			if (mImageBitmap != null || fbimage)
			{
				// The capture is the whole imageLayout, so the base photo and both
				// SingleFingerView overlays go into one bitmap. SaveTask takes it on the UI thread
				// before the save and destroys this cache after it.
				resultbitmap = layoutCapture;


				if (resultbitmap != null) {
					String root = Environment.getExternalStorageDirectory().toString();
					File myDir = new File(root + "/" + Utility.folderName);
					myDir.mkdirs();
					Random generator = new Random();
					// nextInt(10000) gives 0 to 9999, so a draw of 42 produces "Image-42.jpg" in
					// the app folder on external storage.
					int myRandomNumber = generator.nextInt(10000);
					String fname = "Image-" + myRandomNumber + ".jpg";
					File file = new File(myDir, fname);
					// A file already holding the drawn name is deleted and replaced by the new
					// picture.
					if (file.exists()) {
						file.delete();
					}
					mfile = file;
					FileOutputStream out = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(out);
					// JPEG at quality 100, written through a buffer that is flushed and closed
					// before the path is returned.
					resultbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					out.flush();
					out.close();
					fileName = fname;
					// rootPath is assigned last, so an exception anywhere above leaves "" and
					// SaveTask reports that nothing was saved.
					rootPath = myDir.getPath();
				}


			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rootPath;
	}

	/**
	 * Restores full opacity to the button row and enables both buttons; each thumbnail tap calls
	 * this.
	 */
	@SuppressLint("NewApi")
	private void enableControls()
	{
		buttonLayout.setAlpha(1.0f);
		previewBtn.setEnabled(true);
		editBtn.setEnabled(true);
	}

	/**
	 * Greys the button row to 0.4 alpha and disables both buttons until an overlay is chosen.
	 */
	private void disableControl()
	{
		buttonLayout.setAlpha(0.4f);
		previewBtn.setEnabled(false);
		editBtn.setEnabled(false);
	}

	/**
	 * The photo is written through MediaStore, so storage permission is checked first; when it is
	 * missing the grant returns as REQUEST_URI_EXTERNAL and comes back here.
	 */
	public void openCamera(int requestCode)
	{
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permission2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED)
		{
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_URI_EXTERNAL);
		}
		else
		{

			// An empty image row is inserted and its URI passed as EXTRA_OUTPUT, so the camera
			// writes the full-size photo there and the CAMERA result can crop from picUri without
			// relying on the returned intent.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "New Picture");
			values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
			picUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
			startActivityForResult(intent, CAMERA);
		}
	}

	/**
	 * Opens any app that handles ACTION_PICK for images; its result returns under GALLERY.
	 */
	public void openGallery(int requestCode)
	{

		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the Facebook callbackManager first, so login results reach
		// setFacebookListener's callback before the request codes below are checked.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA)
		{
			if (resultCode == RESULT_OK)
			{
				// A cancelled camera shot is ignored, and the MediaStore row from openCamera is
				// kept.
				performCrop(data);
			}
		}
		else if (requestCode == GALLERY)
		{
			// A picked item with a URI is cropped from picUri.
			if ((resultCode == RESULT_OK) && (data != null) && (data.getData() != null))
			{

				picUri = data.getData();
				performCrop(data);

			}
			else if ((resultCode == RESULT_OK) && (data != null))
			{
				picUri = data.getData();
				if (picUri != null)
				{
					performCrop(data);
				}
				else
				{
					// With no URI, the picker's "data" extra bitmap is used directly and the crop
					// step is skipped.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					if (bitmap != null)
					{
						// The previous base bitmap is recycled before being replaced, so it must
						// not be drawn afterwards.
						if (mImageBitmap != null && !mImageBitmap.isRecycled())
						{
							mImageBitmap.recycle();
							mImageBitmap = null;
						}
						mImageBitmap = bitmap;
						image.setImageBitmap(bitmap);
					}
				}
			}
		}
		else if (requestCode == CROP_PIC)
		{
			// handleCrop reads the cropped picture from the temporary file, not from the returned
			// intent.
			handleCrop(data);
		}

	}
	/**
	 * Asks a crop activity for a square crop (aspect 4:4) scaled to 800 by 800 from picUri,
	 * written to temporary_holder.jpg at the external storage root; when no activity handles the
	 * action, handlePhoto loads the picture uncropped.
	 */
	private void performCrop(Intent data) {
		// take care of exceptions
		try {
			// call the standard crop action intent (the user device may not
			// support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 4);
			cropIntent.putExtra("aspectY", 4);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 800);
			cropIntent.putExtra("outputY", 800);

			// The temporary file is deleted and recreated empty so the crop output replaces any
			// earlier run's result.
			File f = new File(android.os.Environment.getExternalStorageDirectory(), "/temporary_holder.jpg");
			try {
				if (f.exists())
					f.delete();
				f.createNewFile();
			} catch (IOException e2) {
				Log.e("io", e2.getMessage());
			}
			Uri mImageCaptureUri = Uri.fromFile(f);
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			// retrieve data on return
			startActivityForResult(cropIntent, CROP_PIC);
		} catch (ActivityNotFoundException anfe) {
			handlePhoto(data);
		}
	}

	/**
	 * Decodes the temporary crop file; a null result, such as a missing or empty file after a
	 * cancelled crop, leaves the current base picture as it is.
	 */
	private void handleCrop(Intent data) {
		String filePath = Environment.getExternalStorageDirectory() + "/temporary_holder.jpg";
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null) {
			if (mImageBitmap != null && !mImageBitmap.isRecycled()) {
				mImageBitmap.recycle();
				mImageBitmap = null;
			}
			mImageBitmap = bitmap;
			image.setImageBitmap(bitmap);
		}
	}

	/**
	 * Turns the intent's URI into a file path, decodes it with Utility.decodeFile at 1024, applies
	 * the EXIF rotation and sets the result as the base picture; with no URI in the intent nothing
	 * is loaded.
	 */
	private void handlePhoto(Intent data)
	{
		String imagePath = "";
		
		if (data != null && data.getData() != null)
		{
			Uri uri = data.getData();
			if (uri != null)
			{
				mCurrentPhotoPath = getRealPathFromURI(uri);
				// getRealPathFromURI returns the literal "" when the DATA column is missing, and
				// the URI's own path is used then.
				if (mCurrentPhotoPath == "")
				{

					imagePath = data.getData().getPath();
				 
				}
				else
				{
					imagePath = mCurrentPhotoPath;
				}
				if (imagePath != null)
				{
					Bitmap bitmap = Utility.decodeFile(new File(imagePath), 1024);
					try
					{
						// Only 90, 180 and 270 rotations are corrected, and flipped orientations
						// are shown unchanged; an IOException reading EXIF leaves the bitmap
						// unrotated but still shown.
						ExifInterface ei = new ExifInterface(imagePath);
						int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							bitmap = rotateBitmap(bitmap, 90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							bitmap = rotateBitmap(bitmap, 180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							bitmap = rotateBitmap(bitmap, 270);
							break;
						default:
							break;
						}

					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					if (bitmap != null)
					{
						if (mImageBitmap != null && !mImageBitmap.isRecycled())
						{
							mImageBitmap.recycle();
							mImageBitmap = null;
						}
						mImageBitmap = bitmap;
						image.setImageBitmap(mImageBitmap);
					}
					else

						Toast.makeText(context, "Select from Gallery", Toast.LENGTH_SHORT).show();
				}

			}

		}

	}

	/**
	 * Returns a new rotated bitmap and leaves the source as it is; for 90 degrees an 800 by 600
	 * source becomes 600 by 800, and filtering smooths the result.
	 */
	public Bitmap rotateBitmap(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * A null cursor falls back to the URI's path; otherwise the DATA column of the first row is
	 * returned, or "" when the provider has no such column.
	 */
	private String getRealPathFromURI(Uri contentURI)
	{
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null)
		{
			return contentURI.getPath();
		}
		else
		{
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (idx == -1)
			{
				cursor.close();
				return "";
			}
			else
			{
				String path = cursor.getString(idx);
				cursor.close();
				return path;
			}

		}
	}

	/**
	 * Only the first grant result is checked, and a denial does nothing further, so the user has
	 * to tap the camera or gallery button again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_EXTERNAL_STORAGE:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					openGallery(GALLERY);
				}
				return;
			}
			case REQUEST_CAMERA:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					openCamera(CAMERA);
				}
				return;
			}
			case REQUEST_URI_EXTERNAL:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Storage was the last missing permission on the camera path, so granting it
					// continues straight into the camera.
					openCamera(CAMERA);
				}
				return;
			}
		}
	}

	/**
	 * Three phases: the layout capture and progress dialog on the UI thread, the JPEG write in the
	 * background, then cleanup, a toast and enabling share on the UI thread.
	 */
	public class SaveTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Created when the task is constructed on the UI thread, with the activity as its context.
		 */
		ProgressDialog progress = new ProgressDialog(context);
		/**
		 * Stays "" unless saveImage succeeds, and onPostExecute reads "" as nothing saved.
		 */
		String path = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			imageLayout.setDrawingCacheEnabled(true);
			imageLayout.buildDrawingCache();
			// The drawing cache draws the views, so it is built here on the UI thread rather than
			// in doInBackground.
			layoutCapture = imageLayout.getDrawingCache();
			progress.setTitle("Saving Image");
			progress.setMessage("Please wait...");
			progress.show();

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			path = saveImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Dismissing is skipped while the activity is finishing.
			if (!isFinishing())
			{
				progress.dismiss();
			}
			// The cache is destroyed only after the background write has finished with
			// layoutCapture, which comes from that cache.
			imageLayout.destroyDrawingCache();
			if (path.equals(""))
			{
				Toast.makeText(context, "No Image to be saved", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, "Image Saved in " + Utility.folderName, Toast.LENGTH_SHORT).show();
				shareImage.setAlpha(1.0f);
				shareImage.setEnabled(true);
			}
		}

	}

}
