/*
 * Static helpers that show information dialogs for an activity. showFinished shows a completion
 * text once: it sets a flag in the activity's private preferences and two seconds later opens a
 * locale-chosen HTML asset through showTextView, clearing the flag again if the activity has ended
 * by then. showTextView reads an HTML asset line by line, fills in placeholders, stops at a marker
 * line where it appends a pro-version hint, and shows the result in a scrolling WebView inside an
 * AlertDialog. showInitText shows an InfoFragment under the tag "dialog", replacing any earlier
 * one, on API level 11 or higher and only while MainActivity.isActive is set.
 */
package de.obtarex.watchmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TableRow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * All members shown are static and take the activity, context or fragment manager they work on as
 * parameters.
 */
public class Functions extends Activity
{



    ////////////////////////////////////////////////////////////////////////////
    //
    // Abschluss-Info anzeigen
    //
    ////////////////////////////////////////////////////////////////////////////
    public static void showFinished(final Activity activity,
                                    final BaseView view,
                                    boolean force)
        {

        //
        // Haben wir diese Info schomal angezeigt?
        //

        final SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // The default "NO" makes the info due on the first run or after the app data is cleared.
        String finish_shown = prefs.getString("finish_shown", "NO");


        // Only the exact value "NO" leads to a display; the "YES" written next blocks every later
        // call.
        if (finish_shown.equals("NO"))
            {
            // commit() writes synchronously, so the flag is already stored before the delayed
            // display is scheduled, and a second call meanwhile schedules nothing.
            prefs.edit().putString("finish_shown", "YES").commit();

            // in 2 Sekunden Anzeigen
            Handler handler = new Handler();
            // The no-argument Handler binds to the calling thread's Looper, so the caller must run
            // on such a thread, normally the main thread, and the runnable runs there after 2000
            // ms.
            handler.postDelayed(new Runnable()
                {
                @Override
                public void run()
                    {
                    // Wurde die Activity inzwischen beendet, bleibt die Info fuer das naechste Mal.
                    if (activity.isFinishing() || activity.isDestroyed())
                        {
                        // Resetting to "NO" lets the next call to showFinished schedule the info
                        // again.
                        prefs.edit().putString("finish_shown", "NO").commit();
                        return;
                        }

                    // Anhand der Locale erst mal bestimmen, welches File
                    // wir aufmachen wollen

                    String language_abk = activity.getResources().getConfiguration().locale.getLanguage().toUpperCase();

                    // The language code is upper-cased, so "de" becomes "DE" and opens
                    // finished_DE.html; any other language, for example "fr", becomes "US" and
                    // opens finished_US.html.
                    if (!language_abk.contentEquals("DE"))
                        language_abk = "US";

                    String filename = "finished_" + language_abk + ".html";

                    // With fullscreen false the dialog keeps its default size, and the view is not
                    // used.
                    showTextView(activity, activity.getString(R.string.titel_finished), filename, false, view);

                    }
                }, 2000L);
            }

        }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Text-Anzeigen
    //
    ////////////////////////////////////////////////////////////////////////////
    public static void showTextView(Activity activity, String title, String filename, boolean fullscreen, BaseView view)
        {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);


        // Titel setzen
        dialog.setTitle(title);

