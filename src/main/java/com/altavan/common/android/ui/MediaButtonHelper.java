/*
 * Looks up the AudioManager media button receiver methods by reflection, so the class still loads
 * where they are absent. Both Method objects are resolved once per class load and shared by all
 * instances; when lookup fails they stay null and both calls do nothing. Each instance passes a
 * ComponentName built from the activity's package and this class's runtime name.
 */
package com.altavan.common.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Registers and unregisters a media button event receiver.
 * <p>
 * Uses reflection so it also runs on platforms without that API.
 */
public class MediaButtonHelper {
    private Activity activity;

    private ComponentName receiver;

    private static Method registerMethod;
    private static Method unregisterMethod;

    static {
        // Runs once, when the class is first loaded.
        loadMethods();
    }

    /**
     * @param activity attached activity
     */
    public MediaButtonHelper(Activity activity) {
        this.activity = activity;
        receiver = new ComponentName(activity.getPackageName(), this.getClass()
                .getName());
    }

    private static void loadMethods() {
        try {
            // The null checks keep an earlier lookup. If the register lookup throws
            // NoSuchMethodException, the unregister lookup is skipped as well and both fields stay
            // null.
            if (registerMethod == null) {
                registerMethod = AudioManager.class.getMethod(
                        "registerMediaButtonEventReceiver",
                        ComponentName.class);
            }
            if (unregisterMethod == null) {
                unregisterMethod = AudioManager.class.getMethod(
                        "unregisterMediaButtonEventReceiver",
                        ComponentName.class);
            }
        } catch (NoSuchMethodException e) {
            // not available on this platform; nothing to do
        }
    }

    /**
     * Set this as the active media button listener.
     */
    public void registerReceiver() {
        try {
            if (registerMethod != null) {
                AudioManager am = (AudioManager) activity
                        .getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    registerMethod.invoke(am, receiver);
                }
            }
        } catch (InvocationTargetException e) {
            // The target's own exception is unwrapped: unchecked exceptions and errors are
            // rethrown unchanged, and checked ones are wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(e);
            }
        } catch (IllegalAccessException e) {
            // An access failure is only logged, so registration simply does not happen.
            Log.e("", "unexpected " + e);
        }
    }

    /**
     * Unset this as the active media button listener.
     */
    public void unregisterReceiver() {
        try {
            if (unregisterMethod != null) {
                AudioManager am = (AudioManager) activity
                        .getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // Mirrors registerReceiver, with the same null checks and exception handling.
                    unregisterMethod.invoke(am, receiver);
                }
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(e);
            }
        } catch (IllegalAccessException e) {
            System.err.println("unexpected " + e);
        }
    }
}
