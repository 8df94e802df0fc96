package com.ellero.pdraftrial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

//activity that shows every tool of symtab in a grid; a tap makes it the current tool
public class Selector extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector);
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new SymbolAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				pdraftrial.dSymbol = pdraftrial.symtab[position];
				// position 0 is the view entry: taps then draw nothing
				pdraftrial.dMode = (position == 0) ? pdraftrial.VIEW_MODE : pdraftrial.START_POINT;
				if (pdraftrial.dSymbol == pdraftrial.S_CUSTOM) pdraftrial.mCustomFlag = true;
				finish();
			}
		});
	}

	// one cell a symtab entry: its icon from symres above its name from symname
	private class SymbolAdapter extends BaseAdapter {
		public int getCount() {
			return pdraftrial.symtab.length;
		}

		public Object getItem(int position) {
			return pdraftrial.symname[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (convertView != null) ? (TextView) convertView : new TextView(Selector.this);
			cell.setGravity(Gravity.CENTER);
			cell.setText(pdraftrial.symname[position]);
			cell.setCompoundDrawablesWithIntrinsicBounds(0, pdraftrial.symres[position], 0, 0);
			return cell;
		}
	}
}
