/*
 * Previews one saved image in a borderless dialog and acts on it. The constructor decodes the
 * given file into the view, and onClick shares or deletes the file at path and then dismisses.
 * After a delete it calls the supplied OnDeleteHandler so the opening screen can rescan its list.
 */
package com.telvora.makemesaen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telvora.makemesaen.handler.OnDeleteHandler;
import com.telvora.makemesaen.utility.Utility;

import java.io.File;

public class PreviewDialog extends Dialog implements android.view.View.OnClickListener {
    Context context;
    String path;
    ImageView image,shareImage,deleteImage;
    OnDeleteHandler onDeleteHandler;
    
    public PreviewDialog(Context context,String imagePath,File file,OnDeleteHandler onDeleteHandler) {
        super(context);
        this.context=context;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.preview_dialog);
        // When the theme has no titleDivider, findViewById returns null and the
        // NullPointerException is caught, leaving the rest of the dialog set up.
        try{
        	int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerId);
            divider.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            
        }catch(NullPointerException e){
        	e.printStackTrace();
        }
        setTitle(null);
        this.onDeleteHandler=onDeleteHandler;
        image=(ImageView)findViewById(R.id.image);
        shareImage=(ImageView)findViewById(R.id.shareImage);
        deleteImage=(ImageView)findViewById(R.id.deleteImage);

        shareImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        path=imagePath;
        Bitmap myBitmap = Utility.decodeFile(file,500);
        
        image.setImageBitmap(myBitmap);
        

    }

    @Override
    public void onClick(View v) {
        if(v==shareImage){
            File file = new File(path);
            Utility.shareImage(context, file);
        }else if(v==deleteImage){
            File file = new File(path);
            // deleted() runs whatever File.delete returns, so the handler has to re-read the
            // folder to learn what is actually there.
            file.delete();
            onDeleteHandler.deleted();
        }
        // Any click, on either icon, closes the dialog.
        dismiss();
    }

}
