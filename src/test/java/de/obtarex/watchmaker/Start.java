package de.obtarex.watchmaker;

import android.graphics.Bitmap;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Startet die App unter Robolectric, das hier das Android-Gerät vertritt, lässt das Intro laufen,
 * schreibt das Fenster nach target/screen.png und nennt den Titel des offenen Dialogs.
 * Aufruf: mvn -q test -Dtest=Start
 */
public class Start extends Werkbank
    {
    @Test
    public void start() throws Exception
        {
        starte(true);
        new File("target").mkdirs();
        try (FileOutputStream aus = new FileOutputStream("target/screen.png"))
            {
            bild.compress(Bitmap.CompressFormat.PNG, 100, aus);
            }
        System.out.println("Dialog: " + dialogTitel());
        }
    }
