/*
 * Plain record of IDs, label, kind and its data, a flag and an order, plus a string-keyed map of
 * nested records that stays null until assigned.
 */
package els.android.asent.Helper;

import java.util.HashMap;

public class PHDefinicjaKrokuAkcji 
{

	public int ID;
	public int IDDefinicjiKroku;
	public int IDDefAnkiety;
	public String Etykieta;
	public int Rodzaj;
	public String DaneRodzaju;
	public int Konieczne;
	public int Kolejnosc;
	
	public HashMap<String, PHDefinicjaKrokuAkcji> podrzedne = null;
	
}
