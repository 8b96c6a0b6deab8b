/*
 * Simple XML annotated record for one entry of a DzienPlan, linked to it by both idDzienPlan and
 * GUIDDzienPlan. DzienPlan.ToString reads these fields but writes the parent's dates in place of
 * data and utworzono.
 */
package els.android.asent.Helper;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class DzienPlanKontrahent {
    @Attribute
    public long id;

    @Element
    public long idDzienPlan;

    @Element
    public long idKontrahenta;

    @Element
    public Date data;

    @Element
    public String GUID;

    @Element
    public String GUIDDzienPlan;

    @Element
    public Date utworzono;

    @Element
    public int Rodzaj;

    @Element
    public int Kolejnosc;

    @Element
    public int Konieczny;
}
