/*
 * A screen that lists the target groups for one product, whose id arrives in the "idTowaru" intent
 * extra. onCreate binds the ListView and loads rows from DataBase.targetyTowaru into a
 * TargetAdapter; Up closes it with a result.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.Adapter.TargetAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.R;

import java.util.ArrayList;

public class ATargetyTowaru extends AppCompatActivity{
	
	
	private ListView lvTargety;
	private SelectedAdapter selectedAdapter;
	
	private int _idTowaru;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.targety_towaru);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		setTitle("TARGETY");
		
		lvTargety = (ListView)findViewById(R.id.targety_towaru_lv);
		
		

		Intent intent = getIntent();
		// A missing extra defaults to 0, and targetyTowaruLoadData loads nothing unless the id is
		// above 0, so the list stays empty.
		_idTowaru = intent.getIntExtra("idTowaru", 0);		
		
		targetyTowaruLoadData();
		
	}
	


	private void targetyTowaruLoadData(){
		try{
			if (_idTowaru > 0){
				
				ArrayList targetGrupaList = DataBase.Instance().targetyTowaru(_idTowaru);
	
				final int to[] = { R.id.targeting_list_grupa, R.id.targeting_list_plan,
						R.id.targeting_list_wykonanie, R.id.targeting_list_wykonanieproc, R.id.targeting_list_kolor };
	
				// The from array is null; the to ids give the group, plan, achievement,
				// achievement-percent and colour views of each targeting_list row.
				final TargetAdapter adapter = new TargetAdapter(getApplicationContext(),
						targetGrupaList,
						null,
						to,
						R.layout.targeting_list
						);
				
				lvTargety.setAdapter(adapter);
			} 
		}catch(SQLException e){
			// Database errors are rethrown unchanged and are not handled here.
			throw e;
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				zakoncz();
				break;
			}
		}
		
		return false;
	}
	private void zakoncz(){
		try{
			
			Intent intent = new Intent();
			// The caller receives RESULT_OK with "returnKey" set to a fixed text.
			intent.putExtra("returnKey", "wybrano back");
			setResult(RESULT_OK, intent);
			finish();
		
		}catch(Exception e){
			e.getMessage();
			e.getStackTrace().toString();
			e.getCause().toString();
		}
	}
	

}
