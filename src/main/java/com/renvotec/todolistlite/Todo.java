package com.renvotec.todolistlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Todo extends Activity {

	/**
	 * Offset added to the base text size of 16. The slider keeps it between text_size_min and
	 * text_size_max, and it is saved under the "text_size" preference.
	 */
	public int text_size = 0;

	public int text_size_max = 12;

	public int text_size_min = -5;

	public int last_selected_item = 0;

	public int last_selected_category = 0;

	public int current_add = 0;

	public int last_focus = 0;

	public int start_progress = 0;

	public boolean dragMode = false;

	public boolean last_selected_was_item = true;

	public boolean edit_in_action = false;

	/**
	 * Item and category ids can share values, so this flag says which kind last_focus holds.
	 */
	public boolean last_focus_item = true;

	public int sort_cat=0;
	public boolean sort_mode = false;

	public SharedPreferences app_preferences;
	public SharedPreferences.Editor editor;

	private AdView mAdView;

	public Dialog dialog = null;

	public ListView filechoser_list;

	public LinearLayout filechoser_container;

	public LinearLayout add_cat_container;

	public String selected_import_file;

	public TextView filechoser_empty;

	public EditText add_cat_text;

	public DbHelper db;

	public Container container;

	public Container background;

	public FrameLayout root;

	public SeekBar seek_bar;

	public int startY;

	public int absoluteY;

	public int stopY;

	public LinearLayout dragRow;

	/**
	 * Height of the title bar, plus the slider when it is shown. Drag positions are measured from
	 * here.
	 */
	public int dragTop;

	public int lastDraggedItem;

	public int lastDraggedItemCategory;

	public int absolutestopY;

	public View.OnClickListener editListener;

	public View.OnClickListener addListener;

	public View.OnClickListener toggleDoneListener;

	public View.OnClickListener categoryAddItemListener;

	public View.OnClickListener categoryClickListener;

	public View.OnTouchListener itemTouchListener;

	public View.OnTouchListener categoryTouchListener;

	public View.OnTouchListener dragTouchListener;

	public View.OnCreateContextMenuListener itemContextMenuListener;

	public View.OnCreateContextMenuListener checkBoxContextMenuListener;

	public View.OnCreateContextMenuListener categoryContextMenuListener;

	public View.OnFocusChangeListener itemFocusListener;

	public View.OnFocusChangeListener categoryFocusListener;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// ///
	// SAVE A BUNDLE FOR ROTATIONS
	// ///
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (edit_in_action) {
			savedInstanceState.putBoolean("edit_in_action", true);
			savedInstanceState.putInt("last_selected_item", last_selected_item);
			try {
				// The cast and lookup sit inside try. If no currentEdit view can be read, an empty
				// string is stored instead.
				savedInstanceState.putString("edit_value",
						((EditText) findViewById(R.id.currentEdit)).getText()
								.toString());
			} catch (Exception e) {
				savedInstanceState.putString("edit_value", "");
			}
			savedInstanceState.putInt("last_selected_category",
					last_selected_category);
			savedInstanceState.putBoolean("last_selected_was_item",
					last_selected_was_item);
		} else {
			savedInstanceState.putBoolean("edit_in_action", false);
		}
	}

	// ///
	// HANDLE BUNDLE ON NORMAL ONCREATE
	// ///
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call standard onCreate
		super.onCreate(savedInstanceState);
		// Set layout
		setContentView(R.layout.main);
		// Connect to the database on initial open
		db = new DbHelper(this);

		// Initialise views to operate with
		root = (FrameLayout) findViewById(R.id.root);
		container = (Container) findViewById(R.id.main_container);
		container.setParent(this);
		background = (Container) findViewById(R.id.background);
		background.setParent(this);

		// Get app preferences
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		text_size = app_preferences.getInt("text_size", 0);
		editor = app_preferences.edit();

		// Initialise the layouts
		initLayouts();

		//Check and upgrade database if necessary
		db.upgradeDatabase();

		// Check if the app is being recreated. If so we are going to recreate
		// it
		// the way it previously looked
		if (savedInstanceState != null) {
			// Get last selected category
			last_selected_category = savedInstanceState.getInt("last_selected_category");
			// Get last selected item
			last_selected_item = savedInstanceState.getInt("last_selected_item");
			// Get last selected was item
			last_selected_was_item = savedInstanceState.getBoolean("last_selected_was_item");
			// Get current edit item
			if (savedInstanceState.containsKey("edit_in_action")) {
				// An edit in progress is restored by rebuilding everything and then reopening the
				// same item or category edit with its unsaved text.
				if (savedInstanceState.getBoolean("edit_in_action")) {
					// An edit was in proress
					// Get current text of edit view
					String edit_value = savedInstanceState.getString("edit_value");
					// Refresh everything first
					refreshCategory(true);
					if (last_selected_was_item) {
						// Refresh the item with an edit
						refreshCategory(last_selected_category,
							last_selected_item, edit_value);
					} else {
						// Refresh the category with edit
						refreshCategory(last_selected_category,
							last_selected_category, edit_value);
					}
				} else {
					// An edit was not in proress just refresh all
					refreshCategory(true);
				}
			}

		} else {

			// Initial loading view
			refreshCategory(true);

		}

		// ///
		// FIRST RUN HELP, DATABASE, OTHER STUFF
		// ///
		FileInputStream fis = null;
		// Check if the system has run already and created a file
		try {
			// The private file "firstrun" marks that the info dialog has been shown. openFileInput
			// throws when it is missing, which leaves fis null.
			fis = openFileInput("firstrun");
			fis.close();
		} catch (Exception e) {
		}
		// If no file then this is first run
		if (fis == null) {
			try {
				// Open the file so we know have run it once
				// OpenFileOutput will create the file if it is not available
				openFileOutput("firstrun", MODE_PRIVATE).close();
				// Show information
				infoDialog();
			} catch (Exception e) {
			}
		}

		// ****Ad setup
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		try {
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
		}
        try {
            LinearLayout ad_view = (LinearLayout) findViewById(R.id.ad);
            ad_view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } catch (NullPointerException e){
        }
    }

	// ///
	// ONSTOP
	// ///
	@Override
	public void onStop() {
		super.onStop();
		// The helper is closed on pause and stop and recreated in onResume, which runs before the
		// activity is used again.
		db.close();
		// If in drag mode we need to finish the drag
		if (dragMode) {
			stopDragging();
		}
	}

	// ///
	// ONDESTROY
	// ///
	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
		// If in drag mode we need to finish the drag
		if (dragMode) {
			stopDragging();
		}
	}

	// ///
	// ONPAUSE
	// ///
	@Override
	public void onPause() {
		super.onPause();
		db.close();
		// If in drag mode we need to finish the drag
		if (dragMode) {
			stopDragging();
		}
	}

	// ///
	// ONRESUME
	// ///
	@Override
	public void onResume() {
		super.onResume();
		db = new DbHelper(this);
		// Get app preferences
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		text_size = app_preferences.getInt("text_size", 0);
	}

	// ///
	// BACK BUTTON
	// ///
	// Run when the back button is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while editing only discards the edit. super is skipped so the press goes no
		// further.
		if (keyCode == KeyEvent.KEYCODE_BACK && edit_in_action == true) {
			refreshCategory(true);
			edit_in_action = false;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	// ///
	// INITIAL LAYOUTS
	// ///
	/**
	 * Initalise all the basic layouts in the application
	 */
	protected void initLayouts() {
		// Get filechoser view
		this.filechoser_container = (LinearLayout) findViewById(R.id.filechoser);
		filechoser_container.setVisibility(View.INVISIBLE);
		this.filechoser_list = (ListView) findViewById(R.id.filelist);
		this.filechoser_empty = (TextView) findViewById(R.id.filelist_empty);
		filechoser_empty.setVisibility(View.GONE);
		Button cancel_filechoser = (Button) findViewById(R.id.file_choser_cancel);
		// Cancel event listener button click
		cancel_filechoser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filechoser_container.setVisibility(View.INVISIBLE);
			}
		});
		// Filechoser onclick listener
		 filechoser_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selected_import_file = (String) filechoser_list
						.getItemAtPosition(position);

				// Import the selected file
				importBackupFile();
				view.setEnabled(false);
				filechoser_container.setVisibility(View.INVISIBLE);
			}
		});

		// //////
		// ADD CATEOGRY CON
		// //////
		this.add_cat_container = (LinearLayout) findViewById(R.id.add_new_cat);
		add_cat_container.setVisibility(View.INVISIBLE);
		this.add_cat_text = (EditText) findViewById(R.id.add_cat_text);

		// //////
		// SPINNER
		// //////
		hideTextSlider();
		this.seek_bar = (SeekBar) findViewById(R.id.text_slider);
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int distance = text_size_max - text_size_min;
				// Get percentage distance
				text_size = (int) Math.round(distance * (progress * 0.01)) + text_size_min;

				// Apply text size to everything!
				refreshCategory(true);

				// Save shared preference
				editor.putInt("text_size", text_size);
				editor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		seek_bar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ViewGroup slider = (ViewGroup) v.getParent();
					slider.setBackgroundColor(0xFF333333);

				} else {
					ViewGroup slider = (ViewGroup) v.getParent();
					slider.setBackgroundColor(0xFF666666);

				}
			}
		});

		// //////
		// MENU BUTTON
		// //////
		ImageView menu_btn = (ImageView) findViewById(R.id.menu);
		menu_btn.setFocusable(true);
		menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openOptionsMenu();
			}
		});

		// //////
		// TITLE BAR
		// //////
		// Header

		TableRow title_bar = (TableRow) findViewById(R.id.title_bar);
		title_bar.setFocusable(true);
		title_bar.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Run on click functions
				// If the slider is not hidden hide it or else show it
				if (findViewById(R.id.slider).getVisibility() == View.GONE) {
					showTextSlider();
				} else {
					hideTextSlider();
				}
			}
		});
		title_bar.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				openOptionsMenu();
				return false;
			}
		});
		title_bar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundResource(R.drawable.header_color_selected);
				} else {
					v.setBackgroundResource(R.drawable.header_color);
				}
			}
		});

		// //////
		// ADD TASK LAYOUT
		// //////
		Button cat_ok = (Button) findViewById(R.id.cat_ok);
		Button cat_cancel = (Button) findViewById(R.id.cat_cancel);
		cat_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideMenuAddCat(true);
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(add_cat_text.getApplicationWindowToken(), 0);
			}
		});
		cat_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideMenuAddCat(false);

			}
		});

		// ///
		// ON SAVE EDIT
		// ///
		this.editListener = new View.OnClickListener() {
			public void onClick(final View v) {
				// v is the Save button. Its parent row holds the EditText at index 0, and the
				// row's parent table carries the category id. For items the button id is the item
				// id.
				ViewGroup vg = (ViewGroup) v.getParent();
				ViewGroup vg2 = (ViewGroup) vg.getParent();
				if (last_selected_was_item == true) {
					updateItem(((EditText) vg.getChildAt(0)).getText().toString(), v.getId());
					refreshCategory(vg2.getId());
				} else {
					// In rename mode the category comes from last_selected_category, since the
					// header button carries no id.
					updateCategory(
							((EditText) vg.getChildAt(0)).getText().toString(),
							last_selected_category);
					// The new name can move the category, so every category is rebuilt.
					refreshCategory(true);
				}
			}
		};
		this.addListener = new View.OnClickListener() {
			public void onClick(final View v) {
				ViewGroup vg = (ViewGroup) v.getParent();
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText) vg.getChildAt(0)).getApplicationWindowToken(), 0);

				ViewGroup vg2 = (ViewGroup) vg.getParent();
				// The row's first child is the EditText and the grandparent table id is the
				// category.
				addItem(((EditText) vg.getChildAt(0)).getText().toString(), vg2.getId());
				refreshCategory(vg2.getId());
			}
		};
		this.toggleDoneListener = new View.OnClickListener() {
			public void onClick(final View v) {
				// Clicks do nothing in drag mode, so touching a row to drag it does not also
				// toggle it.
				if (!dragMode) {
					// To set focus to this task
					last_focus = v.getId();
					last_focus_item = true;
					// Get parent and change state
					// Stack Structure goes: TableRow -> TableLayout
					ViewGroup vg2 = (ViewGroup) v.getParent().getParent();
					// Do Sql state change
					toggleDoneItem(v.getId());
					// Refresh the category
					refreshCategory(vg2.getId());
				}
			}
		};
		// ADD ITEM BUTTON CLICK LISTENER
		this.categoryAddItemListener = new View.OnClickListener() {
			public void onClick(final View v) {
				ViewGroup vg = (ViewGroup) v.getParent();
				// Set global current category
				last_selected_category = vg.getId();
				// Item 0 is the add field, which a rotation restores
				last_selected_item = 0;
				last_selected_was_item = true;
				// Rebuilding everything first closes any other open edit before the add field
				// opens.
				refreshCategory(true);
				// Refresh the category, id, 0 (allows edit)
				refreshCategory(vg.getId(), 0);
			}
		};
		// CATEGORY CLICK LISTENER
		this.categoryClickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				// Set the category we are on
				last_focus = v.getId();
				last_focus_item = false;
				// Toggle open or closed state
				toggleCategoryOnOff(v.getId());
				// Refresh the category by changing the open mode
				refreshCategory(v.getId());
				// Set category we're on again as refresh has removed the ring
				last_focus = v.getId();
				last_focus_item = false;
			}
		};
		// HIGHLIGHT ITEM WHEN CLICKED
		this.itemTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.LTGRAY);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					v.setBackgroundColor(Color.WHITE);
					break;
				default:
					break;
				}
				return false;
			}
		};
		// HIGHLIGHT CATEOGRY WHEN CLICKED
		this.categoryTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.category_color_selected);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.category_color);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.category_color);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					v.setBackgroundResource(R.drawable.category_color);
					break;
				default:
					break;
				}
				return false;
			}
		};

		this.dragTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					background.startDragging();
					// v is the drag button. Its parent row carries the item id and the row's
					// parent carries the category id, which startDragging records.
					startDragging((View) v.getParent());
					ViewGroup vg2 = (ViewGroup) v.getParent();
					// The source row is hidden and its table greyed while the floating copy
					// follows the finger.
					vg2.setVisibility(View.INVISIBLE);
					ViewGroup vg3 = (ViewGroup) vg2.getParent();
					vg3.setBackgroundColor(0xFF999999);
					break;
				case MotionEvent.ACTION_UP:
					stopDragging();
					break;
				default:
					break;
				}
				return false;
			}
		};

		// Item context menu
		this.itemContextMenuListener = new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Build menu
				MenuInflater inflater = getMenuInflater();
				// v is the item row. Its id is the item and its parent table id is the category,
				// and the chosen menu entry acts on them.
				last_selected_item = v.getId();
				ViewGroup vg = (ViewGroup) v.getParent();
				last_selected_category = vg.getId();
				last_selected_was_item = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    menu.setHeaderTitle("Edit Item");
                }
				// Inflate menu
				inflater.inflate(R.menu.long_press, menu);
				// Index 1 of the long_press menu must stay the done toggle entry.
				if (isItemDone(v.getId())) {
					menu.getItem(1).setTitle("Mark as not Done");
				} else {
					menu.getItem(1).setTitle("Mark as Done");
				}
			}
		};

		// Context menu to stop long click on checkbox
		this.checkBoxContextMenuListener = new View.OnCreateContextMenuListener() {
			// Left empty so a long press on the check box shows no menu.
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			}
		};

		// Container context menu
		this.categoryContextMenuListener = new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Build menu
				MenuInflater inflater = getMenuInflater();
				last_selected_category = v.getId();
				last_selected_was_item = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    menu.setHeaderTitle("Edit Category");
                }
				// Inflate menu
				inflater.inflate(R.menu.long_press_category, menu);
				// Index 2 of the long_press_category menu must stay the hide/show checked entry.
				if (categoryHidesDoneItems(last_selected_category)) {
					menu.getItem(2).setTitle("Show Checked Items");
				} else {
					menu.getItem(2).setTitle("Hide Checked Items");
				}
			}
		};

		// Check box focus listener
		this.itemFocusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TableRow vg = (TableRow) v.getParent();
					vg.setBackgroundColor(Color.LTGRAY);
				} else {
					TableRow vg = (TableRow) v.getParent();
					vg.setBackgroundColor(Color.WHITE);
				}
			}
		};

		// Category header focus listener
		this.categoryFocusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundResource(R.drawable.category_color_selected);
				} else {
					v.setBackgroundResource(R.drawable.category_color);
				}
			}
		};
	}
	
	// ///////
	// ON IMPORT LIST
	// ///////
	/**
	 * Imports a backup file
	 */
	public void importBackupFile() {
		FileInputStream fis;
		InputStreamReader isr;
		String data = "";

		try {
			fis = new FileInputStream(new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/TodoList/" + selected_import_file));
			isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[fis.available()];
			isr.read(inputBuffer);
			data = new String(inputBuffer);
			isr.close();
			fis.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					"Error importing backup file. Couldn't open file.",
					Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(),
					"Error importing backup file. Couldn't open file.",
					Toast.LENGTH_SHORT).show();
		}
		// /
		// BEGIN XML PULL HERE
		// /
		long current_category = 0;
		// done carries over to later text until another Item tag is read.
		int done = 0; // Default done state

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(data));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Any start tag with a Title attribute starts a new category. Later text goes
					// into it.
					if (xpp.getAttributeValue(null, "Title") != null) {
						current_category = addCategoryReturnID(xpp
								.getAttributeValue(null, "Title"));
					}
					if (xpp.getName().equals("Item")) {
						done = Integer.parseInt(xpp.getAttributeValue(null,
								"checked"));
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Text is added only while inside a category. current_category is reset to 0
					// at each closing Category tag.
					if (current_category != 0) {
						addItem(xpp.getText(), (int) current_category, done);
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equals("Category")) {
						current_category = 0;
					}
				}
				// Advancing is wrapped separately so a bad token stops the loop after a message.
				// Items added before it are kept.
				try {
					eventType = xpp.next();
				} catch (XmlPullParserException e) {
					Toast.makeText(
							getApplicationContext(),
							"Error importing backup file. Something is wrong with the backup file.",
							Toast.LENGTH_SHORT).show();
					// The parser cannot advance any further
					break;
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(),
							"Error importing backup file. Can't read the file.",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			Toast.makeText(
					getApplicationContext(),
					"Error importing backup file. Something is wrong with the backup file.",
					Toast.LENGTH_SHORT).show();
		}
		// /
		// END XML PULL
		// /
		refreshCategory(true);
	}

	// /
	// BEGIN MOVE / STOP MOVE
	// /
	/**
	 * Gets the position of initial click
	 * 
	 * @param int sY
	 */
	public void startDragY(int sY) {
		// absoluteY adds the scroll offset so the start point can be compared with absolutestopY
		// after the list has scrolled.
		startY = sY;
		ScrollView sv = (ScrollView) container.getParent();
		absoluteY = sY + (sv.getScrollY());
	}

	/**
	 * Start the dragging a task
	 * 
	 * @param View
	 *            v
	 */
	public void startDragging(View v) {
		lastDraggedItem = v.getId();
		ViewGroup vg = (ViewGroup) v.getParent();
		lastDraggedItemCategory = vg.getId();
		// The drag start point is the height of the title bar
		TableLayout temp = (TableLayout) background.getChildAt(0);
		// dragTop is the title bar height. syncMoveable clamps to it and stopDragging measures
		// categories from it.
		dragTop = temp.getChildAt(0).getHeight();
		View slider = findViewById(R.id.slider);
		// check if slider is visible in which case add its height onto
		// the title bar
		if (slider.getVisibility() == View.VISIBLE) {
			dragTop = dragTop
					+ ((TableLayout) background.getChildAt(0)).getChildAt(1)
							.getHeight();
		}
		// Move this task (get info about it)
		Cursor item_info = getItemInfo(v.getId());
		// getItemInfo columns are item, done, category, sort. The copy is built from the first
		// three. If no row is found the drag is cancelled and no floating row is added.
		boolean item_info_results = item_info.moveToFirst();
		if (item_info_results) {
			TableLayout moveable = new TableLayout(this);
			// Add top shadow border (drag helper)
			View top_shadow = new View(this);
			// Each shadow is 6 px tall. The two together are the 12 px that syncMoveable allows
			// for.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					6);
			top_shadow.setLayoutParams(params);
			top_shadow.setBackgroundResource(R.drawable.shadow_top);
			moveable.addView(top_shadow);
			// Add the layout (single task)
			moveable.addView(buildItem(v.getId(), item_info.getString(0),
					item_info.getInt(1), item_info.getInt(2)));
			// Add bottom shadow border (drag helper)
			View bottom_shadow = new View(this);
			bottom_shadow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 6));
			bottom_shadow.setBackgroundResource(R.drawable.shadow_bottom);
			moveable.addView(bottom_shadow);
			// Add to root
			dragRow = moveable;
			// Set default padding to be beyond necessary height
			// * This is done so that the 'syncMoveable' function stays
			// in a certain posistion
			dragRow.setPadding(0, -500, 0, 0);
			root.addView(dragRow);
		} else {
			// Item not found, stop the dragging
			background.stopDragging();
		}
		item_info.close();
	}

	/**
	 * When to stop drag and move the item into the correct category and position
	 */
	public void stopDragging() {
		// Only a drag in progress has its row floating on the screen. The lifecycle calls this in
		// every sort mode pause, which must not move the last dragged item again.
		if (dragRow == null || dragRow.getParent() == null) {
			return;
		}
		// reset background
		background.stopDragging();
		// Get the scroll view holding the container
		ScrollView sv = (ScrollView) container.getParent();
		// Figure out drag start point
		int scroll_y = sv.getScrollY();
		// Converts the header height into the current screen position of the list top. It is
		// reduced by the scroll offset, so a list scrolled by 300 px starts 300 px higher.
		int current_drag_top = dragTop - scroll_y;
		boolean add_to_end = true;
		// Loop through container to find category that was dropped on
		for (int i = 0; i < container.getChildCount(); i++) {
			// MOVE ITEM HERE
			if (stopY >= current_drag_top
					+ container.getChildAt(i).getHeight()) {
				// Increment the drag top by the size of this table row
				current_drag_top = current_drag_top
						+ container.getChildAt(i).getHeight();
			} else {
				// Set category to be the changed category
				// Get the category table layout
				ViewGroup tlayout = (ViewGroup) container.getChildAt(i);
				ViewGroup tlayoutchild = (ViewGroup) tlayout.getChildAt(0);
				// Check if category expanded, if there is a second child view
				if (tlayoutchild.getChildCount() > 1) {
					// has more than one view we know the expanded list is viewable
					// Loop through each task
					ViewGroup tlayoutchild2 = (ViewGroup) tlayoutchild.getChildAt(1);
					for (int t = 0; t < tlayoutchild2.getChildCount(); t++) {
						// Walks down the open category one item row at a time. t becomes the index
						// of the first row whose bottom edge lies below the drop point.
						current_drag_top = current_drag_top
								+ tlayoutchild2.getChildAt(t).getHeight() - 1;
						// Loop until we get to the correct back row
						if (stopY >= current_drag_top) {
							// Keep looping
						} else {
							// True when the drop point is below the start point in scroll-content
							// coordinates. In that case the dragged item still holds a slot above
							// the drop point in its own category, so the index is one less.
							// Dropping above the first row can pass -1 here.
							if (absolutestopY + dragTop > absoluteY) {
								// If the current category is the one its coming from we need to make up for the removed item
								if (lastDraggedItemCategory == container.getChildAt(i).getId()) {
									moveItem(lastDraggedItem, t - 1, container.getChildAt(i).getId());
								} else {
									moveItem(lastDraggedItem, t, container.getChildAt(i).getId());
								}
							} else {
								moveItem(lastDraggedItem, t, container.getChildAt(i).getId());
							}
							add_to_end = false;
							break;
						}
					}
					//If we get to here then we need to add it to the end of the current item
					if (add_to_end == true) {
						moveItem(lastDraggedItem, (int) getItemCount(container.getChildAt(i).getId()), container.getChildAt(i).getId());
					}
					// The category must be closed so we assume its being moved into
				} else {
					// Dropping on a closed category puts the item at its end, and the category is
					// then opened so the moved item shows.
					moveItem(lastDraggedItem, (int) getItemCount(container.getChildAt(i).getId()), container.getChildAt(i).getId());
					// Open the category
					toggleCategoryOnOff(container.getChildAt(i).getId());
				}
				break;
			}
		}
		refreshCategory(true);
		root.removeView(dragRow);
	}

	/**
	 * Move item into new position
	 * 
	 * @param int itemId
	 * @param int newSort
	 * @param int categoryId
	 */
	public void moveItem(int itemId, int newSort, int categoryId) {
		// Do Sql state change to item
		String sql1 = "UPDATE items SET category = " + categoryId + ", sort = " + newSort + " WHERE id = " + itemId + ";";
		db.execSQL(sql1);
		// Excludes the moved item so it is not renumbered over its own new slot.
		Cursor items = getAllOtherItems(categoryId, itemId);
		if (items.moveToFirst()) {
			// We do this by looping through each existing row for a gap where we want to place the moved row and apply it to the database
			// If we see the new sort we increment all by one
			// Also if sort is past new sort then we increment this one and apply 
			for (int i = 0; i < items.getCount(); i++) {
				items.moveToPosition(i);
				if (i < newSort) {
					// Update items in the database for container the correct sort order in the user view
					db.updateSort(items.getInt(0), i);
				} else {
					// Update items in database pushing them down one into the new gap where this row is moving to
					db.updateSort(items.getInt(0), i + 1);
				}
			}
		}
		items.close();
	}

	/**
	 * Synchronizes X+Y to the table row
	 * 
	 * @param int x
	 * @param int y
	 */
	public void syncMoveable(int x, int y) {
		// The 12 is the two 6 px shadow strips around the floating row. Half the full height is
		// taken off so the finger sits over the middle of the row. With a 40 px item the buffer is
		// (12 + 40) / 2 = 26.
		int buffer = (12 + dragRow.getChildAt(1).getHeight()) / 2;
		//Get y values
		y = y - buffer;
		//Set minimum y current position of drag item
		if (y < dragTop - 6) {
			y = dragTop - 6;
		}
		//Pad the selected item between x and y
		dragRow.setPadding(0, y, 0, 0);
		// stopY is measured in the same screen space as startY. absolutestopY adds the scroll
		// offset so it can be compared with absoluteY, which was taken the same way at touch down.
		stopY = y - 6;
		ScrollView sv = (ScrollView) container.getParent();
		absolutestopY = stopY + (sv.getScrollY());
		// Auto scroll down 10 px per move event once the row passes 90% of the list height. With
		// an 800 px list that starts at y > 720.
		if (y > (sv.getHeight() * .9)) {
			sv.smoothScrollTo(0, sv.getScrollY() + 10);
		}
		// Scroll up for incremential scrolling
		if (y + dragTop < (sv.getHeight() + dragTop) * .2) {
			sv.smoothScrollTo(0, sv.getScrollY() - 10);
		}
	}

	// ///
	// ON CONEXT CLICK
	// ///
	/**
	 * When a context item is selected run this method to handle it
	 * 
	 * @param MenuItem
	 *            item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_item:
			// Item 0 is the add field, which a rotation restores
			last_selected_item = 0;
			last_selected_was_item = true;
			// Rebuilding everything first closes other edit fields before one category opens its
			// add field.
			refreshCategory(true);
			refreshCategory(last_selected_category, 0);
			break;
		case R.id.edit:
			refreshCategory(true);
			refreshCategory(last_selected_category, last_selected_item);
			break;
		case R.id.rename_cat:
			refreshCategory(true);
			refreshCategory(last_selected_category, last_selected_category);
			break;
		case R.id.delete:
			deleteItem(last_selected_item);
			refreshCategory(last_selected_category);
			break;
		case R.id.sortalpha:
			sortItemsAlphabetically(last_selected_category);
			refreshCategory(last_selected_category);
			break;
		case R.id.export_cat:
			exportList("", last_selected_category);
			break;
		case R.id.delete_cat:
			// If the category has items in it confirm deletion
			if (getItemCount(last_selected_category) > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Confirm");
				builder.setMessage("Are you sure you want to delete this category? All items will be deleted with it!");
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteCategory(last_selected_category);
						refreshCategory(true);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				deleteCategory(last_selected_category);
			}
			break;
		case R.id.delete_done_items:
			deleteDoneItems(last_selected_category);
			refreshCategory(last_selected_category);
			break;
		case R.id.done:
			toggleDoneItem(last_selected_item);
			refreshCategory(last_selected_category);
			break;
		case R.id.hide_done:
			toggleHideDoneItems(last_selected_category);
			refreshCategory(last_selected_category);
			break;
		}
		return true;
	}

	// ///
	// MAIN MENU - ADD INFO EXPORT IMPORT
	// ///
	// Actually handle the menu:
	/**
	 * Handle menu button presses
	 * 
	 * @param MenuItem
	 *            item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			showMenuAddCat();
			break;
		case R.id.export:
			exportList("All", 0);
			break;
		case R.id.sort:
			// Sort mode adds drag handles and shows hidden done items, so every category is
			// rebuilt.
			if (dragMode) {
				dragMode = false;
			} else {
				dragMode = true;
			}
			refreshCategory(true);
			break;
		case R.id.importbk:
			// Set file chooser
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/TodoList/");
			try {
				dir.mkdirs();
			} catch (SecurityException e) {
				Toast.makeText(getApplicationContext(),
						"Import Failed. Could not read from the SD Card",
						Toast.LENGTH_SHORT).show();
			}

			String[] items = new String[0];
			if (dir.exists()) {
				// Lists subdirectories and any name that contains ".tdo" anywhere, not only at the
				// end.
				items = dir.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						File temp_file = new File(dir, name);
						if (temp_file.isDirectory() || name.contains(".tdo")) {
							return true;
						} else {
							return false;
						}
					}
				});
			} else {
				try {
					dir.mkdir();
				} catch (Exception e) {
				}
			}

			ArrayAdapter<String> file_adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text = (TextView) view.findViewById(android.R.id.text1);
					// List rows use a fixed 16 dip, regardless of the text size slider.
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					return view;
				}
			};
			filechoser_list.setAdapter(file_adapter);
			// Shows the empty notice when there are no entries.
			if (filechoser_list.getCount() < 1) {
				filechoser_empty.setVisibility(View.VISIBLE);
				filechoser_list.setVisibility(View.GONE);
			} else {
				filechoser_list.setVisibility(View.VISIBLE);
				filechoser_empty.setVisibility(View.GONE);
			}
			filechoser_container.setVisibility(View.VISIBLE);

			break;
		case R.id.info:
			infoDialog();
			break;
		}

		return true;
	}

	/**
	 * Export a list to the SD card
	 * 
	 * @param String
	 *            backup_name
	 */
	protected void exportList(String backup_name, int singleCategory) {
		Toast.makeText(getApplicationContext(), "Exporting...",
				Toast.LENGTH_SHORT).show();
		Time now = new Time();
		now.setToNow();
		// The file is named Export-<name>-<timestamp>.tdo. For all categories the name is "All",
		// and for one category its current name.
		String timestamp = now.format("%Y-%m-%d-%H-%M-%S");
		// Set the backup to the single categories name if available
		if (singleCategory > 0) {
			backup_name = getCategoryName(singleCategory);
		}
		File export = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/TodoList/Export-"
				+ backup_name
				+ "-" + timestamp + ".tdo");
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/TodoList");
		try {
			if (!dir.exists()) {
				dir.mkdir();
			}
			export.createNewFile();
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
			// Get all categories
			if (singleCategory < 1) {
				Cursor categories = getCategories();
				for (int i = 0; i < categories.getCount(); i++) {
					categories.moveToPosition(i);
					xmlSerializer.startTag(null, "Category");
					xmlSerializer.attribute(null, "Title", categories.getString(1));
					// Get items for category
					Cursor items = getItems(categories.getInt(0));
					for (int j = 0; j < items.getCount(); j++) {
						items.moveToPosition(j);
						xmlSerializer.startTag(null, "Item");
						xmlSerializer.attribute(null, "checked", items.getString(2));
						xmlSerializer.text(items.getString(1));
						xmlSerializer.endTag(null, "Item");
					}
					items.close();
					xmlSerializer.endTag(null, "Category");
				}
				categories.close();
			} else {
				xmlSerializer.startTag(null, "Category");
				xmlSerializer.attribute(null, "Title", backup_name);
				// Get items for category
				Cursor items = getItems(singleCategory);
				for (int j = 0; j < items.getCount(); j++) {
					items.moveToPosition(j);
					xmlSerializer.startTag(null, "Item");
					xmlSerializer.attribute(null, "checked", items.getString(2));
					xmlSerializer.text(items.getString(1));
					xmlSerializer.endTag(null, "Item");
				}
				items.close();
				xmlSerializer.endTag(null, "Category");
			}
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			// The XML is built in memory and written in one go after the document ends.
			try (FileOutputStream fos = new FileOutputStream(export)) {
				fos.write(writer.toString().getBytes());
			}
		} catch (IllegalArgumentException e) {
			Toast.makeText(getApplicationContext(),
					"Export Failed. Could not write to SD Card",
					Toast.LENGTH_SHORT).show();
		} catch (IllegalStateException e) {
			Toast.makeText(getApplicationContext(),
					"Export Failed. Could not write to SD Card",
					Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(),
					"Export Failed. Could not write to SD Card",
					Toast.LENGTH_SHORT).show();
		}
		Toast.makeText(getApplicationContext(), "Finished Exporting",
				Toast.LENGTH_SHORT).show();
	}
	
	// ///////
	// DIALOGS
	// ///////

	/**
	 * On show information dialog for first run
	 */
	protected void infoDialog() {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.info);
		dialog.setTitle("Information & License Agreement");

		TextView text = (TextView) dialog.findViewById(R.id.info_text);
		text
				.setText("This a Sample Developer Application.\n\nFor more information / support / other apps by Sample Developer, please visit my site http://apps.developer.example.\n\nBy using this software you are agreeing to the following License Agreement:");
		Button info_close = (Button) dialog.findViewById(R.id.info_close);
		info_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	// ///
	// TEXT SIZE
	// ///
	/**
	 * Show the text slider
	 */
	protected void showTextSlider() {
		findViewById(R.id.slider).setVisibility(View.VISIBLE);
		// Turns the stored size back into a slider position. A text_size of 0 gives (0 - (-5)) /
		// 17 * 100 = 29, which onProgressChanged rounds back to 0.
		float perc = (((text_size - text_size_min) / (float) (text_size_max - text_size_min)) * 100.0f);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.collapse);
		((ViewGroup) findViewById(R.id.title_bar)).removeViewAt(0);
		((ViewGroup) findViewById(R.id.title_bar)).addView(image, 0);
		seek_bar.setProgress((int) perc);
		// Remembers the position the slider opened at.
		start_progress = (int) perc;
	}
	
	/**
	 * Hide the text slider
	 */
	protected void hideTextSlider() {
		findViewById(R.id.slider).setVisibility(View.GONE);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.expand);
		((ViewGroup) findViewById(R.id.title_bar)).removeViewAt(0);
		((ViewGroup) findViewById(R.id.title_bar)).addView(image, 0);

	}

	// ///
	// MAIN MENU - HANDLE OR CREATE
	// ///
	// Prepare the menu (runs each time it is opened)
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens so the sort entry reflects the current dragMode.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		if (dragMode) {
			// Index 2 of the options menu must stay the sort entry.
			menu.getItem(2).setTitleCondensed("Normal Mode");
			menu.getItem(2).setIcon(R.drawable.ic_menu_agenda);
		}
		return true;
	}

	// ///
	// UI
	// ///
	/**
	 * Refresh categories
	 * 
	 * @param boolean
	 *            refresh_all
	 */
	protected void refreshCategory(boolean refresh_all) {
		if (refresh_all) {
			Cursor categories = getCategories();
			if (categories.getCount() < 1) {
				background.setBackgroundColor(Color.TRANSPARENT);
				findViewById(R.id.helpbackground).setVisibility(View.VISIBLE);
			} else {
				background.setBackgroundColor(getResources().getColor(android.R.color.white));
				findViewById(R.id.helpbackground).setVisibility(View.GONE);
			}
			// Loop through all the categories
			boolean move_to_first = categories.moveToFirst();
			if (move_to_first) {
				// For each category run the refresh
				for (int i = 0; i < categories.getCount(); i++) {
					categories.moveToPosition(i);
					refreshCategory(categories.getInt(0));
				}
			}
			categories.close();
		}
	}
	/**
	 * Refresh's a category by ID
	 * 
	 * @param int
	 *            cid (category id)
	 */
	protected void refreshCategory(int cid) {
		refreshCategory(cid, -1);
	}
	/**
	 * Refresh's a category by ID
	 * 
	 * @param int
	 *            cid (category id)
	 * @param int
	 *            edit_id (allow the category to have edit mode on)
	 */
	protected void refreshCategory(int cid, int edit_id) {
		refreshCategory(cid, edit_id, "");

	}
	/**
	 * Refresh's a category by ID
	 * 
	 * @param int
	 *            cid (category id)
	 * @param int
	 *            edit_id (allow the category to have edit mode on)
	 * @param String
	 *            edit_text (is we are editing the view that has text we can
	 *            re-populate the field)
	 */
	protected void refreshCategory(int cid, int edit_id, String edit_text) {
		// With no categories left the help background shows through in place of the white list.
		if (getCategoryCount() < 1) {
			background.setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.helpbackground).setVisibility(View.VISIBLE);
		} else {
			background.setBackgroundColor(getResources().getColor(android.R.color.white));
			findViewById(R.id.helpbackground).setVisibility(View.GONE);
		}
		// edit_id selects the edit mode. -1 means none, 0 means a new-item field above the items,
		// an item id puts that row in edit, and the category id with last_selected_was_item false
		// renames the header.
		if (edit_id > -1) {
			edit_in_action = true;
		} else {
			edit_in_action = false;
		}
		// Get category position in layout
		int offset = getCategoryPosition(cid);
		// Destroy old category
		container.removeView(container.getChildAt(offset));
		// Build category
		container.addView(buildCategory(cid, edit_id, edit_text), offset);
	}

	// ///
	// BUILDERS
	// ///
	/**
	 * Receives the category id and builds an entire category, usually used with
	 * the refreshCategory function but can be used anywhere
	 * 
	 * @param int
	 *            cid (category category id)
	 * @param int
	 *            edit_id (set when editing the item title)
	 * @param int
	 *            edit_text (set when editing the item title)
	 * @return LinearLayout
	 */
	protected LinearLayout buildCategory(int cid, int edit_id, String edit_text) {
		// Get hidden or not category state
		Boolean category_open = isCategoryOpen(cid);
		// Get category name
		String category_name = getCategoryName(cid);
		// Creates a linear layout to hold everything under a category
		LinearLayout main_holder = new LinearLayout(this);
		main_holder.setId(cid);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		main_holder.setLayoutParams(params);
		// Gets ready a table layout (holds the header row and the items)
		TableLayout category = createCategoryTable(cid);
		category.setLayoutParams(params);
		// Holds the arrow image, category text and plus button
		TableRow category_header = createCategoryTableRow(cid);
		// If category is being edited
		if (edit_id == cid && last_selected_was_item == false) {
			// Create edit text view
			EditText text = new EditText(this);
			text.setFocusable(true);
			text.setId(R.id.currentEdit);
			text.append(edit_text.length() > 0 ? edit_text : category_name);
			text.setLayoutParams(new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			category_header.addView(text);
			Button save_button = new Button(this);
			save_button.setText("Save");
			save_button.setOnClickListener(editListener);
			category_header.addView(save_button);

		} else {
			// Creates the category text view
			TextView category_link = createCategoryText(category_name, cid);
			// Creates the button that disables the OnClick of the LinearLayout itself and allows users to add items to the list
			Button category_add = createCategoryAddItemButton(cid);
			ImageView category_arrow = new ImageView(this);
			// Logic for setting the correct arrow
			if (category_open == false) {
				category_arrow.setImageResource(R.drawable.expand);
			} else {
				category_arrow.setImageResource(R.drawable.collapse);
			}
			// Add the arrow, text and add item button to the table row
			category_header.addView(category_arrow);
			category_header.addView(category_link);
			category_header.addView(category_add);
		}
		// Add the TableRow (category_header) to the TableLayout
		category.addView(category_header);
		// Restore focus to the category header
		if (last_focus == cid && last_focus_item == false) {
			category_header.requestFocus();
		}
		// Build and add the edit text if editing all items at once:
		if (edit_id == 0) {
			category.addView(buildEdit(cid, edit_id, edit_text));
		}
		// Build the items if required
		if (category_open == true) {
			category.addView(buildAllItems(cid, edit_id, edit_text));
		}
		// Add category to main place holder and return if we are closed we just
		// return the single TableRow
		main_holder.addView(category);
		return main_holder;
	}

	/**
	 * Builds the items for the category, just let the function build it with
	 * category ID specified
	 * 
	 * @param int
	 *            cid (Category_id)
	 * @return TableLayout
	 */
	protected TableLayout buildAllItems(int cid, int edit_id, String edit_text) {
		// Creates a new table layout for all the items
		TableLayout items = new TableLayout(this);
		items.setId(cid);
		items.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Gets all the items in the category
		Cursor all_items = getItems(cid);
		// If there are items then move to the first
		boolean move_to_first = all_items.moveToFirst();
		if (move_to_first) {
			// Get the parent&child info from each item
			for (int i = 0; i < all_items.getCount(); i++) {
				all_items.moveToPosition(i);
				// If item being edited build edit text for item
				if (edit_id == all_items.getInt(0) && last_selected_was_item == true) {
					// A restored edit brings back its unsaved text
					items.addView(buildEdit(all_items.getInt(0), edit_text.length() > 0 ? edit_text : all_items.getString(1), all_items.getInt(2), cid, edit_id));
				} else {
					// Add to the table layout
					TableLayout item = buildItem(all_items.getInt(0), all_items.getString(1), all_items.getInt(2), cid);
					items.addView(item);
					// Rebuilding drops focus, so the row that had it asks for it back.
					// last_focus_item tells item ids apart from category ids.
					if (last_focus == all_items.getInt(0)
							&& last_focus_item == true) {
						TableRow row = (TableRow) item.getChildAt(0);
						row.requestFocus();
					}
				}
			}
		}
		all_items.close();
		return items;
	}

	/**
	 * Builds a single item row for a category
	 * 
	 * @param int
	 *            id
	 * @param String
	 *            item
	 * @param int
	 *            done
	 * @param int
	 *            cid
	 * @return TableLayout
	 */
	protected TableLayout buildItem(int id, String item, int done, int cid) {
		// Creates a new table layout
		TableLayout item_table = new TableLayout(this);
		// Both the item table and the enclosing items table carry the category id.
		// toggleDoneListener reads the grandparent id whether the click came from the check box or
		// the row.
		item_table.setId(cid);
		item_table.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Creates a new table row
		TableRow row = createItemRow(id);
		// Creates a text view for item
		TextView item_text = createItemText(id, item);
		Button check_box = createItemCheckBoxButton(id, done, item_text);
		row.addView(check_box);
		row.addView(item_text);
		row.setPadding(0, 2, 0, 2);

		if (dragMode) {
			Button drag_item = createDragNDrop();
			// Add the drag button
			row.addView(drag_item);
		}

		item_table.addView(row);
		// Add border
		item_table.addView(createItemBottomBorder());
		// Allow the text column (index 1) to shrink
		item_table.setColumnShrinkable(1, true);
		// Return the table
		return item_table;
	}

	/**
	 * Build top level edit item text view
	 * 
	 * @param int
	 *            cid (category id)
	 * @return TableLayout
	 */
	protected TableLayout buildEdit(int cid, int id, String item) {
		// Used for the new-item field. Mode 0 gives an Add button, and item is the text to restore
		// into it.
		return buildEdit(id, item, 0, cid, 0);
	}

	/**
	 * A blank add field for a category, using wid 0 and mode 0.
	 */
	protected TableLayout buildEdit(int cid) {
		return buildEdit(0, "", 0, cid, 0);
	}

	/**
	 * Build edit view / Main logic handling area
	 * 
	 * @param int
	 *            wid
	 * @param String
	 *            item_value
	 * @param int
	 *            done
	 * @param int
	 *            cid
	 * @param int
	 *            mode
	 * @return TableLayout
	 */
	protected TableLayout buildEdit(int wid, String item_value, int done,
			int cid, int mode) {
		// TableLayout
		TableLayout table_layout = new TableLayout(this);
		// The table id is the category id. addListener and editListener read it from the
		// grandparent of the button.
		table_layout.setId(cid);
		table_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Add a table row creates edit item text and add button
		TableRow row = createItemRow(wid);
		// Mode 0 wires the button to addListener. Any other mode wires it to editListener and
		// gives the button the item id that editListener reads.
		if (mode == 0) {
			// Add to the row
			TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			EditText text = new EditText(this);
			text.setLayoutParams(params);
			// Every edit field gets the id currentEdit so onSaveInstanceState can read its text on
			// rotation.
			text.setId(R.id.currentEdit);
			text.append(item_value);
			row.addView(text);
			Button button = new Button(this);
			button.setText("Add");
			button.setOnClickListener(addListener);
			row.addView(button);

		} else {
			// Add to the row
			TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			EditText text = new EditText(this);
			text.setLayoutParams(params);
			text.append(item_value);
			text.setId(R.id.currentEdit);
			row.addView(text);
			Button button = new Button(this);
			button.setText("Save");
			button.setId(wid);
			button.setOnClickListener(editListener);
			row.addView(button);
		}
		table_layout.addView(row);
		// Add border
		table_layout.addView(createItemBottomBorder());
		return table_layout;
	}

	// ///
	// BUILD ITEM CREATION HELPERS
	// ///
	/**
	 * Creates item layout check box button
	 * 
	 * @param int
	 *            wid
	 * @return Button
	 */
	protected Button createItemCheckBoxButton(int wid, int done, TextView text) {

		Button check_box = new Button(this);
		// Set the default to be checked based off what the done is
		if (done == 1) {
			check_box.setBackgroundResource(R.drawable.check_on);
			text.setPaintFlags(text.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			text.setTextColor(0xFF999999);
		} else {
			check_box.setBackgroundResource(R.drawable.check_off);
			text.setPaintFlags(text.getPaintFlags()
					& ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		check_box.setOnClickListener(toggleDoneListener);
		check_box.setOnFocusChangeListener(itemFocusListener);
		check_box.setFocusable(true);
		// Important stops long click from being on checkbox
		check_box.setOnCreateContextMenuListener(checkBoxContextMenuListener);
		check_box.setHeight(23);
		check_box.setWidth(23);
		// Set id for retrieving in done toggle
		check_box.setId(wid);
		check_box.setPadding(0, -2, 0, 0);
		return check_box;
	}
	
	//	DRAG N DROP
	protected Button createDragNDrop(){
		Button drag_button = new Button(this);
		drag_button.setBackgroundResource(R.drawable.dragndrop);
		drag_button.setOnTouchListener(dragTouchListener);
		drag_button.setHeight(23);
		drag_button.setWidth(72);
		drag_button.setPadding(0, -2, 4, 0);
		return drag_button;
	}

	/**
	 * Creates a simple border below an item
	 * 
	 * @return View
	 */
	protected View createItemBottomBorder() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				1);
		View item_border_bottom = new View(this);
		item_border_bottom.setLayoutParams(params);
		item_border_bottom.setBackgroundColor(Color.LTGRAY);
		item_border_bottom.setFocusable(false);
		return item_border_bottom;
	}

	/**
	 * Creates item layout text view
	 * 
	 * @param int
	 *            wid
	 * @param String
	 *            content
	 * @return TextView
	 */
	protected TextView createItemText(int wid, String content) {
		TextView text = new TextView(this);
		// text_size is an offset on a base of 16 sp. With the slider range that spans 11 to 28.
		text.setTextSize(16 + text_size);
		text.append(content);
		text.setTextColor(Color.BLACK);
		text.setPadding(5, 0, 15, 0);
		text.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setSingleLine(false);
		text.setFocusable(false);
		return text;
	}

	/**
	 * Creates the item layouts group row
	 * 
	 * @param int
	 *            wid
	 * @return TableRow
	 */
	protected TableRow createItemRow(int wid) {
		TableRow row = new TableRow(this);
		row.setId(wid);
		row.setBackgroundColor(Color.WHITE);
		row.setPadding(5, 4, 0, 4);
		row.setGravity(Gravity.TOP);
		row.setOnCreateContextMenuListener(itemContextMenuListener);
		row.setOnClickListener(toggleDoneListener);
		row.setOnTouchListener(itemTouchListener);
		row.setOnFocusChangeListener(itemFocusListener);
		return row;
	}

	/**
	 * Creates a TextView for category
	 * 
	 * @param String
	 *            title
	 * @param int
	 *            cid (category id)
	 * @return TextView
	 */
	protected TextView createCategoryText(String title, int cid) {
		TextView categoryText = new TextView(this);
		// The title shows open items over all items, so a category with 2 of 5 left reads "Name (2
		// of 5)".
		categoryText.append(title + " (" + getCategoryCountNotDone(cid)
				+ " of " + getItemCount(cid) + ")");
		categoryText.setTextSize(16 + text_size);
		categoryText.setTextColor(Color.WHITE);
		categoryText.setShadowLayer(0.5f, 0, 1, Color.BLACK);
		categoryText.setPadding(5, 0, 0, 0);
		categoryText.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return categoryText;
	}

	/**
	 * Create a table layout
	 * 
	 * @param int
	 *            cid (category id)
	 * @return TableLayout
	 */
	protected TableLayout createCategoryTable(int cid) {
		return new TableLayout(this);
	}

	/**
	 * Create a table row for category
	 * 
	 * @param int
	 *            cid (category id)
	 * @return TableRow
	 */
	protected TableRow createCategoryTableRow(int cid) {
		TableRow category_header = new TableRow(this);
		category_header.setBackgroundResource(R.drawable.category_color);
		category_header.setPadding(5, 2, 5, 2);
		// The header id is the category id. The click, context menu and "+" listeners take the
		// category from it or from the header as parent.
		category_header.setId(cid);
		category_header.setGravity(Gravity.CENTER_VERTICAL);
		category_header.setOnTouchListener(categoryTouchListener);
		category_header.setOnCreateContextMenuListener(categoryContextMenuListener);
		category_header.setOnClickListener(categoryClickListener);
		category_header.setFocusable(true);
		category_header.setOnFocusChangeListener(categoryFocusListener);
		return category_header;
	}

	/**
	 * Create button to add an item
	 * 
	 * @param int
	 *            cid (category id)
	 * @return Button
	 */
	protected Button createCategoryAddItemButton(int cid) {
		Button category_add = new Button(this);
		category_add.setText("+");
		category_add.setGravity(Gravity.CENTER);
		category_add.setBackgroundColor(Color.TRANSPARENT);
		category_add.setTextColor(Color.WHITE);
		category_add.setShadowLayer(0.5f, 0, 1, Color.BLACK);
		category_add.setTextSize(16);
		category_add.setPadding(90, 4, 30, 4);
		category_add.setOnClickListener(categoryAddItemListener);
		return category_add;
	}

	// ///
	// CATEGORY QUERY
	// ///
	/**
	 * Get the category position (offset) within the container
	 * 
	 * @param int
	 *            cid (category id)
	 * @return int
	 */
	protected int getCategoryPosition(int cid) {
		// Get category position in layout
		// Get categories
		Cursor categories = getCategories();
		// Move to first category
		boolean move_to_first = categories.moveToFirst();
		// Loop through all the categories
		for (int i = 0; i < categories.getCount(); i++) {
			categories.moveToPosition(i);
			// Loop until we get to the correct category
			if (categories.getInt(0) == cid) {
				categories.close();
				return i;
				// Keep looping
			}
		}
		categories.close();
		return 0;
	}

	/**
	 * Get the category name
	 * 
	 * @param int
	 *            cid (category id)
	 * @return String
	 */
	protected String getCategoryName(int cid) {
        String sql = "SELECT name FROM categories WHERE id = " + cid + ";";
		Cursor results = db.rawQuery(sql, null);
		boolean move_to_first = results.moveToFirst();
		if (move_to_first) {
			String category_name = results.getString(0);
			results.close();
			return category_name;
		} else {
			results.close();
			return "";
		}
	}

	// /////////////
	// ITEM QUERY
	// /////////////

    //Receives the category and rewrites the sort order of its items alphabetically
    public void sortItemsAlphabetically(int cid){
        Cursor items = getItemsAlphabetically(cid);
        boolean items_move_to_first = items.moveToFirst();
        if(items_move_to_first){

			for(int i=0;i<items.getCount();i++){
				items.moveToPosition(i);
				// Rewrites sort as 0..n-1 in case-insensitive name order. This replaces any drag
				// order the category had.
				setItemOrder(items.getInt(0), i, cid);
			}
		}
		items.close();
    }

    // Update item position
    private void setItemOrder(int id, int order, int cid) {
        String sql = "UPDATE items SET sort = " + order + " WHERE id = " + id + " AND category = " + cid + ";";
        db.execSQL(sql);
    }
	
	// ///
	// QUERY FUNCTIONS
	// ///
	/**
	 * Get categories
	 * 
	 * @return Cursor
	 */
	public Cursor getCategories() {
		// Categories are listed by name, ignoring case. Container children are placed in this same
		// order, so getCategoryPosition indexes match the views. Column 0 is the id and column 1
		// is the name.
		return db.rawQuery("SELECT * FROM categories ORDER BY (name) COLLATE NOCASE;", null);
	}

	/**
	 * Get count on all categories
	 * 
	 * @return long
	 */
	public long getCategoryCount() {
		return db.countSQL("SELECT count(id) FROM categories;");
	}

	/**
	 * Get count of all items done for a category
	 * 
	 * @param int
	 *            cid
	 * @return long
	 */
	public long getItemsDoneCount(int cid) {
		return db.countSQL("SELECT count(id) FROM items WHERE category = " + cid + " AND done = 1;");
	}

	/**
	 * Get count of sort orders
	 * 
	 * @return long
	 */
	public long sortCount() {
		return db.countSQL("SELECT count(sort) FROM items;");
	}

	/**
	 * Get total number of items for category
	 * 
	 * @param int
	 *            cid
	 * @return long
	 */
	public long getItemCount(int cid) {
		return db.countSQL("SELECT count(id) FROM items WHERE category = " + cid + ";");
	}

	/**
	 * Get count of items not done for category
	 * 
	 * @param int
	 *            cid
	 * @return long
	 */
	public long getCategoryCountNotDone(int cid) {
		return db.countSQL("SELECT count(id) FROM items WHERE category = " + cid + " AND done = 0;");
	}

    //Used during sorting only doesnt alter database
    public Cursor getItemsAlphabetically(int cid){
        String sql = "SELECT id,item,done FROM items WHERE category = " + cid + " ORDER BY (item) COLLATE NOCASE;";
        Cursor result = db.rawQuery(sql, null);
        return result;
    }

    //Toggle the category hide complete item state
    public void toggleHideDoneItems(int cid){
        //See if we are to hide items marked as done or not in category
        Cursor results = db.rawQuery("SELECT hide_done FROM categories WHERE id = " + cid + ";", null);
        boolean move_to_first = results.moveToFirst();
        if(move_to_first){
            int hide_done = results.getInt(0);
            if(hide_done==1){
                //They dont want to hide it
                String sql2 = "UPDATE categories SET hide_done = 0 WHERE id = " + cid + ";";
                db.execSQL(sql2);
            }else{
                //They want to hide it
                String sql2 = "UPDATE categories SET hide_done = 1 WHERE id = " + cid + ";";
                db.execSQL(sql2);
            }
        }
        results.close();
    }

    public Cursor getItems(int cid){
		Cursor items;

        //How do we want to show the items?
        if(categoryHidesDoneItems(cid)==true && dragMode==false){
			String sql = "SELECT id,item,done,sort FROM items WHERE category = " + cid + " AND done = 0 ORDER BY (sort);";
			items = db.rawQuery(sql, null);
		}else{
			//Show all items
			String sql = "SELECT id,item,done,sort FROM items WHERE category = " + cid + " ORDER BY (sort);";
			items = db.rawQuery(sql, null);
		}
		return items;
    }
    
    //Receives the category and item we dont want to get
    public Cursor getAllOtherItems(int cid, int wid){
        String sql = "SELECT id,item,done,sort FROM items WHERE category = " + cid + " AND id != " + wid
				+ " ORDER BY (sort);";
        Cursor result = db.rawQuery(sql, null);
        return result;
    }

    public Cursor getItemInfo(int wid){
        String sql = "SELECT item,done,category,sort FROM items WHERE id = " + wid;
        Cursor result = db.rawQuery(sql, null);
        return result;
    }
	
	/**
	 * Add an item to a category and open the category
	 */
	public boolean addItem(String item, int cid){
		// New items take sort = current item count, which appends them. With rows sorted 0..2 the
		// new one gets 3. The category is also set open so the new item shows.
		String sql = "INSERT INTO items (item, category, sort) values (" + DatabaseUtils.sqlEscapeString(item) + ", " + cid + ", " + getItemCount(cid) + ");";
		db.execSQL(sql);
		String sql2 = "UPDATE categories SET open=1 WHERE id = " + cid + " ;";
		db.execSQL(sql2);

		return true;
	}
	/**
	 * Add an item with a done state to a category and open the category
	 */
	public boolean addItem(String item, int cid, int done){
		//Get sorting count
		String sql = "INSERT INTO items (item, category, sort,done) values (" + DatabaseUtils.sqlEscapeString(item) + ", " + cid + ", " + getItemCount(cid) + ", " + done + ");";
		db.execSQL(sql);
		String sql2 = "UPDATE categories SET open=1 WHERE id = " + cid + " ;";
		db.execSQL(sql2);

		return true;
	}
	/**
	 * Update an item
	 * 
	 * @param String
	 *            item
	 * @param int
	 *            wid
	 * @return boolean
	 */
	public boolean updateItem(String item, int wid) {
		String sql = "UPDATE items SET item=" + DatabaseUtils.sqlEscapeString(item) + " WHERE id = " + wid + " ;";
		db.execSQL(sql);
		return true;
	}
	/**
	 * Update a category
	 * 
	 * @param String
	 *            item
	 * @param int
	 *            cid
	 * @return boolean
	 */
	public boolean updateCategory(String item, int cid) {
		String sql = "UPDATE categories SET name=" + DatabaseUtils.sqlEscapeString(item) + " WHERE id = " + cid + " ;";
		db.execSQL(sql);
		return true;
	}

    //Receives the category and see if it is the hidden items one
    public boolean categoryHidesDoneItems(int cid){
        //See if we are to hide items marked as done or not in category
        Cursor results = db.rawQuery("SELECT hide_done FROM categories WHERE id = " + cid + ";", null);
        boolean move_to_first = results.moveToFirst();
        if(move_to_first){
            int hide_done = results.getInt(0);
            // Only a hide_done of 1 counts. A missing category reads as false.
            if(hide_done==1){
                results.close();
                return true;
            }else{
                results.close();
                return false;
            }
        }
        results.close();
        return false;
    }

	public boolean toggleDoneItem(int wid) {
		String sql = null;

		// Get the item
		Cursor results = db.rawQuery("SELECT done FROM items WHERE id = " + wid + ";", null);
		boolean move_to_first = results.moveToFirst();
		// Flips done between 1 and 0. An item with no row is left unchanged. Always returns true.
		if (move_to_first) {
			int done = results.getInt(0);
			if (done == 1) {
				sql = "UPDATE items SET done=0 WHERE id = " + wid + ";";
			} else {
				sql = "UPDATE items SET done=1 WHERE id = " + wid + ";";
			}
			db.execSQL(sql);
		}
		results.close();

		return true;
	}

	public boolean deleteItem(int wid) {
		String sql = "DELETE FROM items WHERE id = " + wid + ";";
		db.execSQL(sql);
		return true;
	}

	public void deleteDoneItems(int cid) {
		String sql = "DELETE FROM items WHERE category = " + cid + " AND done = 1;";
		db.execSQL(sql);
	}

	public boolean deleteCategory(int cid) {
		// Get category position in layout while the category is still stored
		int position = getCategoryPosition(cid);
		String sql = "DELETE FROM items WHERE category = " + cid + " ;";
		db.execSQL(sql);
		String sql2 = "DELETE FROM categories WHERE id = " + cid + " ;";
		db.execSQL(sql2);
		container.removeView(container.getChildAt(position));
		return true;
	}

	public boolean addCategory(String item) {
		String sql = "INSERT INTO categories (name) values ("
				+ DatabaseUtils.sqlEscapeString(item) + ");";
		db.execSQL(sql);
		return true;
	}

    //Same as add category but return the category id
    public long addCategoryReturnID(String item){
        String sql = "INSERT INTO categories (name) values (" + DatabaseUtils.sqlEscapeString(item) + ");";
        db.execSQL(sql);
        // The id returned here is used as the parent of imported items until the closing Category
        // tag.
        return db.getLastCatId();
    }

	public boolean isCategoryOpen(int cid) {
		// Get the category
		Cursor results = db.rawQuery("SELECT open FROM categories WHERE id = " + cid + ";", null);
		boolean move_to_first = results.moveToFirst();
		if (move_to_first) {
			int open = results.getInt(0);
			if (open == 1) {
				results.close();
				return true;
			} else {
				results.close();
				return false;
			}
		}
		results.close();
		return false;
	}

	public boolean isItemDone(int wid) {
		// Get the item
		Cursor results = db.rawQuery("SELECT done FROM items WHERE id = " + wid + ";", null);
		boolean move_to_first = results.moveToFirst();
		if (move_to_first) {
			int done = results.getInt(0);
			if (done == 1) {
				results.close();
				return true;
			} else {
				results.close();
				return false;
			}
		}
		results.close();
		return false;
	}

	public void toggleCategoryOnOff(int cid) {
		String sql = null;
		// Get the category
		Cursor results = db.rawQuery("SELECT open FROM categories WHERE id = " + cid + ";");
		boolean move_to_first = results.moveToFirst();
		if (move_to_first) {
			int open = results.getInt(0);
			if (open == 1) {
				sql = "UPDATE categories SET open=0 WHERE id = " + cid + " ;";
			} else {
				sql = "UPDATE categories SET open=1 WHERE id = " + cid + " ;";
			}
			db.execSQL(sql);
		}
		results.close();
	}

	// ////////////////
	// Slide menu
	// ////////////////
	public void showMenuAddCat() {
		add_cat_container.setVisibility(View.VISIBLE);
		add_cat_text.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter saves like the OK button. The listener is set again each time the panel
				// opens.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					hideMenuAddCat(true);
					return true;
				}
				return false;
			}
		});

	}

	public void hideMenuAddCat(boolean status) {
		if (status) {
			// The typed text is stored as entered. The field is then cleared for the next use.
			addCategory(add_cat_text.getText().toString());
			add_cat_text.setText("");
			add_cat_container.setVisibility(View.GONE);
			refreshCategory(true);
		} else {
			add_cat_container.setVisibility(View.GONE);
		}
	}

}
