/*
 * Defines task states, each with an integer code, and maps a raw state code plus an approval flag
 * to an Android color resource id. getBkg takes a plain int and compares it against each
 * constant's code, so callers pass stored codes, not enum values. Two separate if chains run in
 * turn, one for the open and closed codes and one for the plan codes.
 */
package els.android.asent.Helper.Enum;

import els.android.asent.R;

public enum StanZadania {
    NIEISTOTNY(-1),
    OTWARTE(0),
    ZAMKNIETE(1),
    PLANWPROWADZONY(100),
    PLANZATWIERDZONY(101),
    PLANWYSLANY(102),
    PLANZAAKCEPTOWANY(103);

    private int code;

    StanZadania(int c) {
        code = c;
    }
    public int getCode() { return  code; }

    public static int getBkg(final int stan, final boolean zatwierdzony) {
        // Default for any code that neither chain matches, e.g. NIEISTOTNY (-1) or an unknown
        // value such as 7, which returns jasnozolty whatever the flag.
        int bkg = R.color.jasnozolty;

        // For codes 0 and 1 the flag picks between two resources, e.g. (1, true) gives
        // pastelowyCzerwony and (1, false) gives pastelowyCzerwonySzary.
        if(stan == StanZadania.OTWARTE.getCode()) {
            bkg = R.color.pastelowyZielonySzary;

            if (zatwierdzony) {
                bkg = R.color.pastelowyZielony;
            }
        }else if(stan == StanZadania.ZAMKNIETE.getCode()){
            bkg = R.color.pastelowyCzerwonySzary;

            if (zatwierdzony) {
                bkg = R.color.pastelowyCzerwony;
            }
        }

        // The plan codes 100 to 103 never equal 0 or 1, so at most one of the two chains changes
        // bkg. In this chain the flag leaves the color unchanged, e.g. 103 gives pastelowyCzerwony
        // either way.
        if(stan == StanZadania.PLANWPROWADZONY.getCode()){
            bkg = R.color.jasnozolty;

            if (zatwierdzony) {
                bkg = R.color.jasnozolty;
            }
        }else if(stan == StanZadania.PLANZATWIERDZONY.getCode()){
            bkg = R.color.pastelowyCzerwonySzary;

            if (zatwierdzony) {
                bkg = R.color.pastelowyCzerwonySzary;
            }
        }else if(stan == StanZadania.PLANWYSLANY.getCode()){
            bkg = R.color.pastelowyCzerwonySzary;

            if (zatwierdzony) {
                bkg = R.color.pastelowyCzerwonySzary;
            }
        }else if(stan == StanZadania.PLANZAAKCEPTOWANY.getCode()){
            bkg = R.color.pastelowyCzerwony;

            if (zatwierdzony) {
                bkg = R.color.pastelowyCzerwony;
            }
        }

        return bkg;
    }
}
