/*
 * MediaStoreFinto: fa le veci di MediaStore.Images.Media.getBitmap del telefono, a cui Robolectric
 * risponde con un'immagine vuota: un'ombra di Robolectric che legge e decodifica l'immagine
 * dell'Uri, come fa il telefono. L'avvio e i test la attivano con @Config(shadows = ...).
 */
package stubserver;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class MediaStoreFinto {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
