/*
 * Dialog fragment that shows a title, a message and one or two buttons, all given as string
 * resource ids. newInstance stores the ids in the fragment's arguments, and onCreateDialog reads
 * them back, resolves the texts against the hosting activity with "Text missing" as fallback, and
 * builds an AlertDialog. onAttach casts the hosting activity to OnFragmentInteractionListener,
 * button clicks are reported to it, and onDetach drops the reference.
 */
package de.obtarex.watchmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class InfoFragment extends DialogFragment
    {
    /**
     * Bundle keys under which newInstance stores the resource ids and onCreateDialog reads them.
     */
    private static final String ARG_title_string = "title_string";
    private static final String ARG_content_string = "content_string";
    private static final String ARG_ok_string = "ok_string";
    private static final String ARG_no_string = "no_string";

    /**
     * Implemented by the hosting activity; each callback receives the fragment whose button was
     * pressed.
     */
    public interface OnFragmentInteractionListener
        {
        public void onDialogPositiveClick(InfoFragment dialog);

        public void onDialogNegativeClick(InfoFragment dialog);
        }

    /**
     * Hold the values of the dialog being built. Each instance keeps its ids in its arguments, and
     * onCreateDialog takes them back from there, also when the framework restores the fragment.
     */
    private static Context context_;
    /**
     * Being static, these values are shared by all instances, and each onCreateDialog call
     * overwrites them with its own arguments.
     */
    private static int title_string_;
    private static int content_string_;
    private static int ok_string_;
    private static int no_string_;


    /**
     * Set from the hosting activity in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;


    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    //
    // InfoFragment starten
    //
    // Context: Main Context
    // title_string: R.string.ressource-Titel-id
    // content_string: R.string.ressource-Conten-id
    // ok_String: R.string.ressource-ok-id
    //
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    public static InfoFragment newInstance(Context context, int title_string, int content_string, int ok_string, int no_string)
        {
        InfoFragment f = new InfoFragment();

        // Supply Daten erhalten
        context_ = context;
        Bundle args = new Bundle();
        args.putInt(ARG_title_string, title_string);
        args.putInt(ARG_content_string, content_string);
        args.putInt(ARG_ok_string, ok_string);
        args.putInt(ARG_no_string, no_string);
        // The arguments are set before the fragment is added, while setArguments is still allowed.
        f.setArguments(args);


        Log.d("InfoFragment", "newInstance Title " + title_string + " Content " + content_string);

        return f;

        } // newInstance



    // Empty constructor required for DialogFragment
    public InfoFragment()
        {
        } // Constructor

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);


        } // OnCreate

    /**
     * Whatever is set here is replaced by getActivity() when onCreateDialog runs.
     */
    public void setContext(Context context)
        {
        context_ = context;
        } // Set Context

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
        {
        // Die Ids dieses Dialogs, auch nach dem Wiederherstellen durch das Framework
        title_string_ = getArguments().getInt(ARG_title_string);
        content_string_ = getArguments().getInt(ARG_content_string);
        ok_string_ = getArguments().getInt(ARG_ok_string);
        no_string_ = getArguments().getInt(ARG_no_string);
        context_ = getActivity();
        // These fallbacks are shown if a resource id cannot be resolved.
        String Content = "Text missing";
        String Title = "Text missing";



        Log.d("InfoFragment", "Title " + title_string_ + " Content " + content_string_);



        // getString throws for an unknown id such as 0; the exception is logged and the fallback
        // text stays.
        try
            {
            Title = context_.getString(title_string_);
            Log.d("InfoFragment", "Found Resource-String " + Title);

            }
        catch (Exception e)
            {
            Log.d("InfoFragment", "Exception Resource-String id=" + title_string_ + " " + e.toString());
            }

        try
            {
            Content = context_.getString(content_string_);
            Log.d("InfoFragment", "Found Content Resource-String " + Content);

            }
        catch (Exception e)
            {
            Log.d("InfoFragment", "Exception Content Resource-String id=" + content_string_ + " " + e.toString());
            } // catch

        // A no_string id of 0 means a dialog with only the positive button; newInstance(context,
        // t, c, ok, 0) therefore gives one button, while any positive id adds the negative button.
        if (no_string_ > 0)
            return new AlertDialog.Builder(getActivity())
                .setTitle(Title)
                .setMessage(Content)
                .setPositiveButton(ok_string_, new DialogInterface.OnClickListener()
                {
                public void onClick(DialogInterface dialog, int whichButton)
                    {
                    // The click goes to the listener set in onAttach.
                    mListener.onDialogPositiveClick(InfoFragment.this);
                    }
                })
                .setNegativeButton(no_string_, new DialogInterface.OnClickListener()
                {
                public void onClick(DialogInterface dialog, int whichButton)
                    {
                    mListener.onDialogNegativeClick(InfoFragment.this);
                    }
                })
                .create();
        else
            return new AlertDialog.Builder(getActivity())
                .setTitle(Title)
                .setMessage(Content)
                .setPositiveButton(ok_string_, new DialogInterface.OnClickListener()
                {
                public void onClick(DialogInterface dialog, int whichButton)
                    {
                    mListener.onDialogPositiveClick(InfoFragment.this);
                    }
                })
                .create();
        } //  onCreateDILog


    @Override
    public void onAttach(Activity activity)
        {
        super.onAttach(activity);
        try
            {
            mListener = (OnFragmentInteractionListener) activity;
            }
        catch (ClassCastException e)
            {
            // The exception is rethrown with a message naming the activity, so a host without the
            // interface fails as soon as the fragment is attached.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        } // On Attach

    @Override
    public void onDetach()
        {
        super.onDetach();
        // Clearing the reference keeps the detached activity from being held by this fragment.
        mListener = null;
        }


    public void onButtonPressed(Uri uri)
        {
        }

    }
