/*
 * Hosts a watch-assembly workspace: a FrameLayout holds an ImageView showing the plate bitmap with
 * a BaseView layered on top, and every toolbar button either switches the BaseView tool, starts or
 * stops playback, or opens an HTML text or confirmation dialog. The reset and rate buttons store a
 * pending choice in actionToDo before showing a confirmation fragment, and onDialogPositiveClick
 * or onDialogNegativeClick consumes and clears it. BaseView state is restored from the activity's
 * private preferences in onStart and handed an editor to save into in onPause. The static ps and
 * mainActivity are set in onCreate and read by all listeners.
 */
package de.obtarex.watchmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Serves as the dialog callback target for the confirmation fragments shown by the reset and rate
 * buttons.
 */
public class MainActivity extends Activity implements DialogInterface.OnClickListener, InfoFragment.OnFragmentInteractionListener {
    public static String TAG = "Watchmaker:MainActivity";
    public static boolean isActive = true;
    @SuppressWarnings("unused")
    private int activate_shock = 10;
    /**
     * Pending confirmation action: 0 means none, 1 resets the workspace, 2 opens the store page;
     * it is set before the dialog is shown and cleared after the answer.
     */
    private int actionToDo;
    @SuppressWarnings("unused")
    private DisplayMetrics metrics;
    private FrameLayout preview=null;
    private boolean firstInfo=true;
    /**
     * Visibility applied to the flip and find buttons at the end of onCreate; GONE hides them from
     * the toolbar.
     */
    private int withTestButtons= View.GONE;
    private ImageView plate;
    private Bitmap bm;
    private SensorManager sensorManager;
    /**
     * Tool that was active before the hint mode started, so closing the hint can return to it; 0
     * means no tool was recorded yet.
     */
    private int lastTool;
    private int activeInfoIcon;
    private static BaseView ps = null;
    private static Activity mainActivity;

    private class ImageGetter implements Html.ImageGetter {

