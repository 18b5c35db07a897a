package de.obtarex.watchmaker;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Vertritt das Gerät: startet MainActivity auf einem Tablet im Querformat und lässt die Zeit in
 * Bildern von 16 ms laufen. Nach jedem Bild wird das Fenster gezeichnet, denn erst BaseView.onDraw
 * setzt, rastet ein und zählt die Teile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Werkbank
    {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BaseView ps;
    Bitmap bild = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);

    /** Startet die App; mit intro=true läuft danach das ganze Intro bis zum Startdialog. */
    void starte(boolean intro)
        {
        // Sonst spielt Robolectric die Animationen des Intros schon in setup() vor
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ps = (BaseView) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(1);
        if (intro)
            warte(8500);
        }

    void warte(int millis)
        {
        for (int zeit = 0; zeit < millis; zeit += 16)
            {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(bild));
            }
        }

    void klicke(int id)
        {
        activity.findViewById(id).performClick();
        warte(100);
        }

    void beruehre(int aktion, float x, float y)
        {
        long jetzt = SystemClock.uptimeMillis();
        ps.dispatchTouchEvent(MotionEvent.obtain(jetzt, jetzt, aktion, x, y, 0));
        warte(32);
        }

    AlertDialog dialog()
        {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
        }

    String dialogTitel()
        {
        AlertDialog dialog = dialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
        }

    void druecke(int knopf)
        {
        dialog().getButton(knopf).performClick();
        warte(100);
        }
    }
