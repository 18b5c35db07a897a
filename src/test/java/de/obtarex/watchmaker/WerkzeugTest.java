/*
 * Tests each tool and the Play and Hint buttons on BaseView. Every test starts from an empty board
 * with starteNachIntro, usually selects part 0 with waehle, then sends touch events or clicks and
 * reads back the selected part, positions, angles, the active tool, toasts and overlay views.
 * bild() reports the drawable resource a button was created from, so button icon states are
 * checked through resource ids.
 */
package de.obtarex.watchmaker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Die Werkzeuge, Play und Hint. */
public class WerkzeugTest extends Werkbank
    {
    int bild(int knopf)
        {
        // Reads the resource id that Robolectric recorded for the button's current drawable.
        return shadowOf(((ImageButton) activity.findViewById(knopf)).getDrawable()).getCreatedFromResId();
        }

    @Test
    public void selectWaehltDasTeilUnterDemFingerUndWechseltZuMove()
        {
        starteNachIntro();
        klicke(R.id.imageButtonSelect);
        float[] m = freiMachen(0);
        // A touch-down 5 px right and 5 px up from the centre is within select_tolerance, and the
        // part is selected on the down event alone, without a lift.
        beruehre(MotionEvent.ACTION_DOWN, m[0] + 5, m[1] - 5);
        assertEquals(0, ps.selected);
        assertEquals(ps.MOVE, ps.getTool());
        assertEquals(R.drawable.info_unselected, bild(R.id.imageButtonDetails));
        }

    @Test
    public void moveZeigtDenKompassUndSetztDasTeilAmZiel()
        {
        starteNachIntro();
        waehle(0);
        float[] m = mitte(0), z = ziel(0);
        beruehre(MotionEvent.ACTION_DOWN, m[0], m[1]);
        // 6 Pixel rechts vom Ziel: der Pfeil nach links leuchtet
        beruehre(MotionEvent.ACTION_MOVE, z[0] + 6, z[1]);
        // The left arrow is lit while the part is 6 px right of its target, and the part is not
        // yet set.
        assertEquals(View.VISIBLE, ps.v_move_left_active.getVisibility());
        assertFalse(ps.element_ok[0]);
        beruehre(MotionEvent.ACTION_MOVE, z[0], z[1]);
        beruehre(MotionEvent.ACTION_UP, z[0], z[1]);
        assertTrue(ps.element_ok[0]);
        assertEquals(text(R.string.position_ok), toast());
        assertEquals(1, ps.actualStatus);
        // Dropping exactly on the target sets the part, reports it, raises actualStatus to 1 and
        // returns the tool to SELECT.
        assertEquals(ps.SELECT, ps.getTool());
        }

    @Test
    public void rotateDrehtWaagrechtSchnellUndSenkrechtLangsam()
        {
        starteNachIntro();
        waehle(0);
        klicke(R.id.imageButtonRotate);
        float start = ps.actual_angles[0];
        float[] m = mitte(0);
        beruehre(MotionEvent.ACTION_DOWN, m[0], m[1]);
        beruehre(MotionEvent.ACTION_MOVE, m[0] + 40, m[1]);
        // A 40 px horizontal drag lowers the angle by 40 / (5 · scale), which is 8 degrees at
        // scale 1; adding 360 before % 360 keeps the expected value positive when the angle wraps
        // below zero.
        assertEquals((start - 40 / (5 * ps.scale) + 360) % 360, ps.actual_angles[0] % 360, 0.01f);
        beruehre(MotionEvent.ACTION_MOVE, m[0], m[1] - 60);
        // This is measured from the angle at touch-down, not added to the previous turn: moving 60
        // px vertically, with no horizontal offset, turns by 60 / (15 · scale), 4 degrees at scale
        // 1.
        assertEquals((start - 60 / (15 * ps.scale) + 360) % 360, ps.actual_angles[0] % 360, 0.01f);
        }

    @Test
    public void tweezerSchiebtUmEinenPixelNachLinks()
        {
        starteNachIntro();
        waehle(0);
        klicke(R.id.imageButtonTweezer);
        float x = ps.actual_points[0][0], y = ps.actual_points[0][1];
        tippe(ps.plate_x + ps.plate_width * 0.1f, ps.plate_y + ps.plate_height * 0.5f);
        // A tap on the plate moves the selected part one screen pixel left, which is 1 / scale in
        // part coordinates, and leaves y alone.
        assertEquals(x - 1 / ps.scale, ps.actual_points[0][0], 0.001f);
        assertEquals(y, ps.actual_points[0][1], 0.001f);
        }

    @Test
    public void screwdriverZiehtDieSchraubeNachDerAnimationFest()
        {
        starteNachIntro();
        int schraube = 42;
        setze(schraube);
        assertTrue(ps.element_ok[schraube]);
        // A screw that is set but not locked does not count towards actualStatus yet.
        assertEquals(0, ps.actualStatus);
        waehle(schraube);
        klicke(R.id.imageButtonScrewdriver);
        assertTrue(ps.isPlaying);
        // While the screwdriver animation plays, the screw is not yet locked; after 2000 ms it is
        // locked, counts, and the tool is back to MOVE.
        assertFalse(ps.screw_locked[schraube]);
        warte(2000);
        assertTrue(ps.screw_locked[schraube]);
        assertEquals(1, ps.actualStatus);
        assertEquals(ps.MOVE, ps.getTool());
        }

    @Test
    public void playLaesstGesetzteRaederLaufenUndStopHaeltSie()
        {
        starteNachIntro();
        setze(0);
        klicke(R.id.imageButtonPlay);
        assertTrue(ps.isPlaying);
        // Play starts an animation on the view of a set wheel and switches the button to the stop
        // icon; a second click removes it and restores the icon.
        assertNotNull(ps.views_back[0].getAnimation());
        assertEquals(R.drawable.stop, bild(R.id.imageButtonPlay));
        klicke(R.id.imageButtonPlay);
        assertFalse(ps.isPlaying);
        assertNull(ps.views_back[0].getAnimation());
        assertEquals(R.drawable.play_unselected, bild(R.id.imageButtonPlay));
        }

    @Test
    public void hintZeigtDenNaechstenSchrittUndGibtDasWerkzeugZurueck()
        {
        starteNachIntro();
        waehle(0);
        klicke(R.id.imageButtonHint);
        assertTrue(ps.isShowingHint());
        assertEquals(ps.HINT, ps.getTool());
        assertTrue(ps.hint_element >= 0);
        assertEquals(View.VISIBLE, ps.v_hint_move.getVisibility());
        klicke(R.id.imageButtonHint);
        assertFalse(ps.isShowingHint());
        assertEquals(View.INVISIBLE, ps.v_hint_move.getVisibility());
        // A second click on Hint hides it and restores MOVE, the tool active before the hint.
        assertEquals(ps.MOVE, ps.getTool());
        }
    }
