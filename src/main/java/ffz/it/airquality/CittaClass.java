package ffz.it.airquality;

/**
 * Una riga dei risultati della ricerca citta' (Ricerca): nome, paese, provincia e coordinate.
 */
public class CittaClass {

    public String name = "";
    public String country = "";
    public String provincia = "";
    public double latitude;
    public double longitude;

}
