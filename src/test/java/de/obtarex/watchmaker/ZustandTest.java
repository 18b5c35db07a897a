package de.obtarex.watchmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Speichern und Wiederherstellen, verlorene Teile und die Vorderseite. */
public class ZustandTest extends Werkbank
    {
    SharedPreferences prefs()
        {
        return activity.getPreferences(Context.MODE_PRIVATE);
        }

    @Test
    public void pauseNachFlipSpeichertBeideSeiten()
        {
        starte(true);
        druecke(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.buttonFlip).performClick();
        warte(800);
        assertSame(ps.elements_front, ps.elements);
        float x = ps.actual_points_back[5][0];

        controller.pause().stop().start().resume();
        warte(100);
        assertEquals("OK", prefs().getString("state_saved", "NOTOK"));
        assertEquals(49, prefs().getString("points_back", "").split("\\|").length);
        assertEquals(x, ps.actual_points_back[5][0], 0.001f);
        }
    }
