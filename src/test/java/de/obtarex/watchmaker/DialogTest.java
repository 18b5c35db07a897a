package de.obtarex.watchmaker;

import android.app.AlertDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Die Bestätigungsdialoge von Rate und Reset. */
public class DialogTest extends Werkbank
    {
    @Test
    public void rateNeinLaesstDemStartdialogNichtsZuTun()
        {
        starte(false);
        warte(500);
        klicke(R.id.rateButton);
        assertEquals(activity.getString(R.string.rate_titel), dialogTitel());
        druecke(AlertDialog.BUTTON_NEGATIVE);
        warte(8000);
        assertEquals(activity.getString(R.string.init_titel), dialogTitel());
        druecke(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
