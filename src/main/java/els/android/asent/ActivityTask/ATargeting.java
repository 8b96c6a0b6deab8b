/*
 * Lists the sales targets of the selected contractor. onCreate sets the layout, hides the filter
 * row and adds a header row inflated from the same layout as the list items. pokazTargety then
 * binds a TargetAdapter built from targetyKontrahenta. The up button finishes with
 * RESULT_CANCELED, and the help item opens APomoc with the reports help link.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.TargetAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;

import java.util.ArrayList;

public class ATargeting extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle("Targety");
		
		try
		{
			setContentView(R.layout.targeting);
		}
		catch (Exception e)
		{
			String x = e.getMessage();
			x = e.getStackTrace().toString();
			x = e.getCause().toString();
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		LinearLayout zakres = (LinearLayout) findViewById(R.id.targeting_TR_filtr);
		// The range filter row is hidden, so the list always shows every target returned for the
		// contractor.
		zakres.setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.targeting_lv);
		View listViewHeader = getLayoutInflater().inflate(R.layout.targeting_list, null);

		// The header reuses the item row layout as column captions and is added before
		// pokazTargety sets the adapter.
		listView.addHeaderView(listViewHeader);
		
		pokazTargety();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.atargeting_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if (item.getItemId() == android.R.id.home)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if (item.getItemId() == R.id.targeting_miHelp)
		{
			Intent i = new Intent(getApplicationContext(), APomoc.class);
			i.putExtra("link", Pomoc.Raporty.getA());
			startActivity(i);
		}
		return super.onOptionsItemSelected(item);
	}

	private void pokazTargety()
	{
		ListView listView = (ListView) findViewById(R.id.targeting_lv);
		listView.setFastScrollEnabled(false);
		
		TargetAdapter targetAdapter = loadTarget();

		// Fast scroll stays off while the adapter is built and is turned back on before the new
		// adapter is attached.
		listView.setAdapter(null);
		listView.setFastScrollEnabled(true);
		listView.setAdapter(targetAdapter);
	}
	
	/// Pobranie danych targetow.
	private TargetAdapter loadTarget()
	{
		ArrayList targets = DataBase.Instance().targetyKontrahenta(Wlasciwosci.Instance().getWybranyKontrahent().ID);

		// Row view ids for group, plan, execution, execution percentage and colour, which the
		// adapter fills from each target.
		int[] colIds =
			{ R.id.targeting_list_grupa
			, R.id.targeting_list_plan
			, R.id.targeting_list_wykonanie
			, R.id.targeting_list_wykonanieproc
			, R.id.targeting_list_kolor
			};

		// Built with the application context rather than the activity, with null passed for the
		// column names.
		TargetAdapter adapter = new TargetAdapter<>
			(
				this.getApplicationContext(),
				targets,
				null,
				colIds,
				R.layout.targeting_list
			);

		return adapter;
	}
}
