/*
 * Builds a document item from one pipe-delimited row of at least 29 columns. It reads the id, the
 * GUIDs and the parent ids, then a run of prices, discounts, values and profitability figures into
 * inherited fields. iloscFaktura is the one field declared here.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.Pozycja;

public class PozycjaImport  extends Pozycja{
    public double iloscFaktura;
    public PozycjaImport(String wiersz){
        try {
            String[] poleTxt = wiersz.split("\\|", -1);

            if (poleTxt.length > 5) {
                // Only the id column is trimmed. Integer.parseInt rejects surrounding spaces such
                // as " 12", while Double.parseDouble ignores them, so the other integer columns
                // (5, 6 and 26) must arrive without spaces.
                id  =   Integer.parseInt(poleTxt[2].trim());
                GUID  =   (poleTxt[3]);
                GUIDDokumentu  =   (poleTxt[4]);
                idDokumentu  =   Integer.parseInt(poleTxt[5]);
                idTowaru  =   Integer.parseInt(poleTxt[6]);
                  ilosc = Double.parseDouble(poleTxt[7]);
                  rabatProc = Double.parseDouble(poleTxt[8]);
                  rabatProcDW = Double.parseDouble(poleTxt[9]);
                  cenaNettoBezRabatu = Double.parseDouble(poleTxt[10]);
                  cenaNetto = Double.parseDouble(poleTxt[11]);
                  cenaNettoEfektywna = Double.parseDouble(poleTxt[12]);
                  cenaNettoBezRabatuOryginalna = Double.parseDouble(poleTxt[13]);
                  cenaBruttoBezRabatu = Double.parseDouble(poleTxt[14]);
                  cenaBrutto = Double.parseDouble(poleTxt[15]);
                  iloscDetaliczna = Double.parseDouble(poleTxt[16]);
                  cenaDetalicznaNettoUpust = Double.parseDouble(poleTxt[17]);
                  cenaDetalicznaBruttoUpust = Double.parseDouble(poleTxt[18]);
                  cenaDetalicznaNetto = Double.parseDouble(poleTxt[19]);
                  cenaDetalicznaBrutto = Double.parseDouble(poleTxt[20]);
                  wartoscNetto = Double.parseDouble(poleTxt[21]);
                  wartoscBrutto = Double.parseDouble(poleTxt[22]);
                  cenaRentownosc = Double.parseDouble(poleTxt[23]);
                  wartoscRentownosc = Double.parseDouble(poleTxt[24]);
                  rentownoscDokProc = Double.parseDouble(poleTxt[25]);
                  idPromocji  =   Integer.parseInt(poleTxt[26]);
                  cenaNettoOstateczna = Double.parseDouble(poleTxt[27]);

                  // Column 28 is the last one read, so a row of 28 columns fills everything except
                  // iloscFaktura, which stays 0.0.
                  iloscFaktura = Double.parseDouble(poleTxt[28]);


            }
        } catch (Exception ignored) {

        }


    }

 }
