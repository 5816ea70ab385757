package ffz.it.airquality;

import java.util.Date;

/**
 * Un valore giornaliero dello storico (media del giorno) usato dai grafici di andamento.
 */
public class DatoStorico {

    public double valore;
    public Date data;

}
