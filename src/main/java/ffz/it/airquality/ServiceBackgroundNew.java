package ffz.it.airquality;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Servizio avviato dal Widget sotto Android 12 (startForegroundService da API 26, startService
 * prima). Accoda una esecuzione di WorkerBackground, che fa l'aggiornamento dei dati e del widget
 * (con il suo controllo dei 30 minuti), poi si ferma.
 */
public class ServiceBackgroundNew extends Service {

    private static final String ID_CANALE = "ServiceBackgroundNew";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Avviato con startForegroundService deve chiamare startForeground entro pochi secondi.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel canale = new NotificationChannel(ID_CANALE, "Background update", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(canale);
            Notification notifica = new Notification.Builder(this, ID_CANALE)
                    .setContentTitle("Updating air quality")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .build();
            startForeground(1, notifica);
        }

        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(WorkerBackground.class).build());

        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
