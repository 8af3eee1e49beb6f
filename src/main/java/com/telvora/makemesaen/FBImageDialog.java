/*
 * Shows one image file in a borderless dialog built from the preview_dialog layout. The
 * constructor hides the title and its divider, decodes the file into the central ImageView and
 * routes the share and delete icons to onClick, which closes the dialog.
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

public class FBImageDialog extends Dialog implements android.view.View.OnClickListener {
    Context context;
    String path;
    ImageView image,shareImage,deleteImage;
    OnDeleteHandler onDeleteHandler;
    
    public FBImageDialog(Context context,String imagePath,File file,OnDeleteHandler onDeleteHandler) {
        super(context);
        this.context=context;

        // A transparent window background lets the layout draw its own shapes without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.preview_dialog);
        // getIdentifier returns 0 when no such id exists, and findViewById then yields null, which
        // the check below handles.
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(dividerId);
        // the title divider does not exist in every theme
        if (divider != null) {
            divider.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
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
        // A tap on either icon, share or delete, only dismisses the dialog and leaves the file
        // untouched.
        dismiss();
    }

}
