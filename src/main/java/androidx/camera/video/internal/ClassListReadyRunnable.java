package androidx.camera.video.internal;

import android.app.AlertDialog;

import app.classroom.RegnoFragment;

/**
 * Runnable; kind 13 ends the online class-list import of a RegnoFragment: closes the progress
 * dialog and lets the candidate choose a class.
 */
public final class ClassListReadyRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object dialog;

    public ClassListReadyRunnable(int kind, Object owner, Object dialog) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        ((AlertDialog) dialog).dismiss();
        ((RegnoFragment) owner).chooseClass();
    }
}
