/*
 * Declares one callback for reporting that a deletion has finished.
 */
package com.telvora.makemesaen.handler;

public interface OnDeleteHandler {
    public void deleted();
}
