/*
 * Home-screen widget provider that draws the last stored air-quality record and keeps a background
 * refresher running. AggiornaWidget gets the '#'-separated record under "UltimaAriaWidget" in the
 * "SETTINGS" preferences through CaricaUltimiDatiWidget. That call also fills the static weather
 * fields that the drawing step reads next, so the load must come before they are used. onUpdate
 * and onEnabled start the refresher: a periodic WorkManager job on API 31 and up, a foreground
 * service on 26 to 30, and a plain service below that. Each redraw also shifts a persisted offset,
 * "Aleatorio", that is added to the shown AQI.
 */
package ffz.it.airquality;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Widget extends AppWidgetProvider {


    /**
     * Set in this class only as a side effect of CaricaUltimiDatiWidget and written into the
     * widget by AggiornaWidget; they keep their last loaded values when a load fails.
     */
    public static String Temperatura = "";
    public static String Umidita = "";
    public static String Icona = "";

    public static String AlbaTramonto = "";

    /**
     * Custom action that onReceive answers by opening MainActivity.
     */
    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

    public static String ACTION_ON = "ActionOn";

    /**
     * 15 minutes is the shortest interval WorkManager accepts for periodic work.
     */
    private static final int TempoCheckWorker=15; //tempo in minuti del work manager


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.AggiornaWidget(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            // From API 31 a PendingIntent must declare its mutability; FLAG_UPDATE_CURRENT keeps
            // an existing matching intent and replaces its extras.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            //imposto il rimando a mainActivity quando viene clickato il widget
            Intent intent2 = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, flag);


            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);

            // This RemoteViews carries only the click handler, and the partial update merges it
            // into what AggiornaWidget drew instead of replacing the layout.
            views.setOnClickPendingIntent(R.id.ImageWidget_Sfondo, pendingIntent);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }

        //avvio il service (se android 12 avvio il worker)
        final Intent intentservice= new Intent(context, ServiceBackgroundNew.class);
        // On API 31+ each call enqueues a periodic request; below that the service is started
        // directly, in the foreground from API 26.
        if (Build.VERSION.SDK_INT >= 31) {

            Log.e("WORKER","Avvio PeriodicWorkRequest  - MyAppWidgetProvider onUpdate()");
            PeriodicWorkRequest downloadWorkRequest =
                    new PeriodicWorkRequest.Builder(WorkerBackground.class,
                            TempoCheckWorker,TimeUnit.MINUTES)
                            .build();
            WorkManager.getInstance(context).enqueue(downloadWorkRequest);
        }else if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intentservice);
        } else {
            context.startService(intentservice);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs for every broadcast, before super.onReceive dispatches to onUpdate, onEnabled or
        // onDisabled, so an update broadcast redraws the widget twice.
        this.AggiornaWidget(context);

        //si scatena l'evento quando elimino un widget
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing or invalid widget ID is skipped.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        }else{ //è stato cliccato qualcosa del widget
            if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {
                try{
                    intent.getStringExtra("msg");
                } catch (NullPointerException e) {

                }
                Intent newIntent = new Intent(context, MainActivity.class);
                // Launching from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context){

        try{
            // Runs when the first instance is placed; any exception while starting the refresher
            // is logged and not rethrown.
            super.onEnabled(context);
            this.AggiornaWidget(context);
            Uty.isWidgetInseritoAdesso=true;
            Log.e("WIDGET","INSERITO!!!!!!!!!!");

            //avvio il servizio
            final Intent intentservice= new Intent(context, ServiceBackgroundNew.class);
            if (Build.VERSION.SDK_INT >= 31) {

                //avvio worker per api 31 e successive api
                PeriodicWorkRequest downloadWorkRequest =
                        new PeriodicWorkRequest.Builder(WorkerBackground.class,
                                TempoCheckWorker,TimeUnit.MINUTES)
                                .build();
                WorkManager.getInstance(context).enqueue(downloadWorkRequest);
            }else if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intentservice);
            } else {
                context.startService(intentservice);
            }


        }catch (Exception e){
            Log.e("WIDGET ECCEZIONE",e.toString());
        }

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.e("WIDGET","ELIMINATO");
        // Called after the last instance is removed; stores 0 under MinutiProssimoLancioWorker.
        SalvaImpostazioniFloat(context,"MinutiProssimoLancioWorker",0);
    }

    /**
     * Builds a fresh RemoteViews and applies it to every instance through the provider's
     * ComponentName. When no valid record is stored, only the date label, temperature, humidity
     * and weather icon are set, and the other views show what the layout defines.
     */
    public void AggiornaWidget(Context context) {
        // Shifts the stored offset by one step on each redraw, before it is read back below.
        this.ModificaAleatorio(context);

        String data = Calendar.getInstance().getTime().toString();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
        ComponentName thisWidget = new ComponentName(context, Widget.class);
        QualitaAria qualita = this.CaricaUltimiDatiWidget(context);
        remoteViews.setTextViewText(R.id.TWLabDebug, data);
        remoteViews.setOnClickPendingIntent(R.id.ImageWidget_Sfondo, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        //controllo se ho permessi di gps background
        boolean isPermessiOK = this.isPermessiGpsOk(context);
        if (qualita != null) {
            // The shown AQI is the stored value plus the truncated offset: Aqi 42 with an offset
            // of 1.3 shows 43, and with -0.7 it shows 42.
            int qualitaAqiMem = qualita.Aqi + this.CaricaAleatorio(context);
            Log.e("ServizioBackgroundNEW", "qualita mem aqi" + qualitaAqiMem);
            remoteViews.setTextViewText(R.id.TW_Widget_ValAQI, "" + qualitaAqiMem);

            int qualitaString = Uty.getQualitaLabelFromValue(qualitaAqiMem, qualita.isArpa);
            String scritta_qualita = "";
            // -1 from Uty.getQualitaLabelFromValue means no label, which leaves the text empty.
            if (qualitaString != -1) {
                scritta_qualita = context.getText(qualitaString).toString().toUpperCase();
            }
            // Without background location on API 29+, the city name is replaced by a prompt; only
            // the in-memory record changes.
            if (!isPermessiOK) qualita.Nome = "Enable PERMISSION GPS";
            remoteViews.setTextViewText(R.id.TW_WidgetQualita, scritta_qualita);
            remoteViews.setTextViewText(R.id.TW_Widget_NomeCitta, qualita.Nome);
            remoteViews.setImageViewResource(R.id.ImageWidget_Sfondo, Uty.getIDImageAqiWidget(qualitaAqiMem, qualita.isArpa));
            remoteViews.setImageViewResource(R.id.icona_widget_allergie, Uty.getIDImageAllergia(qualitaAqiMem));
            remoteViews.setImageViewResource(R.id.icona_widget_bimbi, Uty.getIDImageBambini(qualitaAqiMem));
            remoteViews.setImageViewResource(R.id.icona_widget_sport, Uty.getIDImageSport(qualitaAqiMem));
        }
        remoteViews.setTextViewText(R.id.TW_Widget_Temperatura, "" + Temperatura);
        remoteViews.setTextViewText(R.id.TW_Widget_Umidita, "" + Umidita);
        // When MainActivity.isDebug is set, the date label is overwritten with the stored
        // UltimoDownloadWorker value.
        if(MainActivity.isDebug) {
            remoteViews.setTextViewText(R.id.TWLabDebug, this.CaricaImpostazioni(context,"UltimoDownloadWorker"));
        }

        //imposto l'icona meteo
        if (Icona.contains("*")) {
            // An icon code containing "*" selects the forecast icon set after the star is removed;
            // the static field changes too, but the next successful load reads it again from
            // storage.
            Icona = Icona.replace("*", "");
            remoteViews.setImageViewResource(R.id.meteo_widget_icona, Uty.getIDImageResourcesMeteoForecastW(Icona));
        } else {
            remoteViews.setImageViewResource(R.id.meteo_widget_icona, Uty.getIDImageResourcesMeteoW(Icona));
        }
        // A failure while applying the views is logged instead of propagating out of the receiver.
        try {
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        } catch (Exception e) {
            Log.e("ServizioBackgroundNEW", "Eccezione:" + e.toString());
        }
    }

    /**
     * Takes a random step of -0.1, 0 or +0.1: two nextInt(2) draws, each 0 or 1, are subtracted
     * and divided by 10. The result is clamped to [-4, 4] and saved, so 3.95 + 0.1 becomes 4. With
     * nothing stored the load returns -10000, so the first call saves -4.
     */
    public int ModificaAleatorio(Context context){
        float risultato = this.CaricaImpostazioniFloat(context,"Aleatorio");
        Random r = new Random();
        float max=2f;
        float randomSeed=(r.nextInt((int) max) - r.nextInt((int) max));
        float newValore=risultato+randomSeed/10;

        if(newValore>4)newValore=4;
        if(newValore<-4)newValore=-4;
        this.SalvaAleatorio(context,newValore);
        return (int) newValore;
    }

    /**
     * The cast truncates toward zero, so 1.05 gives 1 and -3.9 gives -3.
     */
    public int CaricaAleatorio(Context context){
        return (int) this.CaricaImpostazioniFloat(context,"Aleatorio");
    }

    public void SalvaAleatorio(Context context,float valore){
        SalvaImpostazioniFloat(context,"Aleatorio",valore);
    }

    /**
     * Expects exactly 13 '#'-separated fields: the isArpa flag ("1" for true), AQI, name, Co2,
     * pm10, pm25, o3, no2, download minute count, temperature, humidity, icon code and
     * sunrise/sunset text. Returns null for a string of 5 characters or fewer, or for a different
     * field count. String.split drops trailing empty fields, so a record ending in empty values is
     * also rejected.
     */
    public static QualitaAria CaricaUltimiDatiWidget(Context context) {
        QualitaAria qualita = new QualitaAria();
        String dato = CaricaImpostazioni(context, "UltimaAriaWidget");
        Log.e("Widget", "Dati caricati=" + dato);
        if (dato != "" && dato.length() > 5) {
            String[] Appoggio = dato.split("#");
            if (Appoggio.length == 13) {

                if(Appoggio[0].equals("1")){
                    qualita.isArpa=true;
                }else{
                    qualita.isArpa=false;
                }

                qualita.Aqi = Uty.ConvertToInt32(Appoggio[1]);
                qualita.Nome = Appoggio[2];
                qualita.Co2 = Appoggio[3];
                qualita.pm10 = Appoggio[4];
                qualita.pm25 = Appoggio[5];
                qualita.o3 = Appoggio[6];
                qualita.no2 = Appoggio[7];
                qualita.DataScaricamento_TotMinuti = Uty.ConvertToInt32(Appoggio[8]);
                Temperatura=Appoggio[9];
                Umidita=Appoggio[10];
                Icona=Appoggio[11];
                AlbaTramonto=Appoggio[12];
                // Also updates the shared night flag from the sunrise/sunset text, as a side
                // effect.
                Uty.isNotteOra=Uty.isNotte(AlbaTramonto);
            }
            else{
                return null;
            }
        }else{
            return null;
        }
        Log.e("Widget", "Dati caricati=" + dato);

        return qualita;
    }

    public boolean isPermessiGpsOk(Context c) {
        // Background location is a separate permission only from API 29, so older versions count
        // as granted.
        if (Build.VERSION.SDK_INT < 29) return true;
        int permissionCheck = ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Salvataggio impostazioni
     */
    public static void SalvaImpostazioni(Context contesto, String ID, String dato) {
        // commit() writes synchronously; any failure is ignored.
        try {
            SharedPreferences.Editor editor = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
            editor.putString(ID, dato);
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Caricamento impostazioni
     */
    public static String CaricaImpostazioni(Context context, String ID) {
        SharedPreferences settings = null;
        // Gives "" both for a missing key and when reading fails.
        String risultato = "";
        try {
            settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            risultato = settings.getString(ID, ""); //ritorno vuoto di default
            return risultato;
        } catch (Exception e) {

        }
        return risultato;
    }

    /**
     * Caricamento impostazioni
     */
    public static float CaricaImpostazioniFloat(Context context, String ID) {
        SharedPreferences settings = null;
        // Stays 0 if reading fails, for example when getFloat throws ClassCastException because
        // the key holds a non-float value, so 0 signals a failure and -10000 a missing key.
        float risultato = 0;
        try {
            settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            risultato = settings.getFloat(ID, -10000); //ritorno -10000 se non carico nulla
            return risultato;
        } catch (Exception e) {

        }
        return risultato;
    }

    /**
     * Salvataggio impostazioni
     */
    public static void SalvaImpostazioniFloat(Context contesto, String ID, float dato) {
        SharedPreferences.Editor editor = null;
        // The commit is synchronous, so the value is stored when this returns; errors are ignored.
        try {
            editor = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
            editor.putFloat(ID, dato);
            editor.commit();
        } catch (Exception e) {

        }
    }


}
