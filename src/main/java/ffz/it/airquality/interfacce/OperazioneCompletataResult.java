/*
 * Declares a single-method callback contract that receives a QualitaAria object.
 */
package ffz.it.airquality.interfacce;

import ffz.it.airquality.QualitaAria;

public interface OperazioneCompletataResult {
    void EseguiCallBack(QualitaAria qualitaAria);
}
