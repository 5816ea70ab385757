/*
 * Builds a shareable air-quality photo card and lets the user share it. The caller sets the static
 * fotoUri first, and getScreenSize must fill screen_w before CaricaImmagine runs, because every
 * bitmap is scaled to a screen_w square. CaricaImmagine loads and scales the photo, then
 * DisegnaSuImg stacks the AQI, weather and icon overlays on it and writes the values read from
 * MainActivity and Uty. The result goes to imgFoto and to the static bitmapShare. Sharing runs
 * CondividiFoto (asking for storage permission before Android 10), then CondividiBitmap, which
 * saves through SaveImageToGalleryNew and opens a send chooser.
 */
package ffz.it.airquality;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class Foto extends Activity {
    /**
     * Set to this activity in onCreate; SalvaBitmap reads it to build the FileProvider URI, so
     * saving before onCreate would fail.
     */
    public static Context contesto;
    /**
     * Source image read by CaricaImmagine; it must be assigned before this activity starts.
     */
    public static Uri fotoUri;
    public static InterstitialAd interstitial;
    public static int screen_h;
    /**
     * Width in pixels from getScreenSize; the photo and every overlay are scaled to screen_w by
     * screen_w so they line up pixel for pixel.
     */
    public static int screen_w;
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    static final int WRITE_EXTERNAL_STORAGE = 992;
    /**
     * Latest image to share: the plain resized photo after CaricaImmagine, replaced by the
     * composed card once DisegnaSuImg completes.
     */
    private static Bitmap bitmapShare;
    private static boolean EffectOverlay;
    int altezzaPxBarraNera = 0;
    int altezzaTesto1 = 0;
    int posizioneLineaBianca = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto);

        InizializzaEventi();
        // Must come before CaricaImmagine, because the resize there uses screen_w.
        getScreenSize();
        // Assigned before any share action can run, since SalvaBitmap depends on it.
        contesto = this;

        // interstiziale
        VisualizzaInterstiziale();

        // carica immagine
        CaricaImmagine();
    }

    // inizializza gli eventi
    public void InizializzaEventi() {
        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView ButtShare = findViewById(R.id.ButtShare);
        ButtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whatever bitmapShare holds at click time, so it may be the plain photo if
                // composition failed.
                CondividiFoto(bitmapShare);
            }
        });
    }

    /**
     * Shows the interstitial only when one is loaded and the user is on the free tier, then resets
     * MainActivity.nRicaricaInterstitial2 to its default value.
     */
    public static void VisualizzaInterstiziale() {

        // controllo se e' gia stato inizializzato
        if (interstitial == null) return;

        // no premium
        if (!MainActivity.isFree) return;

        if (interstitial != null) {
            interstitial.show(MainActivity.activity);
            MainActivity.nRicaricaInterstitial2 = MainActivity.nRicaricaInterstitial2_default;
        }

    }

    private void CaricaImmagine() {
        try {

            // carica immagine da uri
            Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), fotoUri);

            // resize immagine in base allo schermo
            bmp = get_Resized_Bitmap(bmp, screen_w, screen_w);
            // Stored before the overlays are drawn, so sharing still has an image if DisegnaSuImg
            // stops early.
            bitmapShare = bmp;

            // inserisco scritta
            DisegnaSuImg(bmp);

        } catch (IOException e) {
            // A failed load only logs the error, so imgFoto stays as the layout defines it and
            // bitmapShare keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Scales each axis on its own, so aspect ratio is not kept. Note the parameter order is height
     * then width. Example: 1000x500 to 720,720 gives scaleWidth 0.72 and scaleHeight 1.44,
     * producing about 720x720.
     */
    public Bitmap get_Resized_Bitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    public void DisegnaSuImg(Bitmap bmp_from_uri) {
        try {
            String misura_anglosassoni = MainActivity.CaricaImpostazioni("Setting_MisureAnglosassoni");
            // Only the exact stored value "OK" turns on imperial units for the temperature text.
            boolean bUnitaMisureAnglosassoni = misura_anglosassoni.equals("OK");


            BitmapFactory.Options opt = new BitmapFactory.Options();
            String meteoFile = Uty.getMeteoString();

            /// SOVRAPPOSIZIONI IMMAGINI (off screen)
            // sfondo aqi
            Bitmap img_aqi = BitmapFactory.decodeResource(getResources(), Uty.getIDImageAqiSovrapponiFoto(), opt);
            // Each overlay is forced to the same square as the photo; overlay draws the second
            // image at the origin, so a size mismatch would shift or crop it.
            Bitmap img_aqi_resized = get_Resized_Bitmap(img_aqi, screen_w, screen_w);
            Bitmap imgAddToZoom = overlay(bmp_from_uri, img_aqi_resized);

            // sovrapposizione meteo
            Bitmap img_meteo = null;
            // Any weather string not matched below, including an empty one, falls back to the
            // variable-weather picture.
            if (meteoFile.equals("sole")) {
                img_meteo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_meteo_sole);
                img_meteo = get_Resized_Bitmap(img_meteo, screen_w, screen_w);
            } else if (meteoFile.equals("nuvoloso")) {
                img_meteo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_meteo_nuvoloso);
                img_meteo = get_Resized_Bitmap(img_meteo, screen_w, screen_w);
            } else if (meteoFile.equals("pioggia")) {
                img_meteo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_meteo_pioggia);
                img_meteo = get_Resized_Bitmap(img_meteo, screen_w, screen_w);
            } else if (meteoFile.equals("neve")) {
                img_meteo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_meteo_neve);
                img_meteo = get_Resized_Bitmap(img_meteo, screen_w, screen_w);
            } else if (meteoFile.equals("nebbia")) {
                img_meteo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_meteo_nebbia);
                img_meteo = get_Resized_Bitmap(img_meteo, screen_w, screen_w);
            } else if (meteoFile.equals("temporali")) {
                img_meteo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_meteo_temporale);
                img_meteo = get_Resized_Bitmap(img_meteo, screen_w, screen_w);
            } else {
                img_meteo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_meteo_variabile);
                img_meteo = get_Resized_Bitmap(img_meteo, screen_w, screen_w);
            }
            imgAddToZoom = overlay(imgAddToZoom, img_meteo);

            // sovrapposizione icona
            if (Uty.getIDImageIconSovrapponiFoto() != 0) {
                Bitmap img_icon = BitmapFactory.decodeResource(getResources(), Uty.getIDImageIconSovrapponiFoto(), opt);
                img_icon = get_Resized_Bitmap(img_icon, screen_w, screen_w);
                imgAddToZoom = overlay(imgAddToZoom, img_icon);
            }


            // disegna valori
            String testo_luogo = "";
            // A missing place or the literal name "NULL" leaves the text empty, and
            // drawTextToBitmap then returns the bitmap unchanged.
            if (MainActivity.qualita != null && MainActivity.qualita.Nome != null && !MainActivity.qualita.Nome.equals("NULL"))
                testo_luogo = MainActivity.qualita.Nome;
            // drawTextToBitmap returns a new mutable copy each time, so every call must reassign
            // imgAddToZoom or the text is lost.
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, testo_luogo, "luogo");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, Uty.getDataComplete(), "dataOra");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, Uty.getTemperatura(bUnitaMisureAnglosassoni, MainActivity.isOnSearch), "temperatura");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, Uty.getUmidita(MainActivity.isOnSearch), "umidita");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, MainActivity.qualita.pm25, "pm25");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, MainActivity.qualita.no2, "no2");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, "" + MainActivity.qualita.Aqi, "aqi");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, "aqi", "aqi_l");
            imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, "" + MainActivity.qualita.Aqi, "aqi");

            // disegna aqi txt
            int idResStringValore = Uty.getQualitaLabelFromValue(MainActivity.qualita.Aqi, MainActivity.qualita.isArpa);
            // -1 means no label matches this AQI value, so no quality word is drawn.
            if (idResStringValore != -1) {
                String sValoreQualita = MainActivity.getTextFromResourcesID(idResStringValore).toUpperCase();
                imgAddToZoom = drawTextToBitmap(this, imgAddToZoom, sValoreQualita, "aqi_txt");
            }


            ImageView imgFoto = findViewById(R.id.imgFoto);
            imgFoto.setImageBitmap(imgAddToZoom);
            // Replaces the plain photo, so later shares send the composed card.
            bitmapShare = imgAddToZoom;

        } catch (Exception e) {
            // Any exception stops composition silently; the view is not updated and bitmapShare
            // keeps the resized photo.
            return;
        }
    }

    public void getScreenSize() {
        // Display.getSize gives the app window size in pixels; only the x value is used for
        // layout.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screen_w = size.x;
        this.screen_h = size.x;
    }

    /**
     * Returns a new bitmap with bmp1's size and config: bmp1 is drawn first, then bmp2 on top at
     * the origin, and any part of bmp2 outside bmp1's bounds is clipped.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }

    public Bitmap drawTendina(Bitmap bmp, boolean bCaricamentoArpa) {
        Bitmap.Config bitmapConfig = bmp.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bmp = bmp.copy(bitmapConfig, true);

        Canvas canvasMeteo = new Canvas(bmp);
        Paint paintMeteo = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintMeteo.setARGB(50, 0, 0, 0);                                    // rgb opacita

        // disegna barra nera opaca (startx, starty, endx, endy, paint)
        float div_punto = 1.5f;
        if (bCaricamentoArpa) div_punto = 1.3f;
        altezzaPxBarraNera = (int) (bmp.getHeight() - (bmp.getHeight() / div_punto));
        canvasMeteo.drawRect(0, (bmp.getHeight() / div_punto), bmp.getWidth(), bmp.getHeight(), paintMeteo);                                                           // startx(peso), starty(altezza), endx, endy

        // disegna linea bianca orizzontale
        Paint paintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBar.setARGB(200, 255, 255, 255);                                    // rgb opacita
        posizioneLineaBianca = bmp.getHeight() - (altezzaPxBarraNera / 2);
        canvasMeteo.drawLine(20, posizioneLineaBianca, bmp.getWidth() - 20, posizioneLineaBianca, paintBar);

        return bmp;
    }

    /**
     * Draws one label on a mutable copy of bmp and returns that copy. idText is compared with ==,
     * so callers must pass the same string literals used here; an equal string built at runtime
     * falls through to the default size and position. Sizes and offsets are per-mille of the
     * width, e.g. width 720 gives "temperatura" size 40*0.72=28, left 108, bottom offset 238.
     */
    public Bitmap drawTextToBitmap(Context context, Bitmap bmp, String text, String idText) {
        int setTextSize = 30;                                  // setta dimensione default
        int altezzaDalFondo = 100;                              // altezza default partendo dal basso dell'immagine
        int pesoText = 40;                                      // valore default peso (partendo da sinistra)
        int fine_width = bmp.getWidth();
        float scale = 1.0f;                                     // fattore applicato a dimensione e posizione del testo

        // controllo se esiste
        if (text == null || text == "" || text.length() == 0) return bmp;

        // dati specifici in base alle props
        if (text.equals("null")) text = "--";

        Resources resources = context.getResources();
        Bitmap.Config bitmapConfig = bmp.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bmp = bmp.copy(bitmapConfig, true);

        // disegna testo
        Paint pTxt = new Paint(Paint.ANTI_ALIAS_FLAG);

        // setta font
        AssetManager assetManager = getAssets();
        Typeface tf = Typeface.createFromAsset(assetManager, "fonts/gtregular.ttf");
        pTxt.setTypeface(tf);

        Canvas canvasTxt = new Canvas(bmp);

        // Computes this label's height from its fitted size, then places its baseline that far
        // above the bottom edge.
        if (idText == "mitrovo") {

            int altezzaTesto = setTextSizeForWidth(pTxt, bmp.getWidth() / 6, text);
            altezzaDalFondo = bmp.getHeight() - altezzaTesto;   // dalla barra nera in basso
            pesoText = 5;

        } else if (idText == "temperatura") {

            setTextSize = (int) (40 * (float) fine_width / 1000);
            altezzaDalFondo = (int)(331 * (float) fine_width / 1000);
            pesoText = (int) (150 * (float) fine_width / 1000);

        } else if (idText == "umidita") {
            setTextSize = (int) (40 * (float) fine_width / 1000);
            altezzaDalFondo = (int) (229 * (float) fine_width / 1000);
            pesoText = (int) (150 * (float) fine_width / 1000);

        } else if (idText == "pm25") {
            setTextSize = (int) (40 * (float) fine_width / 1000);
            altezzaDalFondo = (int) (128 * (float) fine_width / 1000);
            pesoText = (int) (150 * (float) fine_width / 1000);

        } else if (idText == "no2") {
            setTextSize = (int) (40 * (float) fine_width / 1000);
            altezzaDalFondo = (int) (25 * (float) fine_width / 1000);
            pesoText = (int) (150 * (float) fine_width / 1000);

        } else if (idText == "aqi_l") {
            setTextSize = (int) (40 * (float) fine_width / 1000);

        } else if (idText == "aqi") {
            // Width 720 gives size 100, the largest label, drawn centred with a downward shift.
            setTextSize = (int) (140 * (float) fine_width / 1000);

        } else if (idText == "aqi_txt") {
            // la dimensione del testo viene calcolata per occupare la larghezza disponibile
            int larghezzaDisponibile = (int) (210 * (float) fine_width / 1000);
            // The fitted size is written into pTxt here; setTextSize 0 stops the later setTextSize
            // call from overriding it. Example: width 720 gives 151 px of space.
            setTextSizeForWidth(pTxt, larghezzaDisponibile, text);
            setTextSize = 0;

        } else if (idText == "luogo") {
            setTextSize = (int) (100 * (float) fine_width / 1000);
            altezzaDalFondo = (int) (852 * (float) fine_width / 1000);
            pesoText = (int) (115 * (float) fine_width / 1000);

        } else if (idText == "dataOra") {
            setTextSize = (int) (30 * (float) fine_width / 1000);
            altezzaDalFondo = (int) (800 * (float) fine_width / 1000);
            pesoText = (int) (67 * (float) fine_width / 1000);
        }

        // text color - bianco
        pTxt.setColor(Color.rgb(255, 255, 255));

        // set color in base al testo
        if (idText == "aqi" || idText == "aqi_l" || idText == "aqi_txt")
            pTxt.setColor(Uty.getColorTextAqiFoto(MainActivity.qualita.Aqi));

        // text size in pixels
        if (setTextSize > 0) pTxt.setTextSize(((int) (setTextSize * scale)));

        // se testo specifico, rendi con shadow
        if (idText == "luogo" || idText == "dataOra") {
            // A thin black shadow, offset 1 px down, keeps the white text readable on light
            // photos.
            pTxt.setShadowLayer(1f, 0f, 1f, Color.BLACK);
        }

        Rect rect_clip = new Rect();
        Rect textBounds = new Rect();
        if (idText == "aqi" || idText == "aqi_l" || idText == "aqi_txt") {
            // per i valori aqi centra il testo in automatico rispetto al riquadro
            canvasTxt.getClipBounds(rect_clip);
            // With no clip set, the clip bounds cover the whole bitmap, so x and y centre the
            // text's measured box on the image.
            int cHeight = rect_clip.height();
            int cWidth = rect_clip.width();
            pTxt.setTextAlign(Paint.Align.LEFT);
            pTxt.getTextBounds(text, 0, text.length(), textBounds);
            // Subtracting textBounds.left and bottom corrects for glyph bearing and descent, so
            // the visible ink is centred rather than the origin point.
            float x = cWidth / 2f - textBounds.width() / 2f - textBounds.left;
            float y = cHeight / 2f + textBounds.height() / 2f - textBounds.bottom;

            if (idText == "aqi") {
                // Moves the number below centre; width 720 gives +36 px, while "aqi_l" goes 21 px
                // up and "aqi_txt" goes 108 px down.
                y = y + (int) (50 * (float) fine_width / 1000);
            } else if (idText == "aqi_l") {
                y = y - (int) (30 * (float) fine_width / 1000);
            } else if (idText == "aqi_txt") {
                y = y + (int) (150 * (float) fine_width / 1000);
            }

            canvasTxt.drawText(text, x, y, pTxt);

        } else {
            // per tutti gli altri, disegna in base agli offset settati
            pTxt.getTextBounds(text, 0, text.length(), textBounds);
            // Baseline y is measured up from the bottom edge, so altezzaDalFondo 238 on a 720 px
            // image draws at y 482.
            canvasTxt.drawText(text, pesoText * scale, (bmp.getHeight() - altezzaDalFondo) * scale, pTxt);

        }

        return bmp;
    }

    // setta la grandezza del testo per far occupare quella larghezza
    private static int setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
        try {
            // Pick a reasonably large value for the test. Larger values produce
            // more accurate results, but may cause problems with hardware
            // acceleration.
            final float testTextSize = 48f;
            paint.setTextSize(testTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Calculate the desired size as a proportion of our testTextSize.
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();
            paint.setTextSize(desiredTextSize);
            bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.height() + (bounds.height() * 10 / 100);          // altezza del testo piu' un margine del 10%
        } catch (Exception e) {
            // dimensione arbitraria
            return 30;
        }
    }

    private int determineMaxTextSize(String str, float maxWidth, int maxTextSize) {
        int textSize = 0;
        Paint paint = new Paint();

        do {
            paint.setTextSize(++textSize);
        } while (paint.measureText(str) < maxWidth);

        if (textSize > maxTextSize) textSize = maxTextSize;
        return textSize;
    }

    /**
     * From Android 10 on, the MediaStore insert needs no storage permission, so sharing goes ahead
     * at once.
     */
    public void CondividiFoto(Bitmap bmpCondividi) {
        // lascia permesso
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Before Android 10 the permission is asked first (request code 992), and sharing
            // goes on in onRequestPermissionsResult once it is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
        } else {
            CondividiBitmap(bmpCondividi);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shares the static bitmapShare, not the bitmap passed to CondividiFoto. A denial or an
        // empty result does nothing.
        if (requestCode == WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            CondividiBitmap(bitmapShare);
    }

    public void CondividiBitmap(Bitmap bmpCondividi) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The image is saved before the intent is built, because EXTRA_STREAM needs the URI
        // returned by the save.
        shareIntent.putExtra(Intent.EXTRA_STREAM, SaveImageToGalleryNew(bmpCondividi));
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.Condividi)));
    }

    /**
     * Used only before Android 10. It overwrites the single file req_images/airQuality.jpg at JPEG
     * quality 90. The authority must match a FileProvider declared in the manifest, or
     * getUriForFile throws.
     */
    private Uri SalvaBitmap(Bitmap inImage) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/req_images");
        myDir.mkdirs();
        File file;
        Uri uri;

        String fname = "airQuality.jpg";
        file = new File(myDir, fname);
        try {
            if (file.exists()) file.delete();
            FileOutputStream out = new FileOutputStream(file);
            inImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // A write failure is only logged; the URI of the unwritten or partial file is still
            // returned.
            e.printStackTrace();
        }
        uri = FileProvider.getUriForFile(contesto, contesto.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
        return uri;
    }

    public Uri SaveImageToGalleryNew(Bitmap bitmap) {
        Uri uri;
        FileOutputStream fileOutputStream;
        ContentResolver contentResolver;
        String fileNameTime;

        try {

            Calendar cal = Calendar.getInstance();
            String fileName = "";
            // Builds a name from year, month, day, underscore, hour and minute. Locale.US keeps
            // the digits ASCII. Two saves within the same minute get the same display name.
            fileNameTime = String.format(Locale.US, "%tY%<tm%<td_%<tH%<tM", cal);
            fileName = fileNameTime + "-AirQuality.jpg";



            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // nuove versioni di android

                contentResolver = getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // Places the image under Pictures/AirQuality in the shared collection, at full
                // JPEG quality below.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "AirQuality");
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fileOutputStream = (FileOutputStream) contentResolver.openOutputStream(Objects.requireNonNull(uri));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();


            } else {
                uri = SalvaBitmap(bitmap);
            }


        } catch (Exception e) {

            // Any failure in either path shows this toast and returns null, which CondividiBitmap
            // still puts in the share intent.
            Toast.makeText(this, "Immagine NON salvata", Toast.LENGTH_SHORT).show();
            uri = null;
        }

        return uri;

    }

}
