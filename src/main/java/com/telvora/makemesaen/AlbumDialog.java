/*
 * The constructor fills a list with the album names and wires two click handlers, one on the list
 * and one on the grid. Picking a row calls showPhotos, which asks the Graph API for that album's
 * /photos edge asynchronously. Its callback refills the shared photoUrls list from each photo's
 * "source" field, swaps the name list for the grid and tells photoAdapter to redraw. Picking a
 * grid cell passes that cell's URL to the handler and dismisses the dialog.
 */
package com.telvora.makemesaen;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.telvora.makemesaen.handler.OnFbImageHandler;
import com.telvora.makemesaen.utility.FAImageLoader;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's albums by name; a picked album's photos are shown as thumbnails, and the
 * picked photo's URL is handed to the OnFbImageHandler.
 */
public class AlbumDialog extends Dialog {
	Context context;
	List<Album> albums;
	OnFbImageHandler onFbImageHandler;
	ListView albumList;
	GridView photoGrid;
	/**
	 * Shared state: the fetch callback rewrites it, while photoAdapter and the grid's click
	 * handler index into it by position, in the order of the Graph response.
	 */
	ArrayList<String> photoUrls = new ArrayList<String>();

	public AlbumDialog(Context context, List<Album> albums, OnFbImageHandler onFbImageHandler) {
		super(context);
		this.context = context;
		this.albums = albums;
		this.onFbImageHandler = onFbImageHandler;
		setTitle("Albums");
		setContentView(R.layout.album_dialog);
		albumList = (ListView) findViewById(R.id.albumList);
		photoGrid = (GridView) findViewById(R.id.photoGrid);

		// Names are copied in list order, so row n of the list matches albums.get(n) in the click
		// handler below.
		List<String> names = new ArrayList<String>();
		for (Album album : albums) {
			names.add(album.getName());
		}
		albumList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(AlbumDialog.this.albums.get(position));
			}
		});
		// photoAdapter is set by a field initializer, and field initializers run before the
		// constructor body, so it is already non-null here.
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlbumDialog.this.onFbImageHandler.imageSelected(photoUrls.get(position));
				dismiss();
			}
		});
	}

	/**
	 * Uses the current access token; on an error response the callback only logs, and the album
	 * list stays showing.
	 */
	private void showPhotos(Album album) {
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + album.getId() + "/photos", null, HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							Log.d("AlbumDialog", response.getError().toString());
							return;
						}
						// A missing "data" array gives zero photos, yet the grid still replaces
						// the list and simply shows nothing.
						JSONArray data = response.getJSONObject().optJSONArray("data");
						// Cleared before refilling, so a second album's URLs replace the first
						// album's rather than being appended to them.
						photoUrls.clear();
						for (int i = 0; data != null && i < data.length(); i++) {
							photoUrls.add(data.optJSONObject(i).optString("source"));
						}
						setTitle(album.getName());
						// Hiding the list and showing the grid turns the dialog from an album
						// picker into a photo picker, titled with the album's name.
						albumList.setVisibility(View.GONE);
						photoGrid.setVisibility(View.VISIBLE);
						photoAdapter.notifyDataSetChanged();
					}
				}).executeAsync();
	}

	/**
	 * Reads photoUrls live, so notifyDataSetChanged after the refill is enough for the grid to
	 * pick up the new count and cells.
	 */
	BaseAdapter photoAdapter = new BaseAdapter() {
		public int getCount() {
			return photoUrls.size();
		}

		public Object getItem(int position) {
			return photoUrls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is; only a null convertView inflates a new
			// image_item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
			}
			// Every bind asks the shared loader for this position's URL, so a recycled cell is
			// pointed at its new photo.
			FAImageLoader.sharedInstance(context).displayImage(photoUrls.get(position), (ImageView) convertView.findViewById(R.id.image));
			return convertView;
		}
	};
}
