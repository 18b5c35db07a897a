/*
 * Tests the dialogs that show pages from the assets in a WebView: part details, the instructions,
 * the movement page, and the finish page after the last screw. seite() takes the WebView out of
 * the open dialog's ScrollView and returns the data last loaded with a base URL, so tests assert
 * on the page text. schraubeFertig() builds an almost finished watch and starts locking its last
 * screw, after which two tests check the finish page and what happens if the app ends before it
 * shows.
 */
package de.obtarex.watchmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Die Seiten, die die Dialoge aus den Assets zeigen. */
public class SeitenTest extends Werkbank
    {
    /** Der Text, den der offene Dialog an seine WebView gegeben hat. */
    String seite()
        {
        // This cast assumes the dialog's view is a ScrollView with the WebView as its first child;
        // any other layout makes it throw.
        WebView web = (WebView) ((ScrollView) shadowOf(dialog()).getView()).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
        }

    @Test
    public void detailsZeigtDieSeiteDesGewaehltenTeils()
        {
        starteNachIntro();
        waehle(0);
        // The selected part's name decides which title and page the details dialog shows.
        assertEquals("ankerrad", ps.getSelectedName());
        klicke(R.id.imageButtonDetails);
        warte(200);
        assertEquals(text(R.string.titel_ankerrad), dialogTitel());
        assertTrue(seite().contains("The escape wheel receives the power"));
        nichtsBleibtLiegen();
        }

    @Test
    public void anleitungZeigtDieAnleitung()
        {
        starteNachIntro();
        klicke(R.id.imageButtonInfo);
        assertEquals(text(R.string.anleitung_titel), dialogTitel());
        assertTrue(seite().contains("Build the movement of 49 parts"));
        }

    @Test
    public void werkEndetAmProVersionsHinweisUndFuelltDasFenster()
        {
        starteNachIntro();
        klicke(R.id.werkButton);
        assertEquals(text(R.string.werk_titel), dialogTitel());
        String seite = seite();
        assertTrue(seite.contains("A mechanical movement"));
        // The #proversion# marker is replaced by the hint_pro_version text, and the phrase
        // "explains every part" does not appear in the page.
        assertTrue(seite.contains(text(R.string.hint_pro_version)));
        assertFalse(seite.contains("#proversion#"));
        assertFalse(seite.contains("explains every part"));
        // The dialog window is as wide as BaseView, so it fills the window.
        assertEquals(ps.getWidth(), dialog().getWindow().getAttributes().width);
        }

    /** Alle Teile an ihr Ziel, alle Schrauben fest bis auf die letzte, die dann festgedreht wird. */
    void schraubeFertig()
        {
        starteNachIntro();
        int letzte = 48;
        for (int i = 0; i < ps.elements.length; i++)
            ps.screw_locked[i] = ps.can_screw[i] && i != letzte;
        int[] alle = new int[ps.elements.length];
        for (int i = 0; i < alle.length; i++)
            alle[i] = i;
        setze(alle);
        // With all 49 parts set but part 48 not locked, actualStatus is 48 and no dialog has
        // opened.
        assertEquals(48, ps.actualStatus);
        assertNull(dialogTitel());

        waehle(letzte);
        klicke(R.id.imageButtonScrewdriver);
        }

    @Test
    public void fertigZeigtDenAbschlussEinmal()
        {
        schraubeFertig();
        // 4000 ms covers the screwdriver animation and the wait before the finish dialog opens.
        warte(4000);
        assertEquals(text(R.string.titel_finished), dialogTitel());
        assertTrue(seite().contains("Thank you for playing Watchmaker 1.0."));

        druecke(AlertDialog.BUTTON_NEGATIVE);
        warte(3000);
        // After the finish dialog is closed, it does not open again within 3000 ms.
        assertNull(dialogTitel());
        }

    @Test
    public void wirdDieAppVorDemAbschlussBeendetKommtErBeimNaechstenMal()
        {
        schraubeFertig();
        // Frames of 16 ms run until status 49 is reached, at most 3000 ms, so the activity ends
        // before the finish dialog opens.
        for (int zeit = 0; zeit < 3000 && ps.actualStatus < 49; zeit += 16)
            warte(16);
        assertEquals(49, ps.actualStatus);
        activity.finish();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After finishing and idling 3 s, finish_shown is not "YES", so the finish page is still
        // due at the next start.
        assertNotEquals("YES", activity.getPreferences(Context.MODE_PRIVATE).getString("finish_shown", "NO"));
        }
    }
