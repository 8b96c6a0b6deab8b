package els.android.asent.Activity;

import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.R;

/**
 * Records a timing-belt change of a car; the screen, checks and result (guidZadania) are those of
 * AWymianaOleju.
 */
public class AWymianaRozrzadu extends AWymianaOleju {

	@Override
	protected RodzajZadania rodzajWymiany() {
		return RodzajZadania.WYMIANA_ROZRZADU;
	}

	@Override
	protected DialogMessage dialogPrzebieg() {
		return DialogMessage.WYMIANA_ROZRZADU_PRZEBIEG;
	}

	@Override
	protected int tytul() {
		return R.string.wymianaRozrzadu_tytul;
	}
}
