package de.obtarex.watchmaker;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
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

    /** Nach dem Intro: der Startdialog wird mit "los" geschlossen. Teile, die das Zerstreuen
     *  zufällig auf ihrem Ziel gelassen hat, werden beiseite geschoben: das Brett ist leer. */
    void starteNachIntro()
        {
        starte(true);
        druecke(AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < ps.elements.length; i++)
            if (ps.element_ok[i])
                ps.actual_points[i][0] += 50 / ps.scale;
        warte(32);
        }

    /** Bildschirmpunkt der Mitte von Teil i. */
    float[] mitte(int i)
        {
        return new float[]{(ps.actual_points[i][0] + ps.bitmaps[i].getWidth() / 2f) * ps.scale,
                           (ps.actual_points[i][1] + ps.bitmaps[i].getHeight() / 2f) * ps.scale};
        }

    /** Bildschirmpunkt des Ziels von Teil i. */
    float[] ziel(int i)
        {
        return new float[]{ps.plate_x + ps.plate_width * ps.target_points[i][0], ps.plate_y + ps.plate_height * ps.target_points[i][1]};
        }

    /** Stellt die Teile im richtigen Winkel auf ihr Ziel; das nächste Bild setzt sie. */
    void setze(int... teile)
        {
        for (int i : teile)
            {
            float[] ziel = ziel(i);
            ps.actual_points[i][0] = ziel[0] / ps.scale - ps.bitmaps[i].getWidth() / 2f;
            ps.actual_points[i][1] = ziel[1] / ps.scale - ps.bitmaps[i].getHeight() / 2f;
            if (ps.target_angles[i] >= 0)
                ps.actual_angles[i] = ps.target_angles[i];
            }
        warte(32);
        }

    /** Eine Berührung wählt das oberste Teil (die höchste Nummer) in select_tolerance um den
     *  Finger. Teile darüber, die nahe der Mitte von Teil i liegen, werden beiseite gelegt; ist so
     *  ein Teil gesetzt, weicht Teil i aus. Gibt die Mitte von Teil i zurück. */
    float[] freiMachen(int i)
        {
        float weg = 3f * ps.select_tolerance / ps.scale;
        for (int j = i + 1; j < ps.elements.length; j++)
            {
            float[] m = mitte(i), n = mitte(j);
            if (Math.abs(n[0] - m[0]) < ps.select_tolerance && Math.abs(n[1] - m[1]) < ps.select_tolerance)
                {
                if (ps.element_ok[j])
                    {
                    ps.actual_points[i][0] += weg;
                    j = i;
                    }
                else
                    ps.actual_points[j][1] -= weg;
                }
            }
        return mitte(i);
        }

    /** Wählt Teil i mit Select und einer Berührung seiner Mitte. */
    void waehle(int i)
        {
        float[] m = freiMachen(i);
        klicke(R.id.imageButtonSelect);
        tippe(m[0], m[1]);
        }

    /** Ein kurzes Antippen: Finger auf und wieder ab an derselben Stelle. */
    void tippe(float x, float y)
        {
        beruehre(MotionEvent.ACTION_DOWN, x, y);
        beruehre(MotionEvent.ACTION_UP, x, y);
        }

    /** Zieht Teil i mit dem aktiven Werkzeug von seiner Mitte aus um (dx, dy). */
    void ziehe(int i, float dx, float dy)
        {
        float[] m = mitte(i);
        beruehre(MotionEvent.ACTION_DOWN, m[0], m[1]);
        beruehre(MotionEvent.ACTION_MOVE, m[0] + dx, m[1] + dy);
        beruehre(MotionEvent.ACTION_UP, m[0] + dx, m[1] + dy);
        }

    /** Kein Auftrag wartet in der Hauptschleife auf eine Zeit, die nie kommt. */
    void nichtsBleibtLiegen()
        {
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 60000);
        }

    String toast()
        {
        return ShadowToast.getTextOfLatestToast().toString();
        }

    String text(int id)
        {
        return activity.getString(id);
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
