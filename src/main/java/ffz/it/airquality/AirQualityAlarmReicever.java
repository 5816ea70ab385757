package ffz.it.airquality;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Riceve l'allarme impostato da Uty.AlarmServiceProcess. L'allarme scatta una sola volta, quindi
 * qui viene riarmato per il controllo successivo.
 */
public class AirQualityAlarmReicever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uty.AlarmServiceProcess(context);
    }
}
