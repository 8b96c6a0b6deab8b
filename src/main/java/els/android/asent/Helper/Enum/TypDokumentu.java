package els.android.asent.Helper.Enum;

/**
 * Typ dokumentu handlowego: PAR paragon (liczony od brutto), SFV faktura (liczona od netto),
 * WALUTA faktura walutowa (bez VAT). Kod jest zapisywany w PHDok.TypDokumentu i
 * PHTypyDokumentowKontrahenta.TypDokumentu.
 */
public enum TypDokumentu {
	PAR(0),
	SFV(1),
	WALUTA(2);

	private int code;

	TypDokumentu(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
