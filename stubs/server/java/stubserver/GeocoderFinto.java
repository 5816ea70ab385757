/*
 * GeocoderFinto: fa le veci del servizio di geocodifica del telefono (android.location.Geocoder),
 * che Robolectric non ha: un'ombra di Robolectric che risponde con il luogo piu' vicino dei dati
 * di ServerFinto. L'avvio e i test la attivano con @Config(shadows = GeocoderFinto.class) e vi
 * mettono il server acceso; senza server il telefono non trova nomi.
 */
package stubserver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderFinto {

    public static ServerFinto server;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        List<Address> indirizzi = new ArrayList<Address>();
        if (server != null) {
            Address a = new Address(Locale.getDefault());
            a.setLocality(server.NomePiuVicino(lat, lon));
            indirizzi.add(a);
        }
        return indirizzi;
    }
}
