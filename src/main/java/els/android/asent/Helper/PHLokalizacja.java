/*
 * Plain record of a reading: two coordinates, accuracy, speed, a source label, creation date and a
 * long read time.
 */
package els.android.asent.Helper;

import java.util.Date;

public class PHLokalizacja
{

    public int ID;
    public double Szerokosc;
    public double Dlugosc;
    public double Dokladnosc;
    public double Predkosc;
    public String ZrodloOdczytu;
    public Date Utworzono;
    public long CzasOdczytu;
	
}
