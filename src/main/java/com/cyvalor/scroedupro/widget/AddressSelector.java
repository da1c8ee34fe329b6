/*
 * Builds a four-level address picker in code: a title bar with a close button, one tab per level,
 * and a list of the current level's entries read from a local SQLite table. Picking an entry
 * stores its id and name for that level, clears the deeper names and loads that entry's children.
 * The picker finishes and notifies OnAddressSelectedListener at the fourth level, or as soon as an
 * entry has no children. Tapping a visible tab goes back to that level and reloads its entries
 * from the previous level's choice. ids and names hold the entries on screen, selIds and selNames
 * hold the choices per level, and refresh redraws both.
 */
package com.cyvalor.scroedupro.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalor.scroedupro.db.DBOpenHelper;
import com.cyvalor.scroedupro.db.TableField;
import com.cyvalor.scroedupro.entity.City;
import com.cyvalor.scroedupro.entity.County;
import com.cyvalor.scroedupro.entity.Province;
import com.cyvalor.scroedupro.entity.Street;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐级选择地址(省→市→区县→街道)，数据来自本地 address 表(id, parent_id, name)，顶级 parent_id 为 0
 */
public class AddressSelector implements AdapterView.OnItemClickListener {
    private static final String DB_NAME = "address.db";
    /**
     * Sets the size of the tab, indicator and selection arrays; finish maps indexes 0 to 3 to the
     * four result objects.
     */
    private static final int LEVELS = 4;
    /**
     * Selects the children of one parent, ordered by id; the parent id is bound as the only
     * argument.
     */
    private static final String QUERY = "select " + TableField.ADDRESS_DICT_FIELD_ID + "," + TableField.ADDRESS_DICT_FIELD_NAME
            + " from " + TableField.TABLE_ADDRESS_DICT + " where " + TableField.ADDRESS_DICT_FIELD_PARENTID + "=? order by "
            + TableField.ADDRESS_DICT_FIELD_ID;

    private final Context context;
    private final DBOpenHelper dbHelper;
    private final LinearLayout root;
    private final TextView[] tabs = new TextView[LEVELS];
    private final View[] indicators = new View[LEVELS];
    private final ListView listView;
    private final ItemAdapter adapter = new ItemAdapter();

    /**
     * A level counts as chosen only while its selNames slot is non-null; selIds keeps old values
     * after a name is cleared and is read only where the name is set.
     */
    private final int[] selIds = new int[LEVELS];
    private final String[] selNames = new String[LEVELS];
    private int level;// 当前列表所在级，0起
    /**
     * Parallel lists of the entries now shown; they are replaced only when a query returns rows.
     */
    private final List<Integer> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    private float textSize = 14;
    private int selectedColor = 0xffff9800;
    private int unSelectedColor = 0xff333333;
    private int indicatorColor = 0xffff9800;

    private OnAddressSelectedListener listener;
    private OnDialogCloseListener dialogCloseListener;

