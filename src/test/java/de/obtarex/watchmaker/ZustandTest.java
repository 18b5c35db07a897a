/*
 * Tests saving and restoring through the activity's private preferences, a part that gets lost off
 * screen until Find brings it back, and turning the plate over to its front side. Tests cycle the
 * lifecycle through the controller, restart the activity, then compare BaseView arrays and stored
 * strings.
 */
package de.obtarex.watchmaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Speichern und Wiederherstellen, verlorene Teile und die Vorderseite. */
public class ZustandTest extends Werkbank
    {
    SharedPreferences prefs()
        {
        return activity.getPreferences(Context.MODE_PRIVATE);
        }

    @Test
    public void gesetzteUndFestgeschraubteTeileKommenNachNeustartZurueck()
        {
        starteNachIntro();
        int schraube = 42;
        ps.screw_locked[schraube] = true;
        setze(schraube);
        // Destroying the activity stores the state that the restart below reads.
        controller.pause().stop().destroy();

        starte(false);
        warte(100);
        // A restart with saved state does not replay the intro, and the part keeps both its set
        // and its locked flags.
        assertFalse(ps.isPlaying);
        assertTrue(ps.element_ok[schraube]);
        assertTrue(ps.screw_locked[schraube]);
        }

    @Test
    public void verlorenesTeilFehltBisFindEsZurueckbringt()
        {
        starteNachIntro();
        waehle(0);
        float[] m = mitte(0);
        // Dragging by -m[0] - 100 leaves the part's centre 100 px left of the screen edge.
        ziehe(0, -m[0] - 100, 0);
        // Ohne weiteres Bild: die Uhr steht, die zufällige Wartezeit kann nicht abgelaufen sein
        activity.findViewById(R.id.imageButtonSelect).performClick();
        // Pausing and resuming marks the part as lost and reports that it is missing.
        controller.pause().stop().start().resume();
        assertNotEquals(0, ps.element_lost[0]);
        assertEquals(text(R.string.teil_fehlt), toast());

        klicke(R.id.imageButtonFind);
        assertEquals(0, ps.element_lost[0]);
        // Find clears the lost mark and puts the part back at x = 10.
        assertEquals(10, ps.actual_points[0][0], 0.001f);
        }

    @Test
    public void flipDrehtDiePlatteUndWechseltDieSeite()
        {
        starteNachIntro();
        klicke(R.id.buttonFlip);
        warte(250);
        // 250 ms into the flip the plate is turned, and after 650 ms it is flat again with the
        // front parts active.
        assertTrue(activity.findViewById(R.id.camera_preview).getRotationY() > 0);
        warte(400);
        assertEquals(0, activity.findViewById(R.id.camera_preview).getRotationY(), 0);
        assertSame(ps.elements_front, ps.elements);
        setze(0);
        // Setting a part on the front records it in element_ok_front.
        assertTrue(ps.element_ok_front[0]);
        klicke(R.id.buttonFlip);
        warte(700);
        assertSame(ps.elements_back, ps.elements);
        }

    @Test
    public void pauseNachFlipSpeichertBeideSeiten()
        {
        starteNachIntro();
        klicke(R.id.buttonFlip);
        warte(700);
        assertSame(ps.elements_front, ps.elements);
        float x = ps.actual_points_back[5][0];

        controller.pause().stop().start().resume();
        warte(100);
        assertEquals("OK", prefs().getString("state_saved", "NOTOK"));
        // The back side is still saved while the front is active: points_back holds 49
        // '|'-separated entries, and part 5's back position survives the restart.
        assertEquals(49, prefs().getString("points_back", "").split("\\|").length);
        assertEquals(x, ps.actual_points_back[5][0], 0.001f);
        }
    }
