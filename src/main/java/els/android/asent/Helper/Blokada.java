/*
 * Extends Slownik with a platforma string and three lists of ColorString, each filled by its own
 * setter with exactly three options.
 */
package els.android.asent.Helper;

import java.util.ArrayList;

public class Blokada extends Slownik{

	public String platforma;
	public ArrayList<ColorString> blokada1;
	public ArrayList<ColorString> blokada2;
	public ArrayList<ColorString> blokada3; 

	public Blokada(String platforma)
	{
		this.platforma = platforma;
	}
 
	/**
	 * Each call discards the previous list and builds a new one of three entries in argument
	 * order, storing null arguments as null elements. Until a setter is called, its list is null.
	 */
	public void setBlokada1
	(
		ColorString option1,
		ColorString option2,
		ColorString option3
	)
	{			
		this.blokada1 = new ArrayList<ColorString>();
		this.blokada1.add(option1);
		this.blokada1.add(option2);	
		this.blokada1.add(option3);
	}
	
	public void setBlokada2
	(
		ColorString option1,
		ColorString option2,
		ColorString option3
	)
	{			
		this.blokada2 = new ArrayList<ColorString>();
		this.blokada2.add(option1);
		this.blokada2.add(option2);	
		this.blokada2.add(option3);
	}
	
	public void setBlokada3
	(
		ColorString option1,
		ColorString option2,
		ColorString option3
	)
	{			
		this.blokada3 = new ArrayList<ColorString>();
		this.blokada3.add(option1);
		this.blokada3.add(option2);	
		this.blokada3.add(option3);
	}	
	
}
