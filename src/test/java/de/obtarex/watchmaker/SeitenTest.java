package de.obtarex.watchmaker;

import android.app.AlertDialog;
import android.view.MotionEvent;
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
        starte(true);
        druecke(AlertDialog.BUTTON_POSITIVE);
        // Teil 0 (ankerrad) gewinnt jede Auswahl, deren Toleranz es trifft
        float x = (ps.actual_points[0][0] + ps.bitmaps[0].getWidth() / 2f) * ps.scale;
        float y = (ps.actual_points[0][1] + ps.bitmaps[0].getHeight() / 2f) * ps.scale;
        beruehre(MotionEvent.ACTION_DOWN, x, y);
        beruehre(MotionEvent.ACTION_UP, x, y);
        assertEquals("ankerrad", ps.getSelectedName());
        klicke(R.id.imageButtonDetails);
        warte(200);
        assertEquals(activity.getString(R.string.titel_ankerrad), dialogTitel());
        assertTrue(seite().contains("The escape wheel receives the power"));
        }

    @Test
    public void anleitungZeigtDieAnleitung()
        {
        starte(true);
        druecke(AlertDialog.BUTTON_POSITIVE);
        klicke(R.id.imageButtonInfo);
        assertEquals(activity.getString(R.string.anleitung_titel), dialogTitel());
        assertTrue(seite().contains("Build the movement of 49 parts"));
        }

    @Test
    public void werkEndetAmProVersionsHinweisUndFuelltDasFenster()
        {
        starte(true);
        druecke(AlertDialog.BUTTON_POSITIVE);
        klicke(R.id.werkButton);
        assertEquals(activity.getString(R.string.werk_titel), dialogTitel());
        String seite = seite();
        assertTrue(seite.contains("A mechanical movement"));
        assertTrue(seite.contains(activity.getString(R.string.hint_pro_version)));
        assertFalse(seite.contains("#proversion#"));
        assertFalse(seite.contains("explains every part"));
        assertEquals(ps.getWidth(), dialog().getWindow().getAttributes().width);
        }

    @Test
    public void fertigZeigtDenAbschlussEinmal()
        {
        starte(true);
        druecke(AlertDialog.BUTTON_POSITIVE);
        // Alle Teile an ihr Ziel, alle Schrauben fest bis auf die letzte
        int letzte = 48;
        for (int i = 0; i < ps.elements.length; i++)
            {
            ps.actual_points[i][0] = (ps.plate_x + ps.plate_width * ps.target_points[i][0]) / ps.scale - ps.bitmaps[i].getWidth() / 2f;
            ps.actual_points[i][1] = (ps.plate_y + ps.plate_height * ps.target_points[i][1]) / ps.scale - ps.bitmaps[i].getHeight() / 2f;
            if (ps.target_angles[i] >= 0)
                ps.actual_angles[i] = ps.target_angles[i];
            ps.screw_locked[i] = ps.can_screw[i] && i != letzte;
            }
        warte(100);
        assertEquals(48, ps.actualStatus);
        assertNull(dialogTitel());

        float x = (ps.actual_points[letzte][0] + ps.bitmaps[letzte].getWidth() / 2f) * ps.scale;
        float y = (ps.actual_points[letzte][1] + ps.bitmaps[letzte].getHeight() / 2f) * ps.scale;
        beruehre(MotionEvent.ACTION_DOWN, x, y);
        beruehre(MotionEvent.ACTION_UP, x, y);
        klicke(R.id.imageButtonScrewdriver);
        warte(4000);
        assertEquals(activity.getString(R.string.titel_finished), dialogTitel());
        assertTrue(seite().contains("Thank you for playing Watchmaker 1.0."));

        druecke(AlertDialog.BUTTON_NEGATIVE);
        warte(3000);
        assertNull(dialogTitel());
        }
    }
