/*
 * Lets the user pick lines from a macro file and returns them to the caller. onCreate reads the
 * file named by the "macro_file" extra through MacroFileParser, groups tab-indented lines under
 * the line above them, and shows the visible groups in a checkable list. Add returns the selected
 * lines, each followed by its tab-prefixed sub-lines, in "value", and passes the "child_name"
 * extra back as "name". Cancel finishes without a result, and menu items select or clear every
 * line.
 */
package com.welrovio.touchmacro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.database.MacroInfo;
import com.welrovio.database.MacroLine;
import com.welrovio.touchmacro.pro.R;

import java.util.ArrayList;
import java.util.List;

import macro.MacroFileParser;

import adapter.MacroLineAdapter;

import p2.AppLog;

public class MacroSelectActivity extends AppCompatActivity {

	private String tag = "MacroSelectActivity";
	private String macroFile;
	private String childName;
	private MacroFileParser macroParser = null;
	private MacroLineAdapter<List<MacroLine>> adapter;
	private Context context;
	List<MacroLine> lines = new ArrayList<MacroLine>();

	/**
	 * Rebuilds this.lines from the raw text. Each line without a leading tab starts a MacroLine,
	 * and the tab-indented lines right after it are parsed, tab removed, into its subLines. For
	 * example "A", "\tB", "\tC", "D" gives two entries: A with sub-lines B and C, and D with none.
	 */
	private void loadLines(String [] lines, int level) {

		this.lines.clear();
		int bo = 0;

		// The update step resets bo each pass, while i is moved forward inside the loop past
		// consumed sub-lines so they are not read again as top-level lines.
		for (int i = 0; i < lines.length; i++, bo = 0) {

			MacroLine newLine = new MacroLine();

			AppLog.info(tag, "Line: " + lines[i]);
			newLine.info = new MacroInfo(macroFile);
			newLine.info.parse(lines[i].split(MacroFileParser.SEPARATOR));
			int nextLine = i + 1;

			// Lines starting with a tab belong to the previous line and become its sub-lines
			if (nextLine < lines.length) {
				// Byte value 9 is the tab character, so bo becomes 1 when the next line is
				// indented.
				bo = (int)lines[nextLine].getBytes()[0] == 9 ? 1 : 0;
				while (bo != 0) {
					i = nextLine;
					if (i >= lines.length) break;
					AppLog.info(tag, "Sub Line: " + lines[i]);
					MacroLine subLine = new MacroLine();
					subLine.info = new MacroInfo(macroFile);
					subLine.info.parse(lines[i].substring(1).split(MacroFileParser.SEPARATOR));
					newLine.subLines.add(subLine);
					nextLine = i + 1;
					if (nextLine >= lines.length) break;
					bo = (int)lines[nextLine].getBytes()[0] == 9 ? 1 : 0;
				}
			}

			// A hidden line is dropped together with its sub-lines, so neither can be shown or
			// selected.
			if (!newLine.info.hidden)
				this.lines.add(newLine);
		}
	}

	/**
	 * Turns each selected entry back into text with MacroInfo.toString and puts a tab before each
	 * of its sub-lines, so the result keeps the file's nesting.
	 */
	private List<String> collectSelectedLines() {
		List<String> toAdd = new ArrayList<>();
		for (MacroLine line : lines) {
			if (line.selected) {
				toAdd.add(line.info.toString());

				for (int i = 0; i < line.subLines.size(); i++)
					toAdd.add("\t" + ((MacroLine) line.subLines.get(i)).info.toString());
			}
		}
		return toAdd;
	}

	public void mOnClick(View v) {

		switch (v.getId()) {

			case R.id.btnAdd:
				Intent intent = new Intent();
				// The result carries error 0, the child name from the launching intent, and the
				// selected lines as a String array, which is empty when nothing is selected.
				intent.putExtra("error",0);
				intent.putExtra("name",childName);
				List<String> toAdd = collectSelectedLines();
				intent.putExtra("value",(String[])toAdd.toArray(new String[toAdd.size()]));
				setResult(RESULT_OK,intent);
				finish();
				break;

			case R.id.btnCancel:
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
				break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.macro_select_list);
		setTitle(R.string.add_macro);
		Intent intent = getIntent();
		macroFile = intent.getStringExtra("macro_file");
		childName = intent.getStringExtra("child_name");
		macroParser = new MacroFileParser(macroFile);
		int level = 1;
		List<String> lines = macroParser.lines;
		loadLines((String[])lines.toArray(new String[lines.size()]),level);
		adapter = new MacroLineAdapter<>(this, this.lines);
		ListView listview = (ListView) findViewById(R.id.macrolist);
		listview.setAdapter(adapter);
		context = this;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_macro, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_select_all) {
			// Selection is stored on the MacroLine objects the adapter shares, so after changing
			// them the list is told to redraw.
			for (MacroLine line : lines) {
				line.selected = true;
			}
			((BaseAdapter)((ListView) findViewById(R.id.macrolist)).getAdapter()).notifyDataSetChanged();
			return true;
		}

		if (id == R.id.action_deselect_all) {
			for (MacroLine line : lines) {
				line.selected = false;
			}
			((BaseAdapter)((ListView) findViewById(R.id.macrolist)).getAdapter()).notifyDataSetChanged();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
