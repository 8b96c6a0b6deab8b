/*
 * Holds a plan record with a list of DzienPlanKontrahent entries and turns it into a sync XML
 * string by hand in ToString. The outer element uses GUID as IdObiektu and PHRPDzien_SYNC as its
 * type. Each child becomes a VPHRPDzienKontrahent element inside zadaniaPlan. All dates pass
 * through Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class DzienPlan {

	@Attribute
	public long id;

	@Element
	public int stan;

	@Element
	public int IDPH;

	@Element
	public Date data;

	@Element
	public String GUID;

	@Element
	public Date utworzono;

	@Element
	public Date zatwierdzono;

	@Element
	public int IDZatwierdzajacego;

	@ElementList
	public ArrayList<DzienPlanKontrahent> zadaniaPlan;

	/**
	 * zadaniaPlan must be non-null; an empty list yields an empty zadaniaPlan element. Values
	 * other than dates are concatenated without XML encoding.
	 */
	public String ToString() {
		String nazwaTypuObiektu = "<Element " + String.format("%s=\"%s\" ", "IdObiektu", GUID);
		nazwaTypuObiektu += String.format("%s=\"%s\" ", "TypObiektu", "PHRPDzien_SYNC");
		nazwaTypuObiektu += "><VPHRPDzien>" + "<id>" + this.id + "</id>" + "<idph>" + this.IDPH
				+ "</idph>" + "<idzatwierdzajacego>" + this.IDZatwierdzajacego + "</idzatwierdzajacego>" + "<zatwierdzono>"
				+ Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.zatwierdzono) + "</zatwierdzono>" + "<data>"
				+ Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.data) + "</data>" + "<utworzono>"
				+ Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.utworzono) + "</utworzono>" + "<guid>" + this.GUID
				+ "</guid>" + "<stan>" + this.stan + "</stan>" + "<zadaniaPlan>";

		// Each child element takes its data and utworzono values from this parent plan, not from
		// the child's own data and utworzono fields, so every child carries the parent's dates.
		for (DzienPlanKontrahent plan : this.zadaniaPlan) {
			nazwaTypuObiektu += "<VPHRPDzienKontrahent><id>" + plan.id + "</id>" + "<iddzienplan>" + plan.idDzienPlan
					+ "</iddzienplan><guid>" + plan.GUID + "</guid>" + "<guiddzienplan>" + plan.GUIDDzienPlan + "</guiddzienplan>"
					+ "<idkontrahenta>" + plan.idKontrahenta + "</idkontrahenta>" + "<rodzaj>" + plan.Rodzaj + "</rodzaj>"
					+ "<kolejnosc>" + plan.Kolejnosc + "</kolejnosc><konieczny>" + plan.Konieczny + "</konieczny>"
					+ "<data>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.data) + "</data>" + "<utworzono>"
					+ Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.utworzono) + "</utworzono></VPHRPDzienKontrahent>";
		}

		nazwaTypuObiektu += "</zadaniaPlan>";

		nazwaTypuObiektu += "</VPHRPDzien>";
		nazwaTypuObiektu += "</Element>";
		return nazwaTypuObiektu;
	}
}
