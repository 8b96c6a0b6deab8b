/*
 * Encrypts and decrypts strings with a repeating-key substitution over a fixed alphabet. Each
 * character's alphabet position is shifted by the position of the current key character, wrapped
 * within positions 1 onward, and the key cycles along the text. Deszyfruj reverses Szyfruj when
 * given the same key.
 */
package els.android.asent.DB;

public class PoliAlpha {

	private String fAlfabet = " " +
			"abcdefghijklmnopqrstuvwxyz" +
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
			"1234567890" +
			"`~@#$%^&*()-_+=|\\{[}]:;\"'<,>.?/ \ufffd\ufffd\ufffd\ufffd\udb33\udfdf\ufffd\ufffd\u02a3\ufffd\u04cc\ufffd\ufffd";
	private String fKlucz = " KEY_PLACEHOLDER";
		
	public PoliAlpha(String key) {
		// A blank key keeps the built-in one; a null key throws NullPointerException.
		if( !key.trim().equals("") ) { fKlucz = key; }
	}
	
	private char[] cfAlfabet(){ return fAlfabet.toCharArray(); }
	private char[] cfKlucz(){ return fKlucz.toCharArray(); }
	private int cfAlfabetLen(){ return fAlfabet.length()-1;	}
	private int cfKluczLen(){ return fKlucz.length()-1;	}
	
	private char Dodawanie(char LitZrodlowa, char LitKlucza
		)
	{
		// With 'a' at position 1 and key 'b' at position 2, 1 + ((1 + 2 - 1) % len) gives position
		// 3, 'c'; results always fall in positions 1 onward.
		return cfAlfabet()[1 + ( (fAlfabet.indexOf(LitZrodlowa) + fAlfabet.indexOf(LitKlucza) - 1) % cfAlfabetLen() )];		  
	}	

	private char Odejmowanie(char LitSzyfr, char LitKlucza
		)
	{
		// Adding cfAlfabetLen keeps the modulo non-negative: 'c' (3) with key 'b' (2) gives 1 +
		// (len % len) = 1, which is 'a'.
		return cfAlfabet()[1 + ( (fAlfabet.indexOf(LitSzyfr) - fAlfabet.indexOf(LitKlucza) + cfAlfabetLen() - 1) % cfAlfabetLen() )];
	}
	
	public String Szyfruj(String Zrodlowa) {
		
		// The one-character pad allows one-based indexing over the original text; the output has
		// the same length as the input.
		Zrodlowa = " " + Zrodlowa;
		
		int iIlu = Zrodlowa.length()-1;
		char zn;
		int iKlucz = 1;
		char[] sZrodlowa = Zrodlowa.toCharArray();
		String sZaszyfrowana = "";
		
		for(int iZrodlowa = 1;iZrodlowa<= iIlu; iZrodlowa++)
		{
			zn = Dodawanie(sZrodlowa[iZrodlowa], cfKlucz()[iKlucz]);
			sZaszyfrowana = sZaszyfrowana + zn;
			// Cycles through key positions 1 to length-1, so key character 0 is never read; a
			// one-character key makes cfKluczLen zero, and this modulo then throws
			// ArithmeticException.
			iKlucz = 1 + ( (iKlucz) % cfKluczLen() );
		}    		    		
		
		return sZaszyfrowana;
	}
	
	public String Deszyfruj(String Zaszyfrowana) {
	 
		Zaszyfrowana = " " + Zaszyfrowana;
				
		int iIlu = Zaszyfrowana.length()-1;
		char zn;
		int iKlucz = 1;
		char[] sZaszyfrowana = Zaszyfrowana.toCharArray();
		String sZrodlowa = "";
		
		for(int iZaszyfr = 1; iZaszyfr <= iIlu; iZaszyfr++)
		{
			zn = Odejmowanie(sZaszyfrowana[iZaszyfr], cfKlucz()[iKlucz]);
			sZrodlowa = sZrodlowa + zn;
			iKlucz = 1 + ( (iKlucz) % cfKluczLen() );
		}    		    	
		
		return sZrodlowa;
	}  	
	
}
