/*
 * Tests the rules BaseView enforces while assembling: the order in which parts may be set, locked
 * screws and the parts they hold staying in place, tools that refuse a part they cannot act on,
 * the stages of hint availability, and discarding a corrupt saved game. Each test empties the
 * board with starteNachIntro, sets or selects parts, then acts with simulated touches and button
 * clicks. Results are read from element_ok, actualStatus, toasts and part positions.
 */
package de.obtarex.watchmaker;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Die Regeln, auf denen Montage, Werkzeuge und Hinweise ruhen. */
public class RegelTest extends Werkbank
    {
    @Test
    public void reihenfolgeVerweigertZuFrueheUndZuSpaeteTeile()
        {
        starteNachIntro();
        // ankerrad muss vor ankerradkloben sitzen
        setze(25);
        waehle(0);
        float[] m = mitte(0), z = ziel(0);
        // Part 0 is dragged from its centre exactly onto its target, so only the order rule can
        // reject it.
        ziehe(0, z[0] - m[0], z[1] - m[1]);
        assertFalse(ps.element_ok[0]);
        assertEquals(text(R.string.teil_nicht_hier), toast());
        // A refused part is left 10 units left of where setze would put it, in part coordinates:
        // with a target at x = 400, scale 2 and width 40, that gives 400/2 - 20 - 10 = 170.
        assertEquals(z[0] / ps.scale - ps.bitmaps[0].getWidth() / 2f - 10, ps.actual_points[0][0], 0.01f);

        // spiralstift erst, wenn unruhkloben sitzt
        waehle(17);
        // The angle is set by hand so the rejection cannot come from a wrong rotation; this case
        // uses a different message from the one for part 0.
        ps.actual_angles[17] = ps.target_angles[17];
        m = mitte(17);
        z = ziel(17);
        ziehe(17, z[0] - m[0], z[1] - m[1]);
        assertFalse(ps.element_ok[17]);
        assertEquals(text(R.string.teil_noch_nicht_hier), toast());
        }

    @Test
    public void festeSchraubeUndGehaltenesTeilBleibenStehen()
        {
        starteNachIntro();
        int schraube = 42, kloben = 18;
        // The screw is locked before it is set, so the next frame sees it fixed on its target.
        ps.screw_locked[schraube] = true;
        setze(kloben, schraube);
        waehle(schraube);
        float[] m = mitte(schraube);
        ziehe(schraube, 30, 30);
        assertEquals(text(R.string.schraube_fest), toast());
        // A drag of 30, 30 leaves the locked screw's centre where it was.
        assertEquals(m[0], mitte(schraube)[0], 0.01f);

        klicke(R.id.imageButtonRotate);
        float winkel = ps.actual_angles[schraube];
        ziehe(schraube, 40, 0);
        // The rotate tool cannot turn the locked screw either.
        assertEquals(winkel, ps.actual_angles[schraube], 0.01f);

        klicke(R.id.imageButtonTweezer);
        // A tweezer tap at 10 % of the plate's width and half its height leaves the locked screw
        // unmoved.
        tippe(ps.plate_x + ps.plate_width * 0.1f, ps.plate_y + ps.plate_height * 0.5f);
        assertEquals(m[0], mitte(schraube)[0], 0.01f);

        // unruhkloben wird von der gesetzten Schraube gehalten
        waehle(kloben);
        m = mitte(kloben);
        ziehe(kloben, 30, 30);
        assertEquals(text(R.string.teil_fest), toast());
        // The part under the locked screw also keeps its position and stays set.
        assertEquals(m[1], mitte(kloben)[1], 0.01f);
        assertTrue(ps.element_ok[kloben]);
        }

    @Test
    public void werkzeugOhnePassendesTeilMeldetSich()
        {
        starteNachIntro();
        // With nothing set, Play does not start and reports why.
        klicke(R.id.imageButtonPlay);
        assertFalse(ps.isPlaying);
        assertEquals(text(R.string.kein_play), toast());

        // Schraubenzieher an einem Teil ohne Schraube
        waehle(0);
        klicke(R.id.imageButtonScrewdriver);
        assertFalse(ps.isPlaying);
        assertEquals(text(R.string.no_screwdriver), toast());
        // The refused screwdriver leaves the tool at MOVE, where waehle had put it.
        assertEquals(ps.MOVE, ps.getTool());

        // und an einer Schraube, die nicht gesetzt ist
        waehle(42);
        klicke(R.id.imageButtonScrewdriver);
        assertFalse(ps.isPlaying);
        // 2000 ms is the span after which a set screw is locked in WerkzeugTest; an unset screw is
        // still unlocked after it.
        warte(2000);
        assertFalse(ps.screw_locked[42]);
        }

    @Test
    public void hintStufen()
        {
        starteNachIntro();
        setze(0, 1, 3, 4, 5, 6);
        // Setting these six parts gives actualStatus 6, and a hint is available at that stage.
        assertEquals(6, ps.actualStatus);
        assertEquals(ps.HINT_AVAILABLE, ps.checkHint());

        setze(10);
        // Once part 10 is set, no hint is available and the hint button opens nothing.
        assertEquals(ps.HINT_NOT_AVAILABLE, ps.checkHint());
        klicke(R.id.imageButtonHint);
        assertFalse(ps.isShowingHint());
        // Moving time_of_last_hint 181 s into the past changes the result to HINT_WAITING, so this
        // stage depends on the time since the last hint.
        ps.time_of_last_hint -= 181 * 1000;
        assertEquals(ps.HINT_WAITING, ps.checkHint());

        setze(11, 14, 15);
        // 6 + part 10 + these three = 10, and at this stage the hint button opens the hint dialog.
        assertEquals(10, ps.actualStatus);
        klicke(R.id.imageButtonHint);
        assertEquals(text(R.string.hint_titel), dialogTitel());
        }

    @Test
    public void kaputterSpielstandWirdVerworfen()
        {
        // "MainActivity" is the file that Activity.getPreferences uses for this activity; it is
        // written before the start, with a valid flag but an unreadable angles_back.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        prefs.edit().putString("state_saved", "OK").putString("angles_back", "kaputt|").commit();
        starte(false);
        warte(100);
        // Loading resets the flag to NOTOK and removes the broken key, and the fresh board then
        // runs the intro.
        assertEquals("NOTOK", prefs.getString("state_saved", ""));
        assertFalse(prefs.contains("angles_back"));
        // ein neues Brett: das Intro läuft
        assertTrue(ps.isPlaying);
        }
    }
