/*
 * Declares one callback that receives the path of a selected image.
 */
package com.telvora.makemesaen.handler;

public interface OnFbImageHandler {
    public void imageSelected(String imagePath);
}
