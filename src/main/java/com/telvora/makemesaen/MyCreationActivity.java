/*
 * Lists the image files saved in the app's folder on external storage as a thumbnail grid, opens a
 * tapped one in a PreviewDialog, or jumps to ImageActivity with a source option. getFromSdcard
 * fills two parallel collections, listFile and filePaths, whose indexes match grid positions. The
 * adapter counts filePaths but decodes from listFile. When a preview deletes a file,
 * onDeleteHandler rescans the folder, refreshes the adapter and updates the empty-state text. A
 * banner ad is loaded on create and follows the activity's pause, resume and destroy.
 */
package com.telvora.makemesaen;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telvora.makemesaen.handler.OnDeleteHandler;
import com.telvora.makemesaen.utility.Utility;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyCreationActivity extends Activity{
	Context context;
	ImageView cameraImage,galleryImage,facebookImage;
	TextView noImageTxt;
	GridView gridView;
	private ImageAdapter imageAdapter;
	File[] listFile;
	ArrayList<String> filePaths = new ArrayList<String>();
    private Bitmap[] thumbnails;
    private boolean[] thumbnailsselection;
    private String[] arrPath;
    private int count;
    private AdView mAdView;
    LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycreation_screen);
		
		
		// getActionBar is missing on older platforms (NoSuchMethodError) and returns null under
		// themes without an action bar, so both failures are caught and the screen just stays
		// uncolored.
		try{
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
			
		}catch (NoSuchMethodError e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		context=this;
        // The scan must run before the adapter is attached and displayTxt is called, since both
        // read listFile and filePaths.
        getFromSdcard();

		cameraImage=(ImageView)findViewById(R.id.cameraImage);
		galleryImage=(ImageView)findViewById(R.id.galleryImage);
		facebookImage=(ImageView)findViewById(R.id.facebookImage);
		noImageTxt=(TextView)findViewById(R.id.noImageTxt);
		gridView=(GridView)findViewById(R.id.gridView);
		imageAdapter=new ImageAdapter(context);
		gridView.setAdapter(imageAdapter);
		displayTxt();
		initControls();
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The ad is still requested offline, and without a connection its view is removed from the
		// layout so no empty banner space remains.
		if(!Utility.checkConnection(context)) {
			mAdView.setVisibility(View.GONE);
		}
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
          mAdView.pause();
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
	}
	/**
	 * INVISIBLE rather than GONE keeps the hidden view's space in the layout. A missing or
	 * unreadable folder leaves listFile null and shows the empty text.
	 */
	private void displayTxt(){
		if(listFile!=null && listFile.length>0){
			gridView.setVisibility(View.VISIBLE);
			noImageTxt.setVisibility(View.INVISIBLE);
		}else{
			gridView.setVisibility(View.INVISIBLE);
			noImageTxt.setVisibility(View.VISIBLE);
		}
	}
	private void initControls(){
		facebookImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Option 3 is checked for a connection before launching, while the camera and
				// gallery options below launch without one.
				if(!Utility.checkConnection(context)){
					Utility.showDialog(context, "ERROR", "Check your internet connection");
				}else{
					Intent i=new Intent(context,ImageActivity.class);
					i.putExtra("option","3");
					startActivity(i);
					// Finishing removes this screen from the back stack, so backing out of
					// ImageActivity does not return here.
					finish();
				}
				
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	
				// position indexes both parallel collections, which getFromSdcard filled in the
				// same order.
				PreviewDialog previewDialog = new PreviewDialog(context,filePaths.get(position),listFile[position],onDeleteHandler);
		        previewDialog.setCancelable(true);
		        previewDialog.show();

	        }
	    });
		cameraImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,ImageActivity.class);
                i.putExtra("option","1");
                startActivity(i);
                finish();
				
			}
		});
		galleryImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,ImageActivity.class);
                i.putExtra("option","2");
                startActivity(i);
                finish();
			}
		});
	}
	public void getFromSdcard()
	{
		File file= new File(Environment.getExternalStorageDirectory(),Utility.folderName);

		// When the folder is absent nothing changes, and listFile and filePaths keep their
		// previous contents.
		if (file.isDirectory())
		{
			// listFiles returns null on an I/O error, so filePaths is cleared first and refilled
			// only when an array came back. The order is whatever the file system returns.
			listFile = file.listFiles();
			filePaths.clear();
			if(listFile!=null) {
                for (int i = 0; i < listFile.length; i++) {

                    filePaths.add(listFile[i].getAbsolutePath());

                }
            }
		}
	}
	/**
	 * Caches the row's ImageView in the view tag so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		ImageView imageview;
	}
	public class ImageAdapter extends BaseAdapter{    
		Context context;
		private LayoutInflater mInflater;
		public ImageAdapter(Context context){
			this.context=context;
			mInflater =(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
	    public int getCount(){
	    	// After every scan this size equals listFile's length, so getView can index listFile
	    	// safely.
	    	return filePaths.size() ;
	    }
	    /**
	     * Returns the position itself rather than a file, since callers read filePaths and
	     * listFile directly.
	     */
	    public Object getItem(int position){
	        return position;
	    }
	    public long getItemId(int position){
	        return position;
	    }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView==null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.image_item, null);
                holder.imageview=(ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			else
				holder=(ViewHolder)convertView.getTag();

			// Each call decodes the file again, recycled rows included, because no bitmap is
			// cached.
			Bitmap myBitmap = Utility.decodeFile(listFile[position],500);
			holder.imageview.setImageBitmap(myBitmap);
			return convertView;
		}
	    
	}
	/**
	 * Passed to each PreviewDialog. After a deletion it rescans first, so notifyDataSetChanged and
	 * displayTxt see the new file list.
	 */
	OnDeleteHandler onDeleteHandler=new OnDeleteHandler() {
		
		@Override
		public void deleted() {
			getFromSdcard();
			imageAdapter.notifyDataSetChanged();
			displayTxt();
		}
	};

}
