/*
 * Holds one field definition as plain public fields with no behaviour. The field type is kept
 * twice, as the String TypPola and as the enum TypPolaE, and nothing here keeps the two in step.
 */
package els.android.asent.Helper;

import els.android.asent.Helper.Enum.TypPola;

public class DefinicjaModyfikacjaKontrahenta {

            public int ID;
            public String NazwaPola;
            public String OpisPola;
            public String MozliweWartosci;
            public String TypPola;
            public TypPola TypPolaE;
            public int CzyMozeBycPuste;
            public int CzyWymagane;
            public int Kolejnosc;
            public int CzyWybrane;
            public int CzyUnikalne;
            
}
