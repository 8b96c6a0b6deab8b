/*
 * Holds one document line (item, quantities, prices, discounts, totals), with most fields marked
 * for Simple XML serialization and the rest kept only in memory. przeliczWartosci recomputes the
 * line in place: it restores the original net price, applies customer, document, extra and
 * bulk-package discounts or a promotion fetched from the database, chooses effective net and gross
 * prices, then builds the line values in the way the document type needs and derives line and
 * document profitability. Switches read through DL_PHKU for the selected salesperson change the
 * path taken. przygotujPozycje and przygotujPozycjeZOObcy each return a new instance filled from a
 * Towar rather than changing this one.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TypDokumentu;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Pozycja extends Slownik
{
    @Element
    public double wartoscNettoBezRabatu;
    /**
     * Base bulk-package discount percentage, copied from the item; each recalculation copies it
     * into upustOpZbiorczeDodatkowy, which is then zeroed for less than one full package or on a
     * receipt.
     */
    @Element
    public double upustOpZbiorczeBazowy;
    @Element
    public double upustOpZbiorczeDodatkowy;
    /**
     * Extra discount percentage; it has no XML annotation, so it is not serialized.
     */
    public double upustDodatkowy;
    public int rodzajUpustDodatkowy;
    @Element
    public double wartoscNetto;
    @Element
    public double wartoscVAT;
    @Element
    public double wartoscVATBezRabatu;
    @Element
    public double wartoscBrutto;
    @Element
    public double wartoscBruttoBezRabatu;
    @Element
    public double wartoscRentownosc;
    /**
     * Units per package; ilosc divided by it decides whether the bulk-package discount applies.
     */
    @Element
    public double przelicznik;
    @Element
    public double wartoscRabatu;
    @Element
    public double cenaDetalicznaNetto;
    @Element
    public double cenaDetalicznaBrutto;
    public double cenaBruttoUsluga1;
    public int bezRentownosci;


    public int bonusflaga;

    @Element
    public String GUID;
    @Attribute
    public int id;
    @Element
    public int idTowaru;
    @Element
    public String nazwa;
    @Element
    public String symbol;
    @Element
    public String jm;
    @Element
    public String pkwiu;
    @Element
    public double stan;
    @Element
    public double wartoscStawkiVat;
    @Element
    public double cenaNetto;
    @Element
    public double cenaBrutto;
    @Element
    public double cenaMinimalna;
    @Element
    public double cenaRentownosc;
    @Element
    public String uwagi;
    @Element
    public String iloscSztuka;
    @Element
    public double ilosc;
    @Element
    public double cenaNettoBezRabatu;
    @Element
    public double cenaBruttoBezRabatu;

    /**
     * Catalog net price kept apart so that every recalculation restarts from it and discounts
     * never compound across runs.
     */
    @Element
    public double cenaNettoBezRabatuOryginalna;
    @Element
    public double cenaBruttoBezRabatuOryginalna;

    @Element
    public double cenaNettoEfektywna;
    @Element
    public double cenaBruttoEfektywna;
    @Element
    public double rabatProc;
    @Element
    public double rabatProcDokument;
    @Element
    public double cenaPromocja;

    public int promocjaflaga;
    public int pozpromocjaflaga;
    public int targetflaga;
    public int notatkaflaga;

    @Element
    public double rentownoscPozProc;
    @Element
    public double rentownoscDokProc;
    @Element
    public double rentownoscDokKwota;
    @Element
    public int idDokumentu;
    @Element
    public int idMagazynu;
    @Element
    public String GUIDDokumentu;
    /**
     * Zero makes przeliczWartosci look up a promotion; a negative value marks a promotion whose
     * limit is exceeded, which the price branches then ignore.
     */
    public int idPromocji;
    public int bezUstalaniaCenyRozliczeniowej;
    /**
     * When positive it overrides the whole discount calculation as the effective net price.
     */
    public double cenaNettoOstateczna;
    @Element
    public int cenaUrzedowa;

    public double upustPromocja;
    public double limit;
    public double limitKlienta;
    public double wykorzystano;
    public double wykorzystanoKlient;
    public String producent;
    @Element
    public double rabatProcDW;
    public double wartoscDetalicznaNetto;
    public double wartoscDetalicznaBrutto;
    @Element
    public double cenaDetalicznaNettoUpust;
    @Element
    public double cenaDetalicznaBruttoUpust;
    @Element
    public int cenaMinimalnaPromocjaFlaga;
    @Element
    public double SredniaCena;
    public double iloscPrzelicznik;

    public String wartoscNettoFormated;
    public double kolumna1;
    public String kolumna1Formated;
    public double kolumna2;
    public String kolumna2Formated;
    public double kolumna3;
    public String kolumna3Formated;
    public double kolumna4;
    public String kolumna4Formated;
    public double kolumna5;
    public String kolumna5Formated;
    public double kolumna6;
    public String kolumna6Formated;
    @Element
    public double iloscWydana;
    @Element
    public double iloscPrzyjeta;
    @Element
    public double iloscDetaliczna;
    /**
     * Bits of this value decide which ordinary discounts stack on top of a promotion.
     */
    public int flagiPromocji;
    @Element
    public double iloscOryginalna;

    /**
     * nTowarRentownosciPrzelicznik divides cenaRentownosc in every profitability formula. Only the
     * SFV, WALUTA and PAR document types produce values; any other type throws after the prices
     * have already been set.
     */
    public void przeliczWartosci(int nTypDokuemntu, boolean czyUstalacCeny, int nRodzajDokumentu, double nTowarRentownosciPrzelicznik) throws Exception
    {
        try
        {
            upustOpZbiorczeDodatkowy = upustOpZbiorczeBazowy;
            // Example: ilosc 5 with przelicznik 12 gives 0.42, less than one package, so no bulk
            // discount.
            if ((this.ilosc / this.przelicznik < 1)) upustOpZbiorczeDodatkowy = 0.00;
            // na paragonach upust na opakowania zbiorcze jest wylaczony
            if (nTypDokuemntu == TypDokumentu.PAR.getCode())
                upustOpZbiorczeDodatkowy = 0;

            // Each switch is an integer setting of the selected salesperson, read as on when
            // greater than zero.
            boolean obslugaCenyUrzedowej = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_CENY_URZEDOWEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() > 0;
            boolean upustPoPromocji = DL_PHKU.Get_By_Numer(PHKU.UPUST_PO_PROMOCJI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() > 0;
            boolean najlepszaCena = DL_PHKU.Get_By_Numer(PHKU.NAJLEPSZA_CENA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() > 0;
            boolean czyWaluta = nTypDokuemntu == TypDokumentu.WALUTA.getCode();

            // An official price on a receipt uses retail prices unchanged and clears every
            // discount.
            if (obslugaCenyUrzedowej && this.cenaUrzedowa > 0 && nTypDokuemntu == TypDokumentu.PAR.getCode())
            {
                this.rabatProc = 0;
                this.cenaNettoBezRabatu = this.cenaDetalicznaNetto;
                this.cenaNetto = this.cenaDetalicznaNetto;
                this.cenaBrutto = this.cenaDetalicznaBrutto;
                this.cenaBruttoBezRabatu = this.cenaDetalicznaBrutto;
                this.cenaBruttoEfektywna = this.cenaBrutto;
                this.cenaNettoEfektywna = this.cenaNetto;
                this.rabatProcDW = 0;
                this.cenaDetalicznaNettoUpust = this.cenaDetalicznaNetto;
                this.cenaDetalicznaBruttoUpust = this.cenaDetalicznaBrutto;
            }
            else if (this.cenaNettoOstateczna > 0)
            {
                // Only the effective net and discounted retail prices are set here; cenaNetto and
                // cenaBruttoEfektywna keep the values they already held.
                this.cenaNettoEfektywna = this.cenaNettoOstateczna;
                this.rabatProcDW = 0;
                this.cenaDetalicznaNettoUpust = this.cenaDetalicznaNetto;
                this.cenaDetalicznaBruttoUpust = this.cenaDetalicznaBrutto;
            }
            else
            {
                if (nRodzajDokumentu != RodzajAkcji.SPRZEDAZVAN.getCode() || nRodzajDokumentu == RodzajAkcji.ODBIOROPAKOWAN.getCode() || nRodzajDokumentu == RodzajAkcji.DOSTAWA.getCode())
                {
                    // The promotion is looked up only once; later runs keep the stored id, even if
                    // it was negated, and an already positive settlement flag is not replaced by
                    // the promotion's.
                    if (this.idPromocji == 0)
                    {
                        Promocja promocja = DataBase.Instance().getPromocja(this.idTowaru, Wlasciwosci.Instance().getWybranyKontrahent().Promocje , nTypDokuemntu);

                        this.cenaPromocja = promocja.cenaPromocja;
                        this.upustPromocja = promocja.upustPromocja;
                        this.limit = promocja.limit;
                        this.limitKlienta = promocja.limitKlienta;
                        this.wykorzystano = promocja.wykorzystano;
                        this.wykorzystanoKlient = promocja.wykorzystanoKlient;
                        this.idPromocji = (int) promocja.idPromocji;
                        this.flagiPromocji = (int) promocja.flagi;
                        this.bezUstalaniaCenyRozliczeniowej = (this.bezUstalaniaCenyRozliczeniowej > 0 ? this.bezUstalaniaCenyRozliczeniowej : promocja.bezUstalaniaCenyRozliczeniowej);
                        this.cenaMinimalnaPromocjaFlaga = promocja.cenaMinimalnaFlaga;
                    }

                    if (czyUstalacCeny)
                    {
                        // Results at index 1 and 2 fill the customer and retail discounts only
                        // when those are still zero, so a discount already set on the line
                        // survives.
                        ArrayList wynik = DL_PHTerminPlatnosci.Instance().poprawRabat(Wlasciwosci.Instance().getWybranyKontrahent(), idTowaru, Double.MAX_VALUE, Double.MAX_VALUE, null);

                        if (this.rabatProc == 0)
                            this.rabatProc = (Double) wynik.get(1);
                        if (this.rabatProcDW == 0)
                            this.rabatProcDW = (Double) wynik.get(2);
                    }

                    // The sign is reset first so the limit is checked afresh each run. Example:
                    // limit 100, wykorzystano 95, ilosc 10 gives 100 < 105, so the id turns
                    // negative and the promotion branches below are skipped; a limit of 0 is
                    // exceeded by any positive quantity, while limitKlienta counts only when above
                    // zero. Ids 999 and 998 are never negated.
                    this.idPromocji = Math.abs(this.idPromocji);
                    if ((this.limit >= 0 && this.limit < this.wykorzystano + this.ilosc) || (this.limitKlienta > 0 && this.limitKlienta < this.wykorzystanoKlient + this.ilosc))
                    {
                        if (this.idPromocji != 999 && this.idPromocji != 998)
                            this.idPromocji = -this.idPromocji;
                    }

                    //FLAGA traski dla kontrahenta
                    this.bezRentownosci = 0;
                    // Reset before testing so that clearing both flags turns profitability back
                    // on.
                    if (bezUstalaniaCenyRozliczeniowej == 1 || Wlasciwosci.Instance().getWybranyKontrahent().BezRentownosci == 1)
                    {
                        bezRentownosci = 1;
                    }
                }

                this.cenaNettoBezRabatu = this.cenaNettoBezRabatuOryginalna;
                // Discounts multiply in cascade. Example: 100.00 net, rabatProc 10,
                // rabatProcDokument 5, others 0 gives 100 × 0.90 × 0.95 = 85.50; this is also the
                // price used when no promotion applies.
                double cenaSRPoRabatach = Tools.round(this.cenaNettoBezRabatu * (100 - this.rabatProc) / 100 * (100 - this.rabatProcDokument) / 100 * (100 - this.upustDodatkowy) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100); // cena netto po rabatach bez promocji

                if (this.cenaPromocja > 0 && this.idPromocji > 0)
                {
                    // Remainder 0 applies only the bulk discount (plus upustDodatkowy when
                    // UPUST_PO_PROMOCJI is on), 2 skips rabatProc, 1 skips upustDodatkowy, and any
                    // other remainder, including a negative one from a negative flag value,
                    // applies all discounts.
                    if (this.flagiPromocji % 4 == 0)
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaPromocja * (100 - this.upustOpZbiorczeDodatkowy) / 100);
                        if (upustPoPromocji)
                            this.cenaNettoEfektywna = Tools.round(this.cenaNettoEfektywna * (100 - this.upustDodatkowy) / 100);
                    }
                    else if (this.flagiPromocji % 4 == 2)
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaPromocja * (100 - this.rabatProcDokument) / 100 * (100 - this.upustDodatkowy) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100);
                    }
                    else if (this.flagiPromocji % 4 == 1)
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaPromocja * (100 - this.rabatProc) / 100 * (100 - this.rabatProcDokument) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100);
                    }
                    else
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaPromocja * (100 - this.rabatProc) / 100 * (100 - this.rabatProcDokument) / 100 * (100 - this.upustDodatkowy) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100);
                    }
                }
                else if (this.upustPromocja > 0 && this.idPromocji > 0)
                {
                    // Here flag bits 2 and 4 are tested instead of the remainder: both set, or id
                    // 998, applies every discount plus the promotion percentage; only bit 2 skips
                    // rabatProc; only bit 4 skips upustDodatkowy; neither keeps just the document,
                    // bulk and promotion discounts.
                    if ((this.flagiPromocji & 6) == 6 || this.idPromocji == 998)
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaNettoBezRabatu * (100 - this.rabatProc) / 100 * (100 - this.rabatProcDokument) / 100 * (100 - this.upustDodatkowy) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100 * (100 - this.upustPromocja) / 100);
                    }
                    else if ((this.flagiPromocji & 6) == 2)
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaNettoBezRabatu * (100 - this.rabatProcDokument) / 100 * (100 - this.upustDodatkowy) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100 * (100 - this.upustPromocja) / 100);
                    }
                    else if ((this.flagiPromocji & 6) == 4)
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaNettoBezRabatu * (100 - this.rabatProc) / 100 * (100 - this.rabatProcDokument) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100 * (100 - this.upustPromocja) / 100);
                    }
                    else
                    {
                        this.cenaNettoEfektywna = Tools.round(this.cenaNettoBezRabatu * (100 - this.rabatProcDokument) / 100 * (100 - this.upustOpZbiorczeDodatkowy) / 100 * (100 - this.upustPromocja) / 100);
                    }
                }
                else
                {
                    this.cenaNettoEfektywna = cenaSRPoRabatach;
                }

                // gdy ustawiono jako najlepsza cena
                if (najlepszaCena && (cenaNettoEfektywna > cenaSRPoRabatach)) {
                    // Under the best-price switch the ordinary discounted price wins over a dearer
                    // promotion, and the promotion is cleared so it is not reported.
                    cenaNettoEfektywna = cenaSRPoRabatach;
                    idPromocji = 0;
                    cenaPromocja = 0;
                    upustPromocja = 0;
                }

                // cena brutto efektywna liczona z netto, z wyjatkiem opakowan na paragonie bez ustalania trasowki
                if ((Wlasciwosci.Instance().getWybranyHandlowiec(null).bezUstalaniaTrasowki() && nTypDokuemntu == TypDokumentu.PAR.getCode()) ? !DataBase.Instance().czyTowarToOpakowanie(idTowaru) : true)
                {
                    this.cenaBruttoEfektywna = Tools.round(this.cenaNettoEfektywna * ((czyWaluta ? 0 : this.wartoscStawkiVat) + 1));
                    this.cenaBrutto = this.cenaBruttoEfektywna;
                }


                this.cenaNetto = this.cenaNettoEfektywna;
                this.cenaBruttoBezRabatu = Tools.round(this.cenaNettoBezRabatu * ((czyWaluta ? 0 : this.wartoscStawkiVat) + 1));

                this.cenaDetalicznaNettoUpust = Tools.round(this.cenaDetalicznaNetto * (100 - this.rabatProcDW) / 100);
                this.cenaDetalicznaBruttoUpust = Tools.round(this.cenaDetalicznaNettoUpust * ((czyWaluta ? 0 : this.wartoscStawkiVat) + 1));
                this.cenaDetalicznaBrutto = Tools.round(this.cenaDetalicznaNetto * ((czyWaluta ? 0 : this.wartoscStawkiVat) + 1));
            }

            // A weight multiplier of zero or below is treated as 1.
            Towar towar = DataBase.Instance().getTowarPrzelicznikWaga(this.idTowaru);
            double przelicznikWag = towar.PrzelicznikWaga <= 0 ? 1.00 : towar.PrzelicznikWaga;

            if (nTypDokuemntu == TypDokumentu.SFV.getCode() || czyWaluta)
            {
                double iloscDoP = 0;

                // iloscDoP is the surplus of issued over received quantity, priced at cenaNetto
                // with no weight multiplier. Without route pricing the difference is reversed and
                // may be negative.
                if (this.iloscWydana - this.iloscPrzyjeta > 0)
                    iloscDoP = this.iloscWydana - this.iloscPrzyjeta;

                // zamienic wydane z przyjetym jezeli bez ustalania trasowki
                if (Wlasciwosci.Instance().getWybranyHandlowiec(null).bezUstalaniaTrasowki())
                    iloscDoP = this.iloscPrzyjeta - this.iloscWydana;

                // Each part is rounded before the sum is rounded. Example: price 2.50 × 4 × 1 =
                // 10.00, retail 0, 2 × 2.50 = 5.00, total 15.00.
                wartoscNetto = Tools.round(Tools.round(cenaNettoEfektywna * ilosc * przelicznikWag) + Tools.round(cenaDetalicznaNettoUpust * iloscDetaliczna * przelicznikWag) + Tools.round(cenaNetto * iloscDoP));

                if (this.bezRentownosci == 0)
                {
                    // Profit is net value minus cost price times the weighted ordinary and retail
                    // quantities, plus ilosc times cenaBruttoUsluga1.
                    double obliczanie = this.cenaRentownosc / nTowarRentownosciPrzelicznik * (this.ilosc * przelicznikWag + this.iloscDetaliczna * przelicznikWag);
                    wartoscRentownosc = wartoscNetto - Tools.round(obliczanie);
                    wartoscRentownosc += this.ilosc * this.cenaBruttoUsluga1;
                }
                else
                {
                    wartoscRentownosc = 0;
                }

                wartoscNettoBezRabatu = Tools.round(Tools.round(cenaNettoBezRabatu * ilosc * przelicznikWag) + Tools.round(cenaDetalicznaNetto * iloscDetaliczna * przelicznikWag) + Tools.round(cenaNetto * iloscDoP));

                // On invoices VAT is built from net and added to it, so net is exact and gross
                // absorbs rounding.
                wartoscVAT = Tools.round(wartoscNetto * (czyWaluta ? 0 : this.wartoscStawkiVat));
                wartoscVATBezRabatu = Tools.round(wartoscNettoBezRabatu * (czyWaluta ? 0 : this.wartoscStawkiVat));

                wartoscBrutto = Tools.round(wartoscNetto + wartoscVAT);
                wartoscBruttoBezRabatu = Tools.round(wartoscNettoBezRabatu + wartoscVATBezRabatu);

            }
            else if (nTypDokuemntu == TypDokumentu.PAR.getCode())
            {
                double iloscDoP = 0;

                if (this.iloscWydana - this.iloscPrzyjeta > 0)
                    iloscDoP = this.iloscWydana - this.iloscPrzyjeta;

                //zamienic wydane z przyjetym jezeli bez ustalania trasowki
                if (Wlasciwosci.Instance().getWybranyHandlowiec(null).bezUstalaniaTrasowki())
                    iloscDoP = this.iloscPrzyjeta - this.iloscWydana;

                // On receipts gross comes first and net is derived from it. Example: gross 12.30
                // at rate 0.23 gives net 10.00 and VAT 2.30 as the difference.
                wartoscBrutto = Tools.round((this.cenaBruttoEfektywna) * this.ilosc * przelicznikWag + this.cenaDetalicznaBruttoUpust * this.iloscDetaliczna * przelicznikWag + this.cenaBrutto * iloscDoP);
                wartoscBruttoBezRabatu = Tools.round((this.cenaBruttoBezRabatu) * this.ilosc * przelicznikWag + this.cenaDetalicznaBrutto * this.iloscDetaliczna * przelicznikWag + this.cenaBrutto * iloscDoP);
                this.wartoscNetto = Tools.round(this.wartoscBrutto / ((czyWaluta ? 0 : this.wartoscStawkiVat) + 1));

                if (this.bezRentownosci == 0)
                {
                    // Unlike the invoice branch, the cost quantity here also includes iloscWydana,
                    // without the weight multiplier.
                    double obliczanie = this.cenaRentownosc / nTowarRentownosciPrzelicznik * (this.ilosc * przelicznikWag + this.iloscDetaliczna * przelicznikWag + this.iloscWydana);
                    this.wartoscRentownosc = this.wartoscNetto - Tools.round(obliczanie);
                    //po dodaniu uslugow
                    this.wartoscRentownosc += this.ilosc * this.cenaBruttoUsluga1;
                }
                else
                    this.wartoscRentownosc = 0;

                this.wartoscNettoBezRabatu = Tools.round(this.wartoscBruttoBezRabatu / (1 + (czyWaluta ? 0 : this.wartoscStawkiVat)));
                this.wartoscVAT = Tools.round(this.wartoscBrutto - this.wartoscNetto);
                this.wartoscVATBezRabatu = Tools.round(this.wartoscBruttoBezRabatu - this.wartoscNettoBezRabatu);
            }
            else
            {
                throw new Exception("Nieobsługiwany typ dokumentu (ETypDokumentu)!");
            }

            if (this.cenaNettoEfektywna != 0 && this.bezRentownosci != 1)
            {
                // Example: effective 10.00, cenaRentownosc 8.00, divisor 1 gives (10 − 8) / 10 ×
                // 100 = 20%.
                this.rentownoscPozProc = ((this.cenaNettoEfektywna - this.cenaRentownosc / nTowarRentownosciPrzelicznik) / this.cenaNettoEfektywna) * 100;
            }
            else
            {
                this.rentownoscPozProc = 0;
            }

            // The document figures come from rentownoscDok for this document and line id; this
            // line's net is added to the denominator only when profitability is on, and a zero
            // denominator gives 0%.
            Dokument rentownosc = DataBase.Instance().rentownoscDok(this.idDokumentu, this.id);

            this.rentownoscDokKwota = this.wartoscRentownosc + rentownosc.wartoscNettoRentownosc;
            if (rentownosc.netto + (this.bezRentownosci == 1 ? 0 : this.wartoscNetto) == 0)
                this.rentownoscDokProc = 0;
            else
                this.rentownoscDokProc = (rentownoscDokKwota) / (rentownosc.netto + (this.bezRentownosci == 1 ? 0 : this.wartoscNetto)) * 100;

            // The discount value is the undiscounted net minus the net actually charged.
            this.wartoscRabatu = Tools.round(wartoscNettoBezRabatu - wartoscNetto);

        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged.
            throw e;
        }
    }

    /**
     * Funkcja przygotowuje nową pozycję na podstawie towaru
     */
    public Pozycja przygotujPozycje(Towar towar, int idDokumentu, int idMagazynu)
    {
        // Both the current and the original net and gross prices start from the item's catalog
        // price, which przeliczWartosci later restores.
        Pozycja pozycja = new Pozycja();

        pozycja.idTowaru = towar.ID;
        pozycja.symbol = towar.Symbol;
        pozycja.nazwa = towar.Nazwa;
        pozycja.stan = towar.IloscDostepna;
        pozycja.jm = towar.JM;
        pozycja.przelicznik = towar.Przelicznik;
        pozycja.cenaDetalicznaNetto = towar.CenaDetalicznaNetto;
        pozycja.cenaDetalicznaBrutto = towar.CenaDetalicznaBrutto;
        pozycja.cenaNettoBezRabatu = towar.CenaNetto;
        pozycja.cenaBruttoBezRabatu = towar.CenaBrutto;
        pozycja.cenaNettoBezRabatuOryginalna = towar.CenaNetto;
        pozycja.cenaBruttoBezRabatuOryginalna = towar.CenaBrutto;
        pozycja.cenaUrzedowa = towar.CenaUrzedowa;
        pozycja.cenaMinimalna = towar.CenaMinimalna;
        pozycja.SredniaCena = towar.SredniaCena;
        pozycja.cenaRentownosc = towar.CenaRentownosc;
        pozycja.iloscDetaliczna = 0;

        pozycja.wartoscStawkiVat = towar.WartoscStawkiVat;
        // The item's UpustPromocjaDodatkowy becomes the base bulk discount; the applied one stays
        // 0 until a recalculation.
        pozycja.upustOpZbiorczeBazowy = towar.UpustPromocjaDodatkowy;
        pozycja.upustOpZbiorczeDodatkowy = 0D;
        pozycja.upustDodatkowy = 0D;
        pozycja.rodzajUpustDodatkowy = 0;
        // Default quantity setting: 0 or 1 gives one unit, 2 gives one full package (the item's
        // Przelicznik), and any other value gives 0.
        int trybZawierajenia = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNA_ILOSC_NA_ZAMOWIENIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();

        switch (trybZawierajenia)
        {
            case 0:
            case 1:
                pozycja.ilosc = 1.00;
                break;
            case 2:
                pozycja.ilosc = towar.Przelicznik;
                break;
            default:
                pozycja.ilosc = 0D;
                break;
        }

        pozycja.iloscOryginalna = 0;

        pozycja.uwagi = "";
        pozycja.iloscSztuka = "";
        pozycja.bezUstalaniaCenyRozliczeniowej = 0;

        // The settlement-price flag is looked up only for an existing document id.
        if (idDokumentu > 0)
            pozycja.bezUstalaniaCenyRozliczeniowej = DataBase.Instance().getCenaRozliczeniowaFlaga(towar, idDokumentu);

        pozycja.cenaNettoOstateczna = 0D;

        pozycja.idMagazynu = idMagazynu;
        pozycja.cenaBruttoUsluga1 = 0D;

        return pozycja;
    }

    /**
     * Only the cost price and the settlement flag are filled; every other field keeps its Java
     * default.
     */
    public Pozycja przygotujPozycjeZOObcy(Towar towar, int idDokumentu)
    {
        Pozycja pozycja = new Pozycja();

        pozycja.cenaRentownosc = towar.CenaRentownosc;
        pozycja.bezUstalaniaCenyRozliczeniowej = 0;
        if (idDokumentu > 0)
            pozycja.bezUstalaniaCenyRozliczeniowej = DataBase.Instance().getCenaRozliczeniowaFlaga(towar, idDokumentu);

        return pozycja;
    }
}
