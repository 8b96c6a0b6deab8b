/*
 * Renders two kinds of target rows in one list: per-customer entries (TargetOdbiorca) and group
 * targets (Target). The base adapter produces the row first, and getView then overwrites its
 * fields according to the item kind. A customer row shows achieved value and percentage on a
 * tinted background. A target without a colour gets an end-value forecast from progress so far, a
 * weighted progress bar and red or green colouring of the bar and the percentage. A target with a
 * colour gets its group name tinted and plain values.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Target;
import els.android.asent.Helper.TargetOdbiorca;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TargetAdapter<T extends Slownik> extends SelectedBaseAdapter
{
    public TargetAdapter(Context context, ArrayList rows, String[] from, int[] to, int rowStyle)
    {
        super(context, rows, from, to, rowStyle);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base adapter inflates or reuses the row first; items of neither kind keep only what
        // it bound.
        View view = super.getView(position, convertView, parent);

        Object obj = itemList.get(position);
        if(obj instanceof TargetOdbiorca)
        {
            // Reset to the separator colour first so a recycled row loses any earlier tint; rows
            // with an achieved value above 0 are then tinted.
            LinearLayout back = (LinearLayout)view.findViewById(_to[4]);
            back.setBackgroundColor(context.getResources().getColor(R.color.szary_separator));

            TextView txtProcent = (TextView) view.findViewById(_to[3]);
            DecimalFormatExtender fmt = new DecimalFormatExtender("#0%");

            TargetOdbiorca targetOdbiorca = (TargetOdbiorca)obj;
            txtProcent.setText(fmt.format(targetOdbiorca.Procent));

            //kolor tla
            if(targetOdbiorca.WartoscWykonana > 0)
                back.setBackgroundColor(Color.parseColor("#CDB7B5"));

            TextView txtOdbiorca = (TextView) view.findViewById(_to[0]);
            txtOdbiorca.setText(targetOdbiorca.Kontrahent);

            TextView txtWartoscPlanowana = (TextView) view.findViewById(_to[1]);
            // INVISIBLE keeps the planned column's space in the layout while hiding its text.
            txtWartoscPlanowana.setVisibility(View.INVISIBLE);

            TextView txtWartoscPozostala = (TextView) view.findViewById(_to[2]);
            // e.g. 1234.5 is shown as 1,234.50 in an English locale.
            txtWartoscPozostala.setText(new DecimalFormat("#,##0.00").format(targetOdbiorca.WartoscWykonana));
        }
        else
        {
            if(obj instanceof Target)
            {
                Target target = (Target) obj;

                if (target.Kolor == null)
                {
                    // Midnight today, so the day counts do not depend on the time of day.
                    Calendar today = new GregorianCalendar();
                    today.setTimeInMillis(new Date().getTime());
                    today.set(Calendar.HOUR_OF_DAY,0);
                    today.set(Calendar.MINUTE,0);
                    today.set(Calendar.SECOND,0);
                    today.set(Calendar.MILLISECOND,0);

                    // Holds the whole planned value, which the forecast below is compared against.
                    double wartoscPlanowanaNaDzis = target.WartoscPlanowana;
                    
                    // Rewrites the years on the Target's own dates, so the change stays on the
                    // object: getYear counts from 1900, so 124 (2024) stays 124 and 24 (1924)
                    // becomes 124.
                    target.DataDo.setYear(target.DataDo.getYear() % 100 + 100);
                    target.DataOd.setYear(target.DataOd.getYear() % 100 + 100);
                    int dniOdRozpoczeciaTargetu = Tools.Instance().daysBetween(target.DataOd, today.getTime());
                    int dniDoKoncaTargetu = Tools.Instance().daysBetween(today.getTime(), target.DataDo);
                    int iloscDni;
                    // Once the end date is reached the span is just the elapsed days; before it,
                    // elapsed plus remaining, e.g. 10 elapsed and 20 left gives 30.
                    if (dniDoKoncaTargetu <= 0)
                        iloscDni = dniOdRozpoczeciaTargetu;
                    else
                    	iloscDni = dniDoKoncaTargetu + dniOdRozpoczeciaTargetu;
                    
                    // Linear forecast of the final value, value done per elapsed day times total
                    // days: 500 done after 10 of 30 days gives 500 / 10 * 30 = 1500; with 0
                    // elapsed days the value done is taken as is instead of dividing by zero.
                    double wartoscPrognozowana = dniOdRozpoczeciaTargetu == 0 ? target.WartoscWykonana : target.WartoscWykonana / (dniOdRozpoczeciaTargetu) * (iloscDni);

                    String wartoscStr = "#7EA52B";
                    // The percentage turns red when the forecast is below plan, e.g. 1500 against
                    // 2000, and stays green otherwise, ties included.
                    if(wartoscPrognozowana < wartoscPlanowanaNaDzis)
                        wartoscStr = "#FF0000";

                    View procentWykonania = (View) view.findViewById(R.id.bkgWykonano);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) procentWykonania.getLayoutParams();
                    // Done and remaining bars share weights out of 100, e.g. Procent 0.45 gives 45
                    // and 55; above 100% the remaining weight is clamped to 0 while the done
                    // weight grows, e.g. 1.3 gives 130 and 0.
                    params.weight = ((int) (target.Procent * 100));
                    procentWykonania.setLayoutParams(params);

                    View procentDoWykonania = (View) view.findViewById(R.id.bkgPozostalo);
                    LinearLayout.LayoutParams paramsDoWykonania = (LinearLayout.LayoutParams) procentDoWykonania.getLayoutParams();
                    paramsDoWykonania.weight = (100 - (((int) (target.Procent * 100)) > 100 ? 100 : ((int) (target.Procent * 100))));
                    procentDoWykonania.setLayoutParams(paramsDoWykonania);

                    // The remaining bar is red only when under 100% and the forecast is not above
                    // plan, so a forecast exactly equal to plan gives a red bar beside green text.
                    if(((int)(target.Procent*100)) < 100 && ! ( wartoscPrognozowana > wartoscPlanowanaNaDzis ))
                        procentDoWykonania.setBackgroundColor(context.getResources().getColor(R.color.targetCzerwonyBKG));
                    else
                        procentDoWykonania.setBackgroundColor(context.getResources().getColor(R.color.zadanieciemnozielony));

                    TextView txtNazwaGrupy = (TextView) view.findViewById(_to[0]);
                    txtNazwaGrupy.setText(target.Grupa);

                    TextView txtWartoscPlanowana = (TextView) view.findViewById(_to[1]);
                    DecimalFormat fmt = new DecimalFormat("#,##0.00");
                    txtWartoscPlanowana.setText(fmt.format(target.WartoscPlanowana));

                    TextView txtWartoscPozostala = (TextView) view.findViewById(_to[2]);
                    fmt = new DecimalFormat("#,##0.00");
                    txtWartoscPozostala.setText(fmt.format(target.WartoscWykonana));


                    DecimalFormatExtender fmtProcent = new DecimalFormatExtender("#0%");
                    TextView txtProcent = (TextView) view.findViewById(_to[3]);
                    // The percentage is wrapped in a font tag and parsed by Html.fromHtml so only
                    // this text takes the forecast colour.
                    if(wartoscStr.trim().length() == 0)
                        txtProcent.setText(fmtProcent.format(target.Procent));
                    else
                        txtProcent.setText(Html.fromHtml("<font color=" + wartoscStr + ">" + fmtProcent.format(target.Procent) + "</font>"));


                }
                else if(target.Kolor != null)
                {
                    TextView txtNazwaGrupy = (TextView) view.findViewById(_to[0]);
                    // Html.fromHtml reads target.Kolor as the font colour of the group name, e.g.
                    // #FF0000.
                    txtNazwaGrupy.setText(Html.fromHtml("<font color=" + target.Kolor + ">" + target.Grupa + "</font>"));

                    TextView txtWartoscPlanowana = (TextView) view.findViewById(_to[1]);
                    DecimalFormat fmt = new DecimalFormat("#,##0.00");
                    txtWartoscPlanowana.setText(fmt.format(target.WartoscPlanowana));

                    TextView txtWartoscPozostala = (TextView) view.findViewById(_to[2]);
                    fmt = new DecimalFormat("#,##0.00");
                    txtWartoscPozostala.setText(fmt.format(target.WartoscWykonana));

                    DecimalFormatExtender fmtProcent = new DecimalFormatExtender("#0%");
                    TextView txtProcent = (TextView) view.findViewById(_to[3]);
                    txtProcent.setText(fmtProcent.format(target.Procent));
                }
            }
        }

        return view;
    }
}
