package de.obtarex.watchmaker;

import android.view.ViewGroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start mit Intro bis zum Startdialog. */
public class StartTest extends Werkbank
    {
    @Test
    public void introSetztSpieltZerstreutUndEndetImStartdialog()
        {
        starte(false);
        warte(2000);
        // Während des Intros sitzen alle Teile auf ihrem Ziel und die beweglichen laufen
        assertTrue(ps.isPlaying);
        for (boolean ok : ps.element_ok)
            assertTrue(ok);

        // Nach 4 s zerstreut explode die Teile, killHim lässt die Bahn laufen und öffnet den Startdialog
        warte(6500);
        assertFalse(ps.isPlaying);
        assertTrue(ps.actualStatus >= 0);
        assertEquals(text(R.string.init_titel), dialogTitel());
        nichtsBleibtLiegen();
        // Die Bahn hat den Schreibtisch wieder verlassen: dort liegen nur Teile und Zeichen
        int teile = 0;
        ViewGroup desktop = activity.findViewById(R.id.desktopPanel);
        for (int i = 0; i < desktop.getChildCount(); i++)
            {
            assertTrue(desktop.getChildAt(i) instanceof BaseView.PartImageView);
            if (((BaseView.PartImageView) desktop.getChildAt(i)).getElement() >= 0)
                teile++;
            }
        assertEquals(49, teile);
        }
    }