        @SuppressWarnings("deprecation")
        public Drawable getDrawable(String source) {

        	Drawable d;
            // Strips the extension so an img source like "wheel.png" is looked up as the drawable
            // resource named "wheel"; getIdentifier returns 0 for an unknown name, which makes
            // this method return null.
            source=source.replace(".png", "");
        	int rid=MainActivity.this.getResources().getIdentifier(source,"drawable",getPackageName());
        	if (rid>0 ) {
            	    d=MainActivity.this.getResources().getDrawable(rid);
        		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
        	} else return null;
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity=MainActivity.this;
		// Must run before setContentView, since window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		String androidOS = Build.VERSION.RELEASE;
		int sdk          = Build.VERSION.SDK_INT;
		Log.d(TAG,"Android SDK: "+sdk+" ("+androidOS+")");

	    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    
	    preview = findViewById(R.id.camera_preview);

		plate=new ImageView(getApplicationContext());

		bm=BitmapFactory.decodeResource(getResources(), R.drawable.leere_platine);
		plate.setImageDrawable(new BitmapDrawable(getResources(), bm));
		
		preview.addView(plate);
		Log.d(TAG, "Plate bitmap w/h "+bm.getWidth()+"/"+bm.getHeight());
		Log.d(TAG, "plate.getHeight()="+plate.getHeight()+" bm.getHeight()="+bm.getHeight());
        // The BaseView receives the same plate view and bitmap, and it is added after the plate so
        // the FrameLayout draws it on top.
        ps=new BaseView(getApplicationContext(), this, plate, bm);
		
        preview.addView(ps);
       
        plate.getDrawable().getBounds();
        
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ps.setDesktop(findViewById(R.id.desktopPanel));
      
        // Button actions:
        ImageButton info=findViewById(R.id.imageButtonInfo);
        
        info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ps.isPlaying==false) {
				ps.hideHint();
				Locale lo=getResources().getConfiguration().locale;
				try {
					String sLocale=lo.getLanguage().toUpperCase();
					Log.d(TAG, "Language found"+sLocale);
					// The language is upper-cased and only "DE" is kept; for example "fr" becomes
					// info_US.html, and if that name is absent from the asset root the German file
					// is used instead.
					String filename= "info_"+(sLocale.contentEquals("DE")?sLocale:"US")+".html";
					if (!Arrays.asList(MainActivity.this.getResources().getAssets().list("")).contains(filename)) filename="info_DE.html"; 
					String titel=getString(R.string.anleitung_titel);
					Functions.showTextView(mainActivity, titel, filename, false, ps);
				} catch (IOException e) {
					e.printStackTrace();
				} 
				}
			}
		});
        
        
        final ImageButton button = findViewById(R.id.imageButtonHint);
        
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ps.isShowingHint()) {
					ps.hideHint();
                    // A lastTool of HINT or 0 has no tool to return to, so the selection tool is
                    // used in that case.
                    if ( (lastTool==ps.HINT) || (lastTool==0 ) ) {
                        ps.setTool(ps.SELECT);
                    }else
					ps.setTool(lastTool);
				} else {
					// A hint starts only when one is available, the button tag is unset or a
					// positive Integer, and nothing is playing; the current tool is saved first so
					// closing the hint restores it.
					if (ps.checkHint() >ps.HINT_NOT_AVAILABLE && (button.getTag()==null || (Integer) button.getTag()>0) && !ps.isPlaying ) {
						lastTool=ps.getTool();
						ps.setTool(ps.HINT);
						ps.giveHint(false, lastTool);
					}
				}
			}
		});
        
        ImageButton details=findViewById(R.id.imageButtonDetails); 
        details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ps.getTool();
				ps.hideHint();
				if (ps.elementHasInfo()) {
					details.setImageResource( R.drawable.info_selected); 
					details.postInvalidate();
					ps.invalidate();
					if (firstInfo) {
						Toast.makeText(getBaseContext(), "Loading",Toast.LENGTH_SHORT).show();
						firstInfo=false;
					}
					// necessary to show the info picture. 
					Handler hnd=new Handler();
					Runnable a1= new Runnable() {
						
						@Override
						public void run() {
							
							if (ps.isPlaying==false && ps.elementHasInfo()) {
								
								
									actionToDo=0;
									Locale lo=getResources().getConfiguration().locale;

									String sLocale=lo.getLanguage().toUpperCase();
									sLocale=	(sLocale.contentEquals("DE")?sLocale:"US");
									try {
										// For a selected name "x" with locale "US" this gives
										// filename "info_x_US.html" and path
										// "info/info_x_US.html"; if the info folder lacks that
										// file the not-found page is shown.
										String filename= "info_"+ps.getSelectedName()+"_";
										
										String path="info/"+filename+sLocale+".html";
										int id=getResources().getIdentifier("titel_"+ps.getSelectedName(), "string", getPackageName());
										filename+=sLocale+".html";
										if (!Arrays.asList(MainActivity.this.getResources().getAssets().list("info")).contains(filename)) path="info/info_not_found_DE.html";
										// Falls back to the general title string; when neither
										// title id exists no dialog opens, but the icon is still
										// reset below.
										if (id<=0) id=getResources().getIdentifier("titel_info_allgemein", "string", getPackageName());
										if (id>0) {
											String titel=getString(id);
											Functions.showTextView(mainActivity, titel, path, false, ps);
										}
										details.setImageResource( R.drawable.info_unselected); 
										details.postInvalidate();
										ps.invalidate();
									} catch (IOException e) {
										e.printStackTrace();
									} 
									
								
							}
							
						}
					};
					hnd.postDelayed(a1, 100);
				}
				
				
			}
		});
       
        
        
        
        ImageButton werkButton=findViewById(R.id.werkButton);
        
        werkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ps.isPlaying==false) {
					Locale lo=getResources().getConfiguration().locale;
				try {
					ps.hideHint();
					String sLocale=lo.getLanguage().toUpperCase();
					String filename= "werk_"+(sLocale.contentEquals("DE")?sLocale:"US")+".html";
					if (!Arrays.asList(MainActivity.this.getResources().getAssets().list("")).contains(filename)) filename="werk_DE.html"; 
					String titel=getString(R.string.werk_titel);
					Functions.showTextView(mainActivity, titel, filename, true, ps);
				} catch (IOException e) {
					e.printStackTrace();
				} 
				}
			}
		});
        
        ImageButton rateButton=findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read by onDialogPositiveClick once the user confirms.
				actionToDo=2; // rate app
				ps.hideHint();
				FragmentManager fm=MainActivity.this.getFragmentManager();
				Functions.showInitText(getApplicationContext(), fm, R.string.rate_titel, R.string.rate_text, R.string.ja, R.string.nein);
			}
		});
        
        
        
        ImageButton play=findViewById(R.id.imageButtonPlay);
        play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The tool is read before hideHint and setTool change state, so playAll and
				// stopAll receive the tool that was active before the press.
				int tool=ps.getTool();
				ps.hideHint();
				if (ps.someElementsToPlay() && !ps.isPlaying) {
					ps.setTool(ps.PLAY);
					ps.playAll(tool, false);
					
				} else {
					if (ps.isPlaying) ps.stopAll(tool);
					else ps.showMessage(R.string.kein_play);
				}
				
			}
		});
        

        ImageButton screw=findViewById(R.id.imageButtonScrewdriver);
        screw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// As with play, the previously active tool is captured before switching to the
				// screwdriver and passed on to play.
				int tool=ps.getTool();
				ps.hideHint();
				ps.setTool(ps.SCREWDRIVER);
				ps.play(true, tool, 361, false);
			}
		});

        
        ImageButton move=findViewById(R.id.imageButtonMove);
        move.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ps.hideHint();
				ps.setTool(ps.MOVE);
			}
		});
        
        
        ImageButton select=findViewById(R.id.imageButtonSelect);
        select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection tool cannot be chosen while elements are playing.
				if (ps.isPlaying==false) {
					ps.hideHint();
					ps.setTool(ps.SELECT);
				}
			}
		});

        ImageButton pincet=findViewById(R.id.imageButtonTweezer);
        pincet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ps.hideHint();
				ps.setTool(ps.TWEEZER);
			}
		});

        ImageButton rotate=findViewById(R.id.imageButtonRotate);
        rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ps.hideHint();
				ps.setTool(ps.ROTATE);
			}
		});
     
	    Button flip= findViewById(R.id.buttonFlip);
	    flip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipPlate();
					
			}
		});

        ImageButton clear=findViewById(R.id.imageButtonReset);
	    clear.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override

	        	public void onClick(View v) {
	        		ps.hideHint();
					ps.invalidate();
	                // Marks the pending action as reset so a positive answer in the dialog clears
	                // the workspace.
	                actionToDo=1; // delete
					FragmentManager fm=MainActivity.this.getFragmentManager();
					Functions.showInitText(getApplicationContext(), fm, R.string.reset_titel, R.string.reset_text, R.string.ja, R.string.nein);
	        	}
	        });
	    
	    ImageButton find=findViewById(R.id.imageButtonFind);
	    find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisplayMetrics metrics=new DisplayMetrics();
            	getWindowManager().getDefaultDisplay().getMetrics(metrics);
            	// Passes the current display size in pixels, read fresh on each press rather than
            	// from the field filled in onCreate.
            	ps.findAll(metrics.widthPixels, metrics.heightPixels, true);
			}
		});
	    
	    TextView text= findViewById(R.id.textDebug);
	    Typeface typeface=Typeface.createFromAsset(this.getAssets(),"cac_champagne.ttf");
	    text.setTextSize(30);
	    text.setTypeface(typeface);
	    // Both test buttons follow the withTestButtons field, so changing that one value shows or
	    // hides them together.
	    flip.setVisibility(withTestButtons);
	    find.setVisibility(withTestButtons);
	}

	
	
	/** Shows an HTML file from the assets in a dialog.
	 * @param title dialog title
	 * @param url asset path of the HTML file
	 */
	protected void showWebView(String title, String url) {
		AlertDialog.Builder alert= new AlertDialog.Builder(this);
		alert.setTitle(title);  
		WebView wv=new WebView(this);
		// The url is relative to the assets folder, for example "info/x.html" loads that asset
		// into the WebView.
		wv.loadUrl("file:///android_asset/"+url); 
		alert.setView(wv);
		alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {  
				dialog.dismiss();  
			} 
		});
		alert.show();  
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		// The BaseView receives both the stored preferences and an editor, so it can read saved
		// state and write during restore.
		ps.restoreState(settings, editor);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isActive is a static flag that is true only between onResume and onPause.
		isActive=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActive=false;
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		// Saving happens on every pause, so state written here is what onStart restores next time.
		ps.saveState(editor);
	}

	@Override
	public void onDialogPositiveClick(InfoFragment info) {
        // Action 1 resets the workspace using the same preferences that save and restore use.
        if (actionToDo==1) {
    		SharedPreferences settings = getPreferences(MODE_PRIVATE);
    		SharedPreferences.Editor editor=settings.edit();
    		ps.reset(settings, editor);
        }
        else if (actionToDo==2) {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen off the back stack, and the two other flags open it as
		// a separate task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
		    startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		    // If no app handles the store scheme, the same package page is opened as a web address
		    // instead.
		    startActivity(new Intent(Intent.ACTION_VIEW,
		    		Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
        }
        // Cleared after either action so a later confirmation cannot repeat it.
        actionToDo=0;
	}

	@Override
	public void onDialogNegativeClick(InfoFragment info) {
        // A declined confirmation leaves nothing for a later dialog to act on.
        actionToDo=0;
	}

	public void showFinishMessage() {
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	public void flipPlate() {
		// 36 steps spaced 20 ms apart: steps 0 to 34 set rotationY to step*10 degrees (0 to 340)
		// over 0 to 680 ms, and the last step at 700 ms resets the rotation and flips the
		// BaseView.
		final int number=36;
		// A main-looper Handler ensures the rotation changes run on the UI thread, which owns the
		// preview view.
		final Handler startFlipping = new Handler(Looper.getMainLooper());
		for (int ii=0;ii<number; ii++) {
		final int step=ii;
		if (ii<(number-1)) {
		    startFlipping.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	// setRotationY exists only from Honeycomb on, so older devices skip the
		        	// animation but still reach the final flip.
		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        		preview.setRotationY(step*10);
		        	}
		        }
		    }, ii*20); 
			} else {
				startFlipping.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        		preview.setRotationY(0);
			        	}
			        	// The flip happens only after the rotation is reset to 0, at the end of
			        	// the animation.
			        	ps.flip();
			        }
			    }, ii*20); 
				
		   }
		}
	}
}