        // Any IOException below, for example from a missing asset, skips the whole dialog, so
        // nothing is shown.
        AssetManager assets = activity.getAssets();
        InputStream inputStream;
        try
            {

            // Parameter setzen
            String appname = activity.getString(R.string.app_name);
            // If the package lookup fails, the version stays empty and @version@ is replaced by an
            // empty string.
            String version = "";
            try
                {
                version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                }
            catch (PackageManager.NameNotFoundException e1)
                {
                e1.printStackTrace();
                }
            String homepage = activity.getString(R.string.homepage);

            // Im File die Parameter ersetzen
            inputStream = assets.open(filename);
            // The reader uses the platform's default charset to decode the asset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = bufferedReader.readLine();

            // Once the marker line is found, this flag ends the loop, so all lines after
            // "#proversion#" are dropped.
            boolean appendIt = false;
            String GooglePlayLink = "<br><br><a href=\"http://play.google.com/store/apps/details?id=de.obtarex.watchmakerpro\">" +
                                    activity.getString(R.string.app_name_pro) +
                                    "</a>";

            // The hint ends with its own closing body tag because the rest of the file after the
            // marker is never read.
            String hintProVersion = "<br><br>...<br><br><i>" + activity.getString(R.string.hint_pro_version) + "</i>" + GooglePlayLink + "</body>";

            while (line != null && appendIt == false)
                {
                // in der Lite Version fehlt jetzt nur noch der Hinweis
                // auf die Pro-Version

                if (line.equals("#proversion#") == true)
                    {
                    // Hinweis auf die Pro-Version ergänzen

                    stringBuilder.append(hintProVersion);

                    // und aussteigen
                    appendIt = true;
                    }
                else
                    {
                    // Parameter ersetzen
                    line = line.replace("@appname@", appname)
                               .replace("src=\"", "src=\"file:///android_asset/info/")
                               .replace("@appID@", "de.obtarex.watchmaker")
                               .replace("@version@", version)
                               .replace("@homepage@", homepage);


                    // Lines are joined without line breaks, so the HTML layout depends on its tags
                    // only.
                    stringBuilder.append(line);
                    }

                line = bufferedReader.readLine();
                }

            // Closing the BufferedReader also closes the wrapped reader and the asset stream.
            bufferedReader.close();

            // WebView in eine ScrollView einpacken
            WebView txtInfo = new WebView(activity);
            txtInfo.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT));
            txtInfo.setPadding(5, 0, 0, 0);
            txtInfo.setPadding(20,20,20,20);

            // The asset name serves as the base URL, and the built string is loaded as UTF-8 HTML
            // with no history URL.
            txtInfo.loadDataWithBaseURL(filename,
                                        stringBuilder.toString(),
                                        "text/html",
                                        "utf-8",
                                        null);

            // Wrapping the WebView in a ScrollView lets long texts scroll inside the dialog.
            ScrollView svTextfile = new ScrollView(activity);
            svTextfile.addView(txtInfo);
            dialog.setView(svTextfile);

            // Die Steuerungsbuttons füllen
            dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
            {

            @Override
            public void onClick(DialogInterface dialog, int which)
                {
                dialog.dismiss();
                }
            }); // OnClickListener

            // Bildschirm Optimal ausfuellen, oder feste Groesse?
            if (fullscreen == true)
                {
                // show() returns the created dialog, and its window is then sized to the view's
                // width and height in pixels, so view must be non-null when fullscreen is true.
                dialog.show()
                      .getWindow()
                      .setLayout(view.getWidth(), view.getHeight());
                }
            else
                dialog.show();


            }
        catch (IOException e)
            {
            // The stack trace is printed and no dialog appears.
            e.printStackTrace();
            } // Exception

        } // Functions Show Text View

    ////////////////////////////////////////////////////////////////////////////
    //
    // Pruefen, ob Startup Message angezeigt werden soll
    //
    ////////////////////////////////////////////////////////////////////////////
    public static void showInitText(Context context, FragmentManager fm, int title_string, int content_string, int ok_string, int no_string)
        {
        // Fragmente ab API >= 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
            // On API levels below 11 this method does nothing.
            FragmentTransaction ft = fm.beginTransaction();
            // Looks up any dialog fragment already registered under the same "dialog" tag, so it
            // can be removed; show() commits this transaction with the new dialog.
            Fragment prev = fm.findFragmentByTag("dialog");
            if (prev != null)
                {
                ft.remove(prev);
                }
            // With the transaction on the back stack, pressing back reverses it, removing the new
            // dialog and restoring any removed one.
            ft.addToBackStack(null);

            // Create and show the dialog.
            InfoFragment newFragment = InfoFragment.newInstance(context, title_string, content_string, ok_string, no_string);

            // show() commits the transaction; if the activity has already saved its state the
            // commit throws IllegalStateException, which is only logged, and the dialog is not
            // shown.
            try
                {
                // Nur Anzeigen, wenn die Activity noch Aktiv ist
                if (MainActivity.isActive)
                    newFragment.show(ft, "dialog");
                }
            catch (IllegalStateException e)
                {
                Log.d("Functions", "Caught illegal state exception");
                }
            catch (Exception e)
                {
                Log.d("Functions", "Caught general exception");
                }

            }

        } // Function Show Fragment


    } // Klasse Functions
