package com.renvotec.todolistlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	ActivityController<Todo> controller;
	Todo todo;

	@Before
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Todo as its launcher entry names it
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.renvotec.todolistlite");
		controller = Robolectric.buildActivity(
				(Class<Todo>) Class.forName(launch.getComponent().getClassName()), launch).setup();
		todo = controller.get();
		// Lets work posted during setup run first, such as the info dialog the first test finds
		// showing.
		idle();
	}

	/**
	 * Robolectric queues main-looper work until it is idled. Skipping this after an action would
	 * leave the screen in its previous state.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicking the on-screen menu view comes first. Before any such action the options menu is
	 * null, as the title bar test checks, and performIdentifierAction needs it.
	 */
	void menu(int id) {
		todo.findViewById(R.id.menu).performClick();
		shadowOf(todo).getOptionsMenu().performIdentifierAction(id, 0);
		idle();
	}

	/**
	 * Opens the add panel through the menu, fills in the name, and confirms with OK.
	 */
	void addCategory(String name) {
		menu(R.id.add);
		((EditText) todo.findViewById(R.id.add_cat_text)).setText(name);
		todo.findViewById(R.id.cat_ok).performClick();
		idle();
	}

	// the text on screen that starts with prefix, in the list
	TextView text(String prefix) {
		List<TextView> found = new ArrayList<TextView>();
		collect(todo.findViewById(R.id.main_container), found);
		// Matching is by prefix, so "Groceries" finds the header text "Groceries (0 of 0)". The
		// first match in tree order wins, so an earlier text with the same start would be picked
		// instead.
		for (TextView t : found) {
			if (t.getText().toString().startsWith(prefix)) {
				return t;
			}
		}
		// The failure message carries the current screen so a missing row can be seen at once.
		throw new AssertionError(prefix + " not shown in " + screen());
	}

	/**
	 * A text view is collected without descending into it. Edit fields and buttons are text views,
	 * so they are collected too, and screen() tells them apart. Invisible or gone subtrees are
	 * skipped whole.
	 */
	static void collect(View v, List<TextView> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			found.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	// the list's texts in screen order, without buttons
	String screen() {
		List<TextView> found = new ArrayList<TextView>();
		collect(todo.findViewById(R.id.main_container), found);
		StringBuilder s = new StringBuilder();
		for (TextView t : found) {
			// An edit field is shown in brackets followed by a space, not "; ". This gives
			// expectations like "[Groceries] eggs;".
			if (t instanceof EditText) {
				s.append("[").append(t.getText()).append("] ");
			} else if (!(t instanceof android.widget.Button)) {
				s.append(t.getText()).append("; ");
			}
		}
		// Trimming drops the last space, so a rendering ends in ";" or "]".
		return s.toString().trim();
	}

	/**
	 * Tests rely on child positions inside a row. Child 0 is clicked to check an item and is read
	 * as the header's arrow image. Child 2 is a header's add button and an item's drag handle.
	 */
	ViewGroup row(String prefix) {
		return (ViewGroup) text(prefix).getParent();
	}

	void tap(String prefix) {
		row(prefix).performClick();
		idle();
	}

	/**
	 * The long click must report that it was handled. The newest dialog is then taken to be the
	 * row's context menu.
	 */
	AlertDialog longPress(String prefix) {
		assertTrue(row(prefix).performLongClick());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void longPress(String prefix, String entry) {
		ListView entries = longPress(prefix).getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			// Entries are compared by their toString() text, and the first equal label is clicked.
			if (entries.getItemAtPosition(i).toString().equals(entry)) {
				shadowOf(entries).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError(entry + " not in the menu of " + prefix);
	}

	EditText field() {
		// This is null when no edit is open, as the back-key test asserts.
		return (EditText) todo.findViewById(R.id.currentEdit);
	}

	// types into the open field and presses its Add or Save button
	void type(String value) {
		field().setText(value);
		((ViewGroup) field().getParent()).getChildAt(1).performClick();
		idle();
	}

	void addItems(String category, String... items) {
		for (String item : items) {
			// Clicking the header's add button opens an empty field. The idle lets that field
			// appear before type() looks it up.
			row(category).getChildAt(2).performClick();
			idle();
			type(item);
		}
	}

	@Test
	public void startCreatesDatabaseAndShowsHelpInfoOnceAndAd() {
		assertTrue(todo.getDatabasePath("todolist.db").exists());
		assertEquals(View.VISIBLE, todo.findViewById(R.id.helpbackground).getVisibility());
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(((TextView) info.findViewById(R.id.info_text)).getText().toString().contains("License"));
		assertEquals("Ad", ((TextView) todo.findViewById(R.id.adView)).getText().toString());
		info.findViewById(R.id.info_close).performClick();
		assertFalse(info.isShowing());
		// Starting a second activity shows no new dialog: the latest dialog is still the closed
		// one, so the info appears only on the first start.
		Robolectric.buildActivity(Todo.class).setup();
		assertEquals(info, ShadowDialog.getLatestDialog());
	}

	@Test
	public void addCategoryByOkOrEnterInNameOrderAndCancelAddsNothing() {
		addCategory("Work");
		assertEquals(View.GONE, todo.findViewById(R.id.helpbackground).getVisibility());
		menu(R.id.add);
		assertEquals(View.VISIBLE, todo.findViewById(R.id.add_new_cat).getVisibility());
		EditText name = (EditText) todo.findViewById(R.id.add_cat_text);
		name.setText("apples");
		// Enter in the name field confirms just like OK, adding "apples".
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		addCategory("Groceries");
		menu(R.id.add);
		name.setText("Zed");
		todo.findViewById(R.id.cat_cancel).performClick();
		assertEquals(View.GONE, todo.findViewById(R.id.add_new_cat).getVisibility());
		// Lowercase "apples" sorts before "Groceries", so the order ignores case. The cancelled
		// "Zed" is absent.
		assertEquals("apples (0 of 0); Groceries (0 of 0); Work (0 of 0);", screen());
		assertEquals(3, todo.getCategoryCount());
	}

	@Test
	public void addItemByPlusOrMenuOpensCategoryAndCounts() {
		addCategory("Groceries");
		// The header tap changes the category's open state first. The last check shows both items,
		// whichever add path was used.
		tap("Groceries");
		addItems("Groceries", "milk");
		longPress("Groceries", "Add Item");
		type("eggs");
		assertEquals("Groceries (2 of 2); milk; eggs;", screen());
	}

	@Test
	public void markDoneByRowBoxOrMenuStrikesAndCounts() {
		addCategory("Groceries");
		addItems("Groceries", "milk", "eggs", "tea");
		tap("milk");
		// Clicking child 0 of an item row toggles it done, just like tapping the row.
		row("eggs").getChildAt(0).performClick();
		idle();
		// For an unchecked item, position 1 of its context menu reads "Mark as Done". The menu is
		// dismissed so the next long press opens a fresh one.
		assertEquals("Mark as Done", longPress("tea").getListView().getItemAtPosition(1).toString());
		ShadowDialog.getLatestDialog().dismiss();
		longPress("tea", "Mark as Done");
		// The first count is of items not yet done: with all three checked it reads 0 of 3.
		assertEquals("Groceries (0 of 3); milk; eggs; tea;", screen());
		assertTrue((text("tea").getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// Done items are struck through and drawn in the grey 0xFF999999.
		assertEquals(0xFF999999, text("tea").getCurrentTextColor());
		longPress("milk", "Mark as not Done");
		// Marking an item not done clears the strike-through flag again.
		assertEquals(0, text("milk").getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertEquals("Groceries (1 of 3); milk; eggs; tea;", screen());
	}

	@Test
	public void editItemSavesNewText() {
		addCategory("Groceries");
		addItems("Groceries", "milk", "eggs");
		// Edit opens the field prefilled with the item's current text.
		longPress("milk", "Edit");
		assertEquals("milk", field().getText().toString());
		type("oat milk");
		assertEquals("Groceries (2 of 2); oat milk; eggs;", screen());
	}

	@Test
	public void deleteItem() {
		addCategory("Groceries");
		addItems("Groceries", "milk", "eggs");
		longPress("milk", "Delete");
		assertEquals("Groceries (1 of 1); eggs;", screen());
	}

	int arrow(String category) {
		// Gives the resource id that the header's arrow drawable was created from.
		return shadowOf(((ImageView) row(category).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapOnHeaderClosesAndOpensWithArrow() {
		addCategory("Groceries");
		addItems("Groceries", "milk");
		// An open category shows the collapse arrow. After a tap it is closed, hides its items and
		// shows the expand arrow.
		assertEquals(R.drawable.collapse, arrow("Groceries"));
		tap("Groceries");
		assertEquals("Groceries (1 of 1);", screen());
		assertEquals(R.drawable.expand, arrow("Groceries"));
		tap("Groceries");
		assertEquals("Groceries (1 of 1); milk;", screen());
	}

	@Test
	public void renameMovesCategoryInNameOrder() {
		addCategory("Apples");
		addCategory("Groceries");
		addCategory("Work");
		longPress("Apples", "Rename");
		// Rename opens a field, and the saved name is re-sorted, moving "Zoo" to the end.
		type("Zoo");
		assertEquals("Groceries (0 of 0); Work (0 of 0); Zoo (0 of 0);", screen());
	}

	@Test
	public void renameOpensOnlyTheHeaderField() {
		addCategory("Apples");
		addCategory("Groceries");
		addItems("Apples", "pie");
		addItems("Groceries", "eggs");
		// Groceries is category 2 and eggs is item 2
		longPress("Groceries", "Rename");
		// Only the Groceries header turns into a field. Item eggs, which shares the number 2,
		// keeps its plain text.
		assertEquals("Apples (1 of 1); pie; [Groceries] eggs;", screen());
		type("Food");
		assertEquals("Apples (1 of 1); pie; Food (1 of 1); eggs;", screen());
	}

	@Test
	public void deleteEmptyCategoryKeepsTheOthers() {
		addCategory("Apples");
		addCategory("Groceries");
		addCategory("Zed");
		addItems("Apples", "pie");
		// An empty category is deleted without a confirmation dialog.
		longPress("Zed", "Delete");
		assertEquals("Apples (1 of 1); pie; Groceries (0 of 0);", screen());
	}

	@Test
	public void deleteCategoryWithItemsAsksToConfirm() {
		addCategory("Groceries");
		addCategory("Work");
		addItems("Groceries", "milk");
		longPress("Groceries", "Delete");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Confirm", shadowOf(confirm).getTitle().toString());
		// The negative button keeps the category and its items.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Groceries (1 of 1); milk; Work (0 of 0);", screen());
		longPress("Groceries", "Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Work (0 of 0);", screen());
		// Confirming deletes the category's items from the database as well, not just from the
		// screen.
		assertEquals(0, todo.db.countSQL("SELECT count(id) FROM items;"));
	}

	@Test
	public void deleteCheckedItems() {
		addCategory("Groceries");
		addItems("Groceries", "milk", "eggs");
		tap("milk");
		// Only checked items are removed, and the count drops to 1 of 1.
		longPress("Groceries", "Delete Checked Items");
		assertEquals("Groceries (1 of 1); eggs;", screen());
	}

	@Test
	public void hideCheckedItemsUntilShownOrSortMode() {
		addCategory("Groceries");
		addItems("Groceries", "milk", "eggs");
		tap("milk");
		longPress("Groceries", "Hide Checked Items");
		// Hidden items still count: the header reads 1 of 2 while only eggs shows.
		assertEquals("Groceries (1 of 2); eggs;", screen());
		// Sort mode shows hidden items, and the second menu(R.id.sort) leaves it.
		menu(R.id.sort);
		assertEquals("Groceries (1 of 2); milk; eggs;", screen());
		menu(R.id.sort);
		longPress("Groceries", "Show Checked Items");
		assertEquals("Groceries (1 of 2); milk; eggs;", screen());
	}

	@Test
	public void sortAlphabeticallyIgnoresCase() {
		addCategory("Groceries");
		addItems("Groceries", "tea", "Milk", "eggs");
		longPress("Groceries", "Sort Alphabetically");
		// Sorting ignores case: eggs, Milk, tea.
		assertEquals("Groceries (3 of 3); eggs; Milk; tea;", screen());
	}

	@Test
	public void infoDialogFromMenuCloses() {
		// Closes the info dialog from start-up so the latest dialog below is the one the menu
		// opens.
		ShadowDialog.getLatestDialog().dismiss();
		menu(R.id.info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		info.findViewById(R.id.info_close).performClick();
		assertFalse(info.isShowing());
	}

	@Test
	public void backWhileEditingDiscardsTheEdit() {
		addCategory("Groceries");
		addItems("Groceries", "milk");
		longPress("milk", "Edit");
		field().setText("oat milk");
		// Back with an edit open closes the field without saving and does not finish the activity.
		todo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(field());
		assertEquals("Groceries (1 of 1); milk;", screen());
		assertFalse(todo.isFinishing());
	}

	void touch(int action, float x, float y) {
		// Each event is a single pointer at window coordinates, with down time and event time of
		// 0, sent to the decor view.
		todo.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	// drags the handle of item to a point of the row or header of target, at a part of its height
	void drag(String item, String target, float at) {
		int[] from = new int[2];
		// The handle is child 2 of the item row, and the touch lands 5 px inside its top-left
		// corner.
		row(item).getChildAt(2).getLocationInWindow(from);
		int[] to = new int[2];
		row(target).getLocationInWindow(to);
		// at is a fraction of the target row's height: 0.5 is its middle and 0.9 is near its
		// bottom edge.
		float y = to[1] + row(target).getHeight() * at;
		touch(MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5);
		// Moves 10 px from the down point before jumping to the target height. The up event
		// happens at that same height, where the item is dropped.
		touch(MotionEvent.ACTION_MOVE, from[0] + 5, from[1] + 15);
		touch(MotionEvent.ACTION_MOVE, from[0] + 5, y);
		touch(MotionEvent.ACTION_UP, from[0] + 5, y);
	}

	@Test
	public void sortModeDragsWithinAndAcrossCategoriesAndOntoClosedOne() {
		addCategory("Apples");
		addCategory("Groceries");
		addItems("Apples", "a1", "a2", "a3");
		addItems("Groceries", "g1", "g2");
		menu(R.id.sort);
		todo.openOptionsMenu();
		// Item 2 of the options menu is the sort toggle. In sort mode its condensed title and icon
		// switch to the normal-mode ones.
		MenuItem sort = shadowOf(todo).getOptionsMenu().getItem(2);
		assertEquals("Normal Mode", sort.getTitleCondensed().toString());
		assertEquals(R.drawable.ic_menu_agenda, shadowOf(sort.getIcon()).getCreatedFromResId());
		// Dropping a3 on the middle of a1 places it before a1.
		drag("a3", "a1", 0.5f);
		assertEquals("Apples (3 of 3); a3; a1; a2; Groceries (2 of 2); g1; g2;", screen());
		// Dropping on the middle of g2 moves a1 across categories to just before g2, and both
		// counts change.
		drag("a1", "g2", 0.5f);
		assertEquals("Apples (2 of 2); a3; a2; Groceries (3 of 3); g1; a1; g2;", screen());
		tap("Groceries");
		// Groceries was tapped closed. Dropping near the bottom of its header appends a2 at the
		// end, and its items show afterwards.
		drag("a2", "Groceries", 0.9f);
		assertEquals("Apples (1 of 1); a3; Groceries (4 of 4); g1; a1; g2; a2;", screen());
		tap("Apples");
		// Apples, tapped closed just before, stays closed after pause and resume.
		controller.pause().resume();
		assertEquals("Apples (1 of 1); Groceries (4 of 4); g1; a1; g2; a2;", screen());
	}

	@Test
	public void moveItemRenumbersTheSortColumn() {
		addCategory("Apples");
		addCategory("Groceries");
		addItems("Apples", "a1", "a2", "a3");
		addItems("Groceries", "g1");
		todo.moveItem(1, 2, 1);
		todo.moveItem(3, 0, 2);
		// The query orders by category, then sort. So a3:0 following a1:2 shows a3 is now in a
		// later category than a1, with numbering per category.
		assertEquals("a2:0 a1:2 a3:0 g1:1 ", sorts());
	}

	String sorts() {
		Cursor items = todo.db.rawQuery("SELECT item, sort FROM items ORDER BY category, sort;");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++) {
			items.moveToPosition(i);
			s.append(items.getString(0)).append(":").append(items.getInt(1)).append(" ");
		}
		// The cursor is closed once the string is built.
		items.close();
		return s.toString();
	}

	int titleArrow() {
		// The title bar's arrow is its child 0.
		ImageView arrow = (ImageView) ((ViewGroup) todo.findViewById(R.id.title_bar)).getChildAt(0);
		return shadowOf(arrow.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void titleBarShowsSliderThatSizesAndStoresTextAndLongPressOpensMenu() {
		View title = todo.findViewById(R.id.title_bar);
		// No options menu exists before the title bar's long press creates it.
		assertNull(shadowOf(todo).getOptionsMenu());
		title.performLongClick();
		assertTrue(shadowOf(todo).getOptionsMenu().hasVisibleItems());
		addCategory("Groceries");
		addItems("Groceries", "milk");
		assertEquals(R.drawable.expand, titleArrow());
		title.performClick();
		assertEquals(View.VISIBLE, todo.findViewById(R.id.slider).getVisibility());
		assertEquals(R.drawable.collapse, titleArrow());
		// At full progress, item and header text both become 28 while the preference holds 12, so
		// the stored value is not the displayed size.
		todo.seek_bar.setProgress(100);
		assertEquals(28f, text("milk").getTextSize(), 0.01f);
		assertEquals(28f, text("Groceries").getTextSize(), 0.01f);
		assertEquals(12, todo.app_preferences.getInt("text_size", 0));
		title.performClick();
		// A second click hides the slider and turns the arrow back to expand.
		assertEquals(View.GONE, todo.findViewById(R.id.slider).getVisibility());
		assertEquals(R.drawable.expand, titleArrow());
	}

	@Test
	public void showingSliderKeepsEveryTextSize() {
		View title = todo.findViewById(R.id.title_bar);
		title.performClick();
		// Walks every progress from 100 down to 0. Hiding and showing the slider must not change
		// text_size or its stored value.
		for (int progress = 100; progress >= 0; progress--) {
			todo.seek_bar.setProgress(progress);
			int size = todo.text_size;
			title.performClick();
			title.performClick();
			assertEquals(size, todo.text_size);
			assertEquals(size, todo.app_preferences.getInt("text_size", 0));
		}
		// Progress 0 ends at the minimum size.
		assertEquals(todo.text_size_min, todo.text_size);
	}

	void recreate() {
		controller.recreate();
		todo = controller.get();
		idle();
	}

	@Test
	public void recreatingBringsBackTheOpenEditWithItsText() {
		addCategory("Groceries");
		addItems("Groceries", "milk");
		longPress("milk", "Edit");
		field().setText("oat milk");
		recreate();
		// An open item edit survives recreation with its typed text.
		assertEquals("Groceries (1 of 1); [oat milk]", screen());
		type("oat milk");
		longPress("Groceries", "Rename");
		field().setText("Food");
		recreate();
		// During a rename, the header's text is replaced by the field, so no count shows.
		assertEquals("[Food] oat milk;", screen());
		type("Food");
		longPress("Food", "Add Item");
		field().setText("eggs");
		recreate();
		// The add field for a new item comes back after the existing item.
		assertEquals("Food (1 of 1); [eggs] oat milk;", screen());
		type("eggs");
		assertEquals("Food (2 of 2); oat milk; eggs;", screen());
	}

	File dir() {
		return new File(Environment.getExternalStorageDirectory(), "TodoList");
	}

	String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void exportAllWritesEveryCategoryAndCheckedState() throws Exception {
		addCategory("Groceries");
		addCategory("Work");
		addItems("Groceries", "milk", "eggs");
		tap("milk");
		menu(R.id.export);
		File[] files = dir().listFiles();
		assertEquals(1, files.length);
		// The name is "Export-All-", four digits, five "-nn" groups and ".tdo".
		assertTrue(files[0].getName().matches("Export-All-\\d{4}(-\\d\\d){5}\\.tdo"));
		// Only the tail is checked, so whatever precedes the first Category element is not pinned.
		// An empty category is written as a self-closing element.
		assertTrue(read(files[0]).endsWith("<Category Title=\"Groceries\"><Item checked=\"1\">milk</Item>"
				+ "<Item checked=\"0\">eggs</Item></Category><Category Title=\"Work\" />"));
		// Two toasts are shown, one at the start and one when finished.
		assertTrue(ShadowToast.showedToast("Exporting..."));
		assertEquals("Finished Exporting", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportOneCategory() throws Exception {
		addCategory("Groceries");
		addCategory("Work");
		addItems("Groceries", "milk");
		longPress("Groceries", "Export");
		File[] files = dir().listFiles();
		assertEquals(1, files.length);
		// Exporting one category names the file after it and writes only that category.
		assertTrue(files[0].getName().startsWith("Export-Groceries-"));
		assertTrue(read(files[0]).endsWith("<Category Title=\"Groceries\"><Item checked=\"0\">milk</Item></Category>"));
	}

	void write(String name, String content) throws Exception {
		// Creates the folder first, since a fresh test starts without it.
		dir().mkdirs();
		Files.write(new File(dir(), name).toPath(), content.getBytes("UTF-8"));
	}

	void choose(String name) {
		ListView files = (ListView) todo.findViewById(R.id.filelist);
		for (int i = 0; i < files.getCount(); i++) {
			// Compares the adapter item itself to the name, unlike the menu helper, which uses
			// toString().
			if (files.getItemAtPosition(i).equals(name)) {
				shadowOf(files).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void importListsTdoFilesAndFoldersAndAddsTheChosenFile() throws Exception {
		write("home.tdo", "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Category Title=\"Home\">"
				+ "<Item checked=\"1\">sweep</Item><Item checked=\"0\">cook</Item></Category>");
		write("notes.txt", "");
		new File(dir(), "old").mkdir();
		menu(R.id.importbk);
		assertEquals(View.VISIBLE, todo.findViewById(R.id.filechoser).getVisibility());
		// Two entries are listed: the .tdo file and the folder. notes.txt is left out.
		assertEquals(2, ((ListView) todo.findViewById(R.id.filelist)).getCount());
		choose("home.tdo");
		// Choosing a file makes the chooser INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, todo.findViewById(R.id.filechoser).getVisibility());
		assertEquals("Home (1 of 2); sweep; cook;", screen());
	}

	@Test
	public void importWithNoFileABrokenFileOrAFolder() throws Exception {
		menu(R.id.importbk);
		// With no files, the empty-list view shows.
		assertEquals(View.VISIBLE, todo.findViewById(R.id.filelist_empty).getVisibility());
		todo.findViewById(R.id.file_choser_cancel).performClick();
		assertEquals(View.INVISIBLE, todo.findViewById(R.id.filechoser).getVisibility());
		write("broken.tdo", "<Category Title=\"Home\"><Item checked=\"0\">cook</Item><Item checked=");
		new File(dir(), "old").mkdir();
		menu(R.id.importbk);
		choose("old");
		// Choosing a folder gives the open error and adds nothing.
		assertEquals("Error importing backup file. Couldn't open file.", ShadowToast.getTextOfLatestToast());
		assertEquals("", screen());
		menu(R.id.importbk);
		choose("broken.tdo");
		assertEquals("Error importing backup file. Something is wrong with the backup file.",
				ShadowToast.getTextOfLatestToast());
		// A file that breaks off mid-element still imports what came before the break, and the
		// error toast is shown as well.
		assertEquals("Home (1 of 1); cook;", screen());
	}

	@Test
	public void startUpgradesVersion1AndCopiesAnOldDatabaseOnce() {
		// The activity is taken down before its database file is deleted and rebuilt.
		controller.pause().stop().destroy();
		todo.deleteDatabase("todolist.db");
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(todo.getDatabasePath("todolist.db"), null);
		// Builds a version-1 schema that holds only the Work category.
		v1.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, category INTEGER, done INTEGER DEFAULT 0, sort INTEGER);");
		v1.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, open INTEGER DEFAULT 1);");
		v1.execSQL("INSERT INTO categories (name) VALUES ('Work');");
		v1.setVersion(1);
		v1.close();
		// A second database, named without ".db", holds Home data whose item 3 points at category
		// 8, which does not exist.
		SQLiteDatabase old = todo.openOrCreateDatabase("todolist", 0, null);
		old.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, open INTEGER);");
		old.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY, item TEXT, category INTEGER, done INTEGER);");
		old.execSQL("INSERT INTO categories VALUES (7, 'Home', 1);");
		old.execSQL("INSERT INTO items VALUES (1, 'sweep', 7, 1), (2, 'Cook', 7, 0), (3, 'lost', 8, 0);");
		old.close();
		todo = Robolectric.buildActivity(Todo.class).setup().get();
		idle();
		// The old Home data is merged in ahead of Work. The item lost, whose category is missing,
		// does not show.
		assertEquals("Home (1 of 2); Cook; sweep; Work (0 of 0);", screen());
		// The old database file is deleted once copied.
		assertFalse(todo.getDatabasePath("todolist").exists());
		longPress("Work", "Hide Checked Items");
		// Category 1 is the upgraded Work row, and its hidden flag works on the upgraded schema.
		assertTrue(todo.categoryHidesDoneItems(1));
		todo = Robolectric.buildActivity(Todo.class).setup().get();
		idle();
		// A second start copies nothing again, so Home appears once.
		assertEquals("Home (1 of 2); Cook; sweep; Work (0 of 0);", screen());
	}
}
