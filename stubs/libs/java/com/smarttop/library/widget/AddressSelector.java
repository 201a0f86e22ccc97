// Stand-in for the address-selector library (com.smarttop:address-selector, not served by Maven
// Central): the picker view. A row of level tabs (province, city, district, street), an indicator
// line, a close button and the list of the current level's regions from the dictionary. A tap on a
// region moves to the next level; when that level has no entries the pick is reported.
package com.smarttop.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;
import com.smarttop.library.db.manager.AddressDictManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The indicator in this stub stays a fixed full-width line under the tab row, unlike the
 * library's, which moves to sit under the current tab whenever the level changes.
 */
public class AddressSelector {

    /** Called when the selector's close button is tapped. */
    public interface OnDialogCloseListener {
        void dialogclose();
    }

    /** Reports the list positions of the picked regions (-1 for a level not picked). */
    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition);
    }

    private static final String[] TAB_HINT = {"请选择", "请选择", "请选择", "请选择"};

    private final Context context;
    private final AddressDictManager addressDictManager;
    private final LinearLayout view;
    private final TextView[] tabs = new TextView[4];
    private final View indicator;
    private final ListView listView;
    private final List<Object> items = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    private Province province;
    private City city;
    private County county;
    private Street street;
    private final int[] positions = {-1, -1, -1, -1};
    private int level;

    private int selectedColor = Color.parseColor("#FFFF9800");
    private int unSelectedColor = Color.parseColor("#FF333333");
    private OnAddressSelectedListener listener;
    private OnDialogCloseListener dialogCloseListener;
    private onSelectorAreaPositionListener positionListener;

    public AddressSelector(Context context) {
        this.context = context;
        this.addressDictManager = new AddressDictManager(context);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 4; i++) {
            final int tabLevel = i;
            tabs[i] = new TextView(context);
            tabs[i].setPadding(24, 24, 24, 24);
            tabs[i].setOnClickListener(v -> showLevel(tabLevel));
            top.addView(tabs[i]);
        }
        View space = new View(context);
        top.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(v -> {
            if (dialogCloseListener != null) {
                dialogCloseListener.dialogclose();
            }
        });
        top.addView(close);
        view.addView(top);

        indicator = new View(context);
        indicator.setBackgroundColor(selectedColor);
        view.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));

        listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> pick(position));
        view.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        view.setMinimumHeight(900);
        showLevel(0);
    }

    public AddressDictManager getAddressDictManager() {
        return addressDictManager;
    }

    public View getView() {
        return view;
    }

    public void setTextSize(float sp) {
        for (TextView tab : tabs) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /** Colours are resource ids. */
    public void setIndicatorBackgroundColor(int colorRes) {
        indicator.setBackgroundColor(context.getResources().getColor(colorRes));
    }

    public void setTextSelectedColor(int colorRes) {
        selectedColor = context.getResources().getColor(colorRes);
        updateTabs();
    }

    public void setTextUnSelectedColor(int colorRes) {
        unSelectedColor = context.getResources().getColor(colorRes);
        updateTabs();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        this.dialogCloseListener = listener;
    }

    public void setOnSelectorAreaPositionListener(onSelectorAreaPositionListener listener) {
        this.positionListener = listener;
    }

    private void showLevel(int newLevel) {
        List<?> list;
        switch (newLevel) {
            case 0:
                list = addressDictManager.getProvinceList();
                break;
            case 1:
                list = province == null ? new ArrayList<>() : addressDictManager.getCityList(province.id);
                break;
            case 2:
                list = city == null ? new ArrayList<>() : addressDictManager.getCountyList(city.id);
                break;
            default:
                list = county == null ? new ArrayList<>() : addressDictManager.getStreetList(county.id);
                break;
        }
        level = newLevel;
        items.clear();
        items.addAll(list);
        List<String> names = new ArrayList<>();
        for (Object o : list) {
            names.add(nameOf(o));
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
        updateTabs();
    }

    private void pick(int position) {
        Object item = items.get(position);
        positions[level] = position;
        for (int i = level + 1; i < 4; i++) {
            positions[i] = -1;
        }
        switch (level) {
            case 0:
                province = (Province) item;
                city = null;
                county = null;
                street = null;
                break;
            case 1:
                city = (City) item;
                county = null;
                street = null;
                break;
            case 2:
                county = (County) item;
                street = null;
                break;
            default:
                street = (Street) item;
                break;
        }
        if (level < 3) {
            showLevel(level + 1);
            if (!items.isEmpty()) {
                return;
            }
        } else {
            updateTabs();
        }
        if (listener != null) {
            listener.onAddressSelected(province, city, county, street);
        }
        if (positionListener != null) {
            positionListener.selectorAreaPosition(positions[0], positions[1], positions[2], positions[3]);
        }
    }

    private void updateTabs() {
        Object[] picked = {province, city, county, street};
        for (int i = 0; i < 4; i++) {
            boolean shown = i == 0 || picked[i - 1] != null;
            tabs[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            tabs[i].setText(picked[i] != null ? nameOf(picked[i]) : TAB_HINT[i]);
            tabs[i].setTextColor(i == level ? selectedColor : unSelectedColor);
            tabs[i].setGravity(Gravity.CENTER);
        }
    }

    private static String nameOf(Object o) {
        if (o instanceof Province) return ((Province) o).name;
        if (o instanceof City) return ((City) o).name;
        if (o instanceof County) return ((County) o).name;
        return ((Street) o).name;
    }
}
