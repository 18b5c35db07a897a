/*
 * Tests the rate and reset confirmation dialogs and how they interact with the start dialog that
 * the intro opens, driving MainActivity through the Werkbank helpers in 16 ms frames. Assertions
 * read the latest shown AlertDialog's title and buttons, the next started activity, and the
 * activity's preferences. The last test imitates a new process: it saves state into a Bundle,
 * destroys the activity, zeroes the static fields of InfoFragment and rebuilds the activity from
 * that Bundle.
 */
package de.obtarex.watchmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Die Bestätigungsdialoge von Rate und Reset. */
public class DialogTest extends Werkbank
    {
    @Test
    public void rateNeinLaesstDemStartdialogNichtsZuTun()
        {
        // Without the intro's wait, the rate button is pressed while the intro is still running,
        // so the start dialog has not opened yet.
        starte(false);
        warte(500);
        klicke(R.id.rateButton);
        assertEquals(text(R.string.rate_titel), dialogTitel());
        // InfoFragment mit zwei Knöpfen, der Startdialog mit einem
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        druecke(AlertDialog.BUTTON_NEGATIVE);
        // 500 + 100 (klicke) + 100 (druecke) + 8000 = 8700 ms, which is past the 8500 ms that
        // starte(true) allots to the intro, so the start dialog must be open by now even though
        // rate was declined.
        warte(8000);
        assertEquals(text(R.string.init_titel), dialogTitel());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        druecke(AlertDialog.BUTTON_POSITIVE);
        // Confirming the start dialog must not launch anything, so declining rate left no store
        // request pending.
        assertNull(shadowOf(activity).getNextStartedActivity());
        }
    
    @Test
    public void rateJaOeffnetDieStoreSeite()
        {
        starteNachIntro();
        klicke(R.id.rateButton);
        druecke(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=de.obtarex.watchmaker", intent.getDataString());
        }

    @Test
    public void resetJaLoeschtDenStandUndStartetDasIntroNeu()
        {
        starteNachIntro();
        // The pause/resume cycle makes the activity write its state; the first entry of the
        // '|'-joined ok_back string is then true because part 0 was just set.
        setze(0);
        controller.pause().resume();
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getString("ok_back", "").startsWith("true|"));

        klicke(R.id.imageButtonReset);
        assertEquals(text(R.string.reset_titel), dialogTitel());
        druecke(AlertDialog.BUTTON_POSITIVE);
        // After the reset is confirmed, no entry of ok_back is true.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getString("ok_back", "").contains("true"));
        // Das Intro stellt alle Teile auf ihr Ziel, lässt sie laufen und zerstreut sie wieder
        assertTrue(ps.isPlaying);
        for (boolean ok : ps.element_ok)
            assertTrue(ok);
        // 8500 ms is the same span starte(true) waits for the intro, after which part 0 is
        // scattered off its target and the start dialog is back.
        warte(8500);
        assertFalse(ps.element_ok[0]);
        assertEquals(text(R.string.init_titel), dialogTitel());
        nichtsBleibtLiegen();
        }

    @Test
    public void derStartdialogErsetztEinenOffenenDialog()
        {
        starte(false);
        warte(500);
        klicke(R.id.rateButton);
        AlertDialog rate = dialog();
        // The rate dialog stays open through the rest of the intro; when the start dialog appears,
        // the earlier dialog object reports that it is no longer showing.
        warte(8000);
        assertEquals(text(R.string.init_titel), dialogTitel());
        assertFalse(rate.isShowing());
        }

    @Test
    public void offenerDialogKommtNachNeuemProzessWieder() throws Exception
        {
        starteNachIntro();
        klicke(R.id.imageButtonReset);
        Bundle zustand = new Bundle();
        // The state is saved before the destroy so the Bundle carries the open reset dialog.
        controller.saveInstanceState(zustand).pause().stop().destroy();
        // Ein neuer Prozess hat die statischen Felder des InfoFragments nicht mehr
        for (String feld : new String[]{"title_string_", "content_string_", "ok_string_", "no_string_"})
            {
            Field f = InfoFragment.class.getDeclaredField(feld);
            f.setAccessible(true);
            // The receiver is null because the fields are static; with them at 0, the title
            // asserted below can only come from the saved Bundle.
            f.setInt(null, 0);
            }
        // setup(zustand) passes the Bundle to the new activity as its saved instance state.
        controller = Robolectric.buildActivity(MainActivity.class).setup(zustand);
        activity = controller.get();
        warte(100);
        assertEquals(text(R.string.reset_titel), dialogTitel());
        }
    }
