/*
 * Search screen that queries cities as the user types and lists the matches. A one-second search
 * timer, started on the first non-empty edit, sends at most one WebService.RicercaCitta request
 * per edit, each tagged with an incremented ID_UltimaChiamata. A 200 ms display timer rebuilds the
 * result list from the static listaRisultati whenever isRisultatiDisponibili is set. Both timers
 * post their work to Handlers created with the activity, so view updates and the shared flags are
 * handled on that thread. Tapping a result stores it in MainActivity.CittaRicercata and closes the
 * screen.
 */
package ffz.it.airquality;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Ricerca extends Activity 
{
	public static List<CittaClass> listaRisultati = new ArrayList<CittaClass>();
	public static boolean isRisultatiDisponibili = false;
	public static Context contesto;
	/**
	 * Incremented before each request, so a request's ID equals this value only while it is the
	 * most recent one sent.
	 */
	public static int ID_UltimaChiamata=0; //id relativo all'ultima chiamata di ricerca fatta
	/**
	 * True while the display task is writing result rows; the search task sends no request while
	 * it is set.
	 */
	public static boolean StoScrivendo = false;
	public static InterstitialAd interstitial;

	private Timer mTimer = null;
	private Timer mTimerSearch = null;
	private Handler mHandler = new Handler();
	private Handler mHandlerSearch = new Handler();
	/**
	 * Cleared by every text edit and set by the next search tick, so each burst of typing yields
	 * one request with the text present at that tick: typing two letters between ticks sends a
	 * single search for the full text.
	 */
	private static boolean isRicercaInCorso=false;
	
	@Override
    protected void onCreate( Bundle icicle ) 
	{
        super.onCreate( icicle );
        setContentView(R.layout.ricerca);

		contesto=this;  //imposto la variabile statica con questa activity
		VisualizzaInterstiziale();
        //chiamate di metodo
        InizializzaEventi();

		AvviaTimer();

		//setto il focus sul campo testo
		EditText EDChiave = (EditText) findViewById(R.id.EDChiave);
		EDChiave.requestFocus();

    }

	
	public void InizializzaEventi(){
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final EditText EDChiave = (EditText) findViewById(R.id.EDChiave);
		EDChiave.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				
				//avvio il timer che lancia la ricerca se non ancora attivo
				isRicercaInCorso = false; //indica che ne devo creare una nuova
				
				// Only a non-empty field starts the search timer; once started it keeps ticking
				// until onStop, so later edits only reset isRicercaInCorso.
				if(EDChiave.getText().toString().length()>0){
					if(mTimerSearch==null){
						AvviaTimerSearch();
					}
				}
			}
		}); 

	}
	
	
	/**
	 * Shows the ad over MainActivity.activity only when an interstitial is held in the static
	 * field and MainActivity.isFree is true, then resets MainActivity.nRicaricaInterstitial2 to
	 * its default.
	 */
	public static void VisualizzaInterstiziale() {

	    if(interstitial==null){
	        return;
		}
		if(!MainActivity.isFree){
	        return;
		}
		if (interstitial != null) {
				interstitial.show(MainActivity.activity);
				MainActivity.nRicaricaInterstitial2=MainActivity.nRicaricaInterstitial2_default;
		}
	}
	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Both timers are cancelled and nulled so nothing posts to this activity while stopped;
		// onRestart brings back only the display timer, and the search timer returns with the next
		// non-empty edit.
		if (mTimerSearch != null) {
	           mTimerSearch.cancel();
	           
	    }
		//cancello il timer
		mTimerSearch = null;
		
		
	    if (mTimer != null) {
            mTimer.cancel();
            
        }
	    //cancello il timer
	    mTimer = null;
		
		LinearLayout LLR = (LinearLayout) findViewById(R.id.LLRisultati);
		LLR.invalidate();
	}
	
	
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		AvviaTimer();
	}

	public void AvviaTimer()
	{
		if (mTimer != null) {
            mTimer.cancel();
            
        } else {
            // recreate new
            mTimer = new Timer();
        }
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, 200); //ogni 200 millisecondi controllo se devo aggiornare qualcosa
	}
	
	public void AvviaTimerSearch()
	{
		if (mTimerSearch == null) {
            // recreate new
            mTimerSearch = new Timer();
        }
        if(mTimerSearch!=null){
        	mTimerSearch.scheduleAtFixedRate(new TimeDisplayTimerTaskSearch(), 0, 1000); //ogni 1 secondo controllo che ho scritto
        }
		
	}
	
	
	class TimeDisplayTimerTaskSearch extends TimerTask {

        @Override
        public void run() {
            // eseguo sul thread dell'handler
            mHandlerSearch.post(new Runnable() {
                @Override
                public void run() {
                		
                		if(isRicercaInCorso)return;
                		isRicercaInCorso=true;
                		final EditText EDChiave = (EditText) findViewById(R.id.EDChiave);
                		if(EDChiave.getText().toString().length()>0){
                			//eseguo la ricerca
                			if(!StoScrivendo){
                                Log.e("Ricerca"," AVVIO RICERCA key="+EDChiave.getText().toString());
                				ID_UltimaChiamata=ID_UltimaChiamata+1;
                				WebService.RicercaCitta(EDChiave.getText().toString(),ID_UltimaChiamata);
                			}
                			else{
                				Log.e("Ricerca"," STO SCRVIENDO () key="+EDChiave.getText().toString());
                			}
                		}
                		else{
                			// Empty field: clear any rows already shown.
                			LinearLayout LLR = (LinearLayout) findViewById(R.id.LLRisultati);
                			if(LLR.getChildCount()>0){
                				LLR.removeAllViews();
                			}
                			LLR.invalidate();
                		}
                }
            });
        }
	    
	}
	
	
	class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // eseguo sul thread dell'handler
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	if(StoScrivendo)return;
                	
                	if(isRisultatiDisponibili)	
                	{
                		LinearLayout LLR = (LinearLayout) findViewById(R.id.LLRisultati);
                		// Old rows are removed first, so each new result set replaces the previous
                		// one instead of being appended to it.
                		if(LLR.getChildCount()>0){
                			LLR.removeAllViews();
                      		LLR.invalidate();
                		}
                		
                		StoScrivendo = true;
                		for(CittaClass cc: listaRisultati){
                			ScriviRisultato(cc); //scrivo il risultato
                		}
                		// Clearing the flag after the loop stops the next 200 ms tick from
                		// redrawing the same list again.
                		isRisultatiDisponibili = false;
                		StoScrivendo = false;

                	}
      
                }
            });
        }   
    }
	
	/**
	 * Adds one tappable row to LLRisultati: the city name in 20sp grey over a 13sp line with the
	 * country, followed by the province in parentheses when the province is non-empty.
	 */
	public void ScriviRisultato(final CittaClass citta){
	

		LinearLayout LLR = (LinearLayout) findViewById(R.id.LLRisultati);
		
		LinearLayout llv = new LinearLayout(contesto);
		llv.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0,15,0,20);
		llv.setLayoutParams(layoutParams);
		llv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pick is handed back through a static field; the screen then closes.
				MainActivity.CittaRicercata=citta;
				finish();
			}
		});


		
		TextView tw_nomecitta = new TextView(contesto);
		tw_nomecitta.setTextSize(20);
		tw_nomecitta.setTextColor(Color.GRAY);
		tw_nomecitta.setText(citta.name);
		
		
		TextView tw_regione = new TextView(contesto);
		tw_regione.setTextSize(13);
		if(citta.provincia!="" && citta.provincia.length()>0){
			tw_regione.setText(citta.country+" ("+citta.provincia+")");
		}else{
			tw_regione.setText(citta.country);
		}
		
		
		//inserisco i textview nel linear layout
		llv.addView(tw_nomecitta);
		llv.addView(tw_regione);
			
		
		LLR.addView(llv);
	}
	
}