    public AddressSelector(Context context) {
        this.context = context;
        this.dbHelper = new DBOpenHelper(context, DB_NAME, null, 1);
        int pad = dp(12);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("所在地区");
        title.setTextColor(0xff333333);
        title.setTextSize(16);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(0xff999999);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCloseListener != null) {
                    dialogCloseListener.dialogclose();
                }
            }
        });
        top.addView(close);
        root.addView(top);

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setPadding(pad / 2, 0, pad / 2, 0);
        for (int i = 0; i < LEVELS; i++) {
            // The click listener needs a final copy of the loop index.
            final int index = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(LinearLayout.VERTICAL);
            tabs[i] = new TextView(context);
            tabs[i].setSingleLine(true);
            tabs[i].setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回到该级重新选择
                    showLevel(index);
                }
            });
            tab.addView(tabs[i]);
            indicators[i] = new View(context);
            // A 2 dp strip under each tab; refresh colours only the current level's strip.
            tab.addView(indicators[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));
            tabBar.addView(tab);
        }
        root.addView(tabBar);
        View line = new View(context);
        line.setBackgroundColor(0xffeeeeee);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Height 0 with weight 1 gives the list all the height left below the header and tabs.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Starts at level 0 with the entries whose parent_id is 0, so the database is already read
        // during construction.
        showLevel(0);
    }

    public View getView() {
        return root;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        refresh();
    }

    /**
     * Takes a colour resource id, not a colour value, as do the two text-colour setters.
     */
    public void setIndicatorBackgroundColor(int colorRes) {
        indicatorColor = ContextCompat.getColor(context, colorRes);
        refresh();
    }

    public void setTextSelectedColor(int colorRes) {
        selectedColor = ContextCompat.getColor(context, colorRes);
        refresh();
    }

    public void setTextUnSelectedColor(int colorRes) {
        unSelectedColor = ContextCompat.getColor(context, colorRes);
        refresh();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        this.dialogCloseListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, at level 1, picking a city fills slot 1, clears names 2 and 3, then queries
        // that city's children. With rows, tabs 0 to 2 show and tab 2 reads "请选择"; without rows,
        // finish reports county and street as null.
        selIds[level] = ids.get(position);
        selNames[level] = names.get(position);
        for (int i = level + 1; i < LEVELS; i++) {
            selNames[i] = null;
        }
        // Short-circuiting skips the query at the last level; when load returns false the list
        // keeps showing the current level with the new choice highlighted.
        if (level == LEVELS - 1 || !load(selIds[level])) {
            finish();
        } else {
            level++;
            refresh();
        }
    }

    // 显示第 index 级(父级为上一级的选择)
    private void showLevel(int index) {
        // Deeper selNames are kept here; their tabs hide because refresh shows only tabs up to
        // level, and the next item click clears them.
        level = index;
        // The result of load is ignored, so a parent with no children leaves the previous entries
        // on screen.
        load(index == 0 ? 0 : selIds[index - 1]);
        refresh();
    }

    // 按 parent_id 读下级，返回是否有数据
    private boolean load(int parentId) {
        // Reads into new lists first so an empty result leaves the shown entries untouched; the
        // cursor is closed even if reading throws.
        List<Integer> newIds = new ArrayList<>();
        List<String> newNames = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(QUERY, new String[]{String.valueOf(parentId)});
        try {
            while (cursor.moveToNext()) {
                // Column 0 is the id and column 1 the name, matching the select order in QUERY.
                newIds.add(cursor.getInt(0));
                newNames.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        if (newIds.isEmpty()) {
            return false;
        }
        ids.clear();
        ids.addAll(newIds);
        names.clear();
        names.addAll(newNames);
        return true;
    }

    private void finish() {
        refresh();
        // Levels with a non-null name become objects and unreached or cleared levels are null;
        // with no listener the choice shows only in the tabs.
        if (listener != null) {
            listener.onAddressSelected(
                    selNames[0] == null ? null : new Province(selIds[0], selNames[0]),
                    selNames[1] == null ? null : new City(selIds[1], selNames[1]),
                    selNames[2] == null ? null : new County(selIds[2], selNames[2]),
                    selNames[3] == null ? null : new Street(selIds[3], selNames[3]));
        }
    }

    /**
     * Shows tabs up to the current level with their chosen names or "请选择"; only the current tab
     * gets the selected colour and a coloured indicator. Runs after every change to level, choices
     * or style, and then redraws the list.
     */
    private void refresh() {
        for (int i = 0; i < LEVELS; i++) {
            boolean visible = i <= level;
            tabs[i].setVisibility(visible ? View.VISIBLE : View.GONE);
            indicators[i].setVisibility(visible ? View.VISIBLE : View.GONE);
            tabs[i].setText(selNames[i] == null ? "请选择" : selNames[i]);
            tabs[i].setTextSize(textSize);
            tabs[i].setTextColor(i == level ? selectedColor : unSelectedColor);
            indicators[i].setBackgroundColor(i == level ? indicatorColor : Color.TRANSPARENT);
        }
        adapter.notifyDataSetChanged();
    }

    private int dp(int v) {
        // Reads the density on every call and rounds to the nearest pixel, for example 12 dp at
        // density 1.5 gives 18.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ids.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            tv.setPadding(dp(16), dp(10), dp(16), dp(10));
            tv.setText(names.get(position));
            tv.setTextSize(textSize);
            // The Integer from ids is unboxed for ==, so ids compare by value; an entry is
            // highlighted when it is this level's current choice, for example after going back
            // through a tab.
            boolean selected = selNames[level] != null && ids.get(position) == selIds[level];
            tv.setTextColor(selected ? selectedColor : unSelectedColor);
            return tv;
        }
    }

    /**
     * 关闭按钮回调
     */
    public interface OnDialogCloseListener {
        void dialogclose();
    }
}
