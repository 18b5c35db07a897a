package de.obtarex.watchmaker;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ScrollView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10, 11 und 16: die Seiten, die die Dialoge aus den Assets zeigen. */
public class SeitenTest extends Werkbank
    {
    /** Der Text, den der offene Dialog an seine WebView gegeben hat. */
    String seite()
        {
        WebView web = (WebView) ((ScrollView) shadowOf(dialog()).getView()).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
        }

    @Test
    public void detailsZeigtDieSeiteDesGewaehltenTeils()
        {
        starteNachIntro();
        waehle(0);
        assertEquals("ankerrad", ps.getSelectedName());
        klicke(R.id.imageButtonDetails);
        warte(200);
        assertEquals(text(R.string.titel_ankerrad), dialogTitel());
        assertTrue(seite().contains("The escape wheel receives the power"));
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
        assertTrue(seite.contains(text(R.string.hint_pro_version)));
        assertFalse(seite.contains("#proversion#"));
        assertFalse(seite.contains("explains every part"));
        assertEquals(ps.getWidth(), dialog().getWindow().getAttributes().width);
        }

    @Test
    public void fertigZeigtDenAbschlussEinmal()
        {
        starteNachIntro();
        // Alle Teile an ihr Ziel, alle Schrauben fest bis auf die letzte
        int letzte = 48;
        for (int i = 0; i < ps.elements.length; i++)
            ps.screw_locked[i] = ps.can_screw[i] && i != letzte;
        int[] alle = new int[ps.elements.length];
        for (int i = 0; i < alle.length; i++)
            alle[i] = i;
        setze(alle);
        assertEquals(48, ps.actualStatus);
        assertNull(dialogTitel());

        waehle(letzte);
        klicke(R.id.imageButtonScrewdriver);
        warte(4000);
        assertEquals(text(R.string.titel_finished), dialogTitel());
        assertTrue(seite().contains("Thank you for playing Watchmaker 1.0."));

        druecke(AlertDialog.BUTTON_NEGATIVE);
        warte(3000);
        assertNull(dialogTitel());
        }
    }
