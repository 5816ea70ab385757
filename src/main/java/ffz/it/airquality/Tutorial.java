/*
 * Step-by-step introduction whose current page is the static counter passo, moved by horizontal
 * swipes: left advances, right goes back but never below 1. RicaricaSchermata maps passo to a
 * Lottie animation and a text, and ImpostaPuntino then lights the matching page dot. Page 7
 * replaces animation and dots with a settings panel and a finish label when isViewSetting is true.
 * The finish label and pages 7 and 8 reset passo to 1 before closing, since the static value would
 * otherwise carry over to the next opening.
 */
package ffz.it.airquality;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.airbnb.lottie.LottieAnimationView;

public class Tutorial extends Activity {

    /**
     * Static so the page survives the activity being recreated; meaningful values are 1 to 8,
     * where 8 only saves completion and closes.
     */
    public static int passo = 1;

    /**
     * When false, reaching page 7 closes the guide instead of showing the settings page.
     */
    public static boolean isViewSetting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        InizializzaEventi();
        RicaricaSchermata();
        ImpostaVariabiliSistema();
    }

    private void InizializzaEventi() {
        LinearLayout LL = (LinearLayout) findViewById(R.id.LLayout);
        // Only horizontal swipes act; vertical ones are ignored.
        LL.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {

            }
            public void onSwipeRight() {
                PassoIndietro();
            }
            public void onSwipeLeft() {
                PassoAvanti();
            }
            public void onSwipeBottom() {

            }
        });

        TextView TWFine = (TextView) findViewById(R.id.TWFine);
        TWFine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the guide as completed in the app settings.
                MainActivity.SalvaImpostazioni("Tutorial", "OK");
                passo = 1; // altrimenti la Guida dalle impostazioni si riaprirebbe al passo 7 e si chiuderebbe
                finish();
            }
        });


        ToggleButton SWGeneric = (ToggleButton) findViewById(R.id.SWGeneric);
        SWGeneric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle saves only while passo is 4: checked stores "OK" and unchecked "NO"
                // for Setting_MisureAnglosassoni, and either way Setting_Animazioni is set to
                // "OK".
                if (passo == 4) {  //sto visualizzando radiobutton misure scala
                    if (SWGeneric.isChecked()) {
                        MainActivity.SalvaImpostazioni("Setting_MisureAnglosassoni", "OK");
                    } else {
                        MainActivity.SalvaImpostazioni("Setting_MisureAnglosassoni", "NO");
                    }
                    MainActivity.SalvaImpostazioni("Setting_Animazioni", "OK");
                }
            }
        });

    }

    /**
     * No upper bound is needed here: RicaricaSchermata closes the guide and resets passo on page 7
     * without settings or on page 8.
     */
    public void PassoAvanti() {
        passo++;
        RicaricaSchermata();
    }

    public void PassoIndietro() {
        passo--;
        if (passo < 1) passo = 1;
        RicaricaSchermata();
    }

    /**
     * Pages 1 to 6 each load their own animation file and restart it. The text resources are not
     * numbered like passo: pages 4, 5 and 6 show Step5_desc, Step6_desc and Step7_desc, and page 7
     * shows Step4_desc.
     */
    public void RicaricaSchermata() {
        LottieAnimationView imgAnimazioneTutorial = (LottieAnimationView) findViewById(R.id.AnimazioneTutorial);
        TextView TESTOPasso = (TextView) findViewById(R.id.TWTesto);
        if (passo == 1) {
            imgAnimazioneTutorial.setAnimation("tutorial1.json");
            imgAnimazioneTutorial.playAnimation();
            TESTOPasso.setText(getResources().getString(R.string.Step1_desc));
            ImpostaPuntino();
        } else if (passo == 2) {
            imgAnimazioneTutorial.setAnimation("tutorial2.json");
            imgAnimazioneTutorial.playAnimation();
            TESTOPasso.setText(getResources().getString(R.string.Step2_desc));
            ImpostaPuntino();
        } else if (passo == 3) {
            imgAnimazioneTutorial.setAnimation("tutorial3.json");
            imgAnimazioneTutorial.playAnimation();
            TESTOPasso.setText(getResources().getString(R.string.Step3_desc));
            ImpostaPuntino();
        } else if (passo == 4) {
            imgAnimazioneTutorial.setAnimation("tutorial4.json");
            imgAnimazioneTutorial.playAnimation();
            TESTOPasso.setText(getResources().getString(R.string.Step5_desc));
            ImpostaPuntino();
        } else if (passo == 5) {
            imgAnimazioneTutorial.setAnimation("tutorial5.json");
            imgAnimazioneTutorial.playAnimation();
            TESTOPasso.setText(getResources().getString(R.string.Step6_desc));
            ImpostaPuntino();
        } else if (passo == 6) {
            imgAnimazioneTutorial.setAnimation("tutorial5bis.json");
            imgAnimazioneTutorial.playAnimation();
            TESTOPasso.setText(getResources().getString(R.string.Step7_desc));
            ImpostaPuntino();
        }  else if (passo == 7) {
            if (isViewSetting) {     //mostro le impostazioni se necessario
                // Hidden here and again by ImpostaPuntino, which first makes it visible as part of
                // its reset.
                imgAnimazioneTutorial.setVisibility(View.GONE);
                TESTOPasso.setText(getResources().getString(R.string.Step4_desc));
                ImpostaPuntino();
            } else {
                Tutorial.passo = 1;
                finish();
            }
        } else if (passo == 8) {
            // Page 8 is reached only by swiping past the settings page; it saves completion the
            // same way as the finish label and closes.
            MainActivity.SalvaImpostazioni("Tutorial", "OK");
            Tutorial.passo = 1;
            finish();
        }
    }

    public void ImpostaVariabiliSistema(){
    }

    /**
     * Starts from a full reset, with all seven dots visible and off, the animation shown, and the
     * settings panel and finish label hidden, so that swiping back from page 7 restores the normal
     * layout. It then lights the dot for passo 1 to 6. img_step7 has no lit state; on page 7 all
     * dots and the animation are hidden, and the settings panel and finish label appear.
     */
    public void ImpostaPuntino() {
        TextView fine = (TextView) findViewById(R.id.TWFine);
        LinearLayout impostazione = (LinearLayout) findViewById(R.id.LLImpostazione);
        LottieAnimationView imgAnimazioneTutorial = (LottieAnimationView) findViewById(R.id.AnimazioneTutorial);
        ImageView img_step1 = (ImageView) findViewById(R.id.img_step1);
        ImageView img_step2 = (ImageView) findViewById(R.id.img_step2);
        ImageView img_step3 = (ImageView) findViewById(R.id.img_step3);
        ImageView img_step4 = (ImageView) findViewById(R.id.img_step4);
        ImageView img_step5 = (ImageView) findViewById(R.id.img_step5);
        ImageView img_step6 = (ImageView) findViewById(R.id.img_step6);
        ImageView img_step7 = (ImageView) findViewById(R.id.img_step7);
        img_step1.setVisibility(View.VISIBLE);
        img_step2.setVisibility(View.VISIBLE);
        img_step3.setVisibility(View.VISIBLE);
        img_step4.setVisibility(View.VISIBLE);
        img_step5.setVisibility(View.VISIBLE);
        img_step6.setVisibility(View.VISIBLE);
        img_step7.setVisibility(View.VISIBLE);
        imgAnimazioneTutorial.setVisibility(View.VISIBLE);
        fine.setVisibility(View.GONE);
        impostazione.setVisibility(View.GONE);
        img_step1.setImageResource(R.drawable.punto_spento);
        img_step2.setImageResource(R.drawable.punto_spento);
        img_step3.setImageResource(R.drawable.punto_spento);
        img_step4.setImageResource(R.drawable.punto_spento);
        img_step5.setImageResource(R.drawable.punto_spento);
        img_step6.setImageResource(R.drawable.punto_spento);
        img_step7.setImageResource(R.drawable.punto_spento);
        if (passo == 1) {
            img_step1.setImageResource(R.drawable.punto_acceso);
        }
        if (passo == 2) {
            img_step2.setImageResource(R.drawable.punto_acceso);
        }
        if (passo == 3) {
            img_step3.setImageResource(R.drawable.punto_acceso);
        }
        if (passo == 4) {
            img_step4.setImageResource(R.drawable.punto_acceso);
        }
        if (passo == 5) {
            img_step5.setImageResource(R.drawable.punto_acceso);
        }
        if (passo == 6) {
            img_step6.setImageResource(R.drawable.punto_acceso);
        }
        if (passo == 7) {
            img_step1.setVisibility(View.GONE);
            img_step2.setVisibility(View.GONE);
            img_step3.setVisibility(View.GONE);
            img_step4.setVisibility(View.GONE);
            img_step5.setVisibility(View.GONE);
            img_step6.setVisibility(View.GONE);
            img_step7.setVisibility(View.GONE);
            imgAnimazioneTutorial.setVisibility(View.GONE);
            impostazione.setVisibility(View.VISIBLE);

            fine.setVisibility(View.VISIBLE);
        }
    }

}
