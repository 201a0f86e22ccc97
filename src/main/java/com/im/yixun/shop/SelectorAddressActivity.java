/*
 * Form for entering a shipping address. The user picks province, city and county in a BottomDialog
 * region picker, then types receiver, phone and street detail. Saving stores the result in shared
 * preferences under "mAddress" and finishes with result code 10101. The dialog reports back
 * through onAddressSelected, which fills the sheng, shi and qu text views and records the region
 * codes, and through selectorAreaPosition, which records each level's list position. The
 * add_address handler validates the texts those callbacks filled, so a region must be picked in
 * the dialog before saving.
 */
package com.im.yixun.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.bean.AddressBean;
import com.im.yixun.utils.StatusBarUtil;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.common.activity.UI;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;
import com.smarttop.library.widget.AddressSelector;
import com.smarttop.library.widget.BottomDialog;
import com.smarttop.library.widget.OnAddressSelectedListener;

public class SelectorAddressActivity extends UI implements AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener, View.OnClickListener, OnAddressSelectedListener {
    /**
     * Their text is both the display and the value that gets saved; add_address requires sheng and
     * shi but accepts an empty qu.
     */
    private TextView sheng, shi, qu;
    /**
     * Created on the first tap of selector_address and reused. It is null until then, which is why
     * the close and selection callbacks check it.
     */
    private BottomDialog dialog;
    private LinearLayout content;
    private com.smarttop.library.db.manager.AddressDictManager addressDictManager;//地址字典管理器
    /**
     * Codes from the last dialog selection, blank for any level the picker passed as null;
     * getSelectedArea looks names up by them.
     */
    private String provinceCode, cityCode, countyCode, streetCode;
    private EditText et_name, et_address, et_phone;
    private TextView add_address;
    /**
     * Level positions from selectorAreaPosition, overwritten on each report.
     */
    private int provincePosition;
    private int cityPosition;
    private int countyPosition;
    private int streetPosition;
    private LinearLayout selector_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_selector_address);
        initActionBar();
        initView();
        initData();
    }


    private void initView() {
        selector_address = findViewById(R.id.selector_address);
        sheng = findViewById(R.id.sheng);
        shi = findViewById(R.id.shi);
        qu = findViewById(R.id.qu);
        add_address = findViewById(R.id.add_address);
        et_name = findViewById(R.id.et_name);
        et_address = findViewById(R.id.et_address);
        et_phone = findViewById(R.id.et_phone);
        add_address.setOnClickListener(this);
        selector_address.setOnClickListener(this);
        content = findViewById(R.id.content);

        AddressSelector areaPicker = new AddressSelector(this);
        addressDictManager = areaPicker.getAddressDictManager();
        areaPicker.setTextSize(14.0F);
        areaPicker.setIndicatorBackgroundColor(android.R.color.holo_orange_light);
        areaPicker.setTextSelectedColor(android.R.color.holo_orange_light);
        areaPicker.setTextUnSelectedColor(android.R.color.holo_blue_light);

        com.smarttop.library.db.manager.AddressDictManager addressDictManager = areaPicker.getAddressDictManager();
        // Adds one top-level record (parentId 0, id 35) to the picker's address dictionary before
        // its view is attached to content.
        com.smarttop.library.bean.AdressBean.ChangeRecordsBean addressItem = new com.smarttop.library.bean.AdressBean.ChangeRecordsBean();
        addressItem.parentId = 0;
        addressItem.name = "测试省";
        addressItem.id = 35;
        addressDictManager.inserddress(addressItem);
        // This listener is separate from the activity's, so choices made in the inline picker do
        // not fill sheng, shi or qu; only the bottom dialog feeds onAddressSelected.
        areaPicker.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, com.smarttop.library.bean.City city, com.smarttop.library.bean.County county, Street street) {

            }
        });
        View rootview = areaPicker.getView();
        content.addView(rootview);


    }

    private void initActionBar() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView centerText = findViewById(R.id.tv_title_center);
        centerText.setText("填写详细地址");
    }

    private void initData() {

    }

    @Override
    public void onAddressSelected(Province province, com.smarttop.library.bean.City city, com.smarttop.library.bean.County county, Street street) {
        // A level the picker leaves null becomes a blank code and a blank label, so a selection
        // with only a province clears shi and qu.
        provinceCode = province == null ? "" : province.code;
        cityCode = city == null ? "" : city.code;
        countyCode = county == null ? "" : county.code;
        streetCode = street == null ? "" : street.code;

        Log.d("数据", "省份id=" + provinceCode);
        Log.d("数据", "城市id=" + cityCode);
        Log.d("数据", "乡镇id=" + countyCode);
        Log.d("数据", "街道id=" + streetCode);

        String log = (province == null ? "" : province.name) +
                (city == null ? "" : city.name) +
                (county == null ? "" : county.name) +
                (street == null ? "" : street.name);
        // Only three levels are shown; the street code is recorded and logged but has no view.
        sheng.setText(province == null ? "" : province.name);
        shi.setText(city == null ? "" : city.name);
        qu.setText(county == null ? "" : county.name);

        // Closes the bottom dialog once the picker reports a selection; the instance is kept for
        // the next show().
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void dialogclose() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Resolves the stored codes back to names through the dictionary manager taken from the inline
     * picker and writes them to sheng, shi and qu. The codes are set only by onAddressSelected, so
     * that must have run first.
     */
    private void getSelectedArea() {
        String provinceName = addressDictManager.getProvince(provinceCode);
        String cityName = addressDictManager.getCity(cityCode);
        String countyName = addressDictManager.getCounty(countyCode);
        String streetName = addressDictManager.getStreet(streetCode);

        sheng.setText(provinceName);
        shi.setText(cityName);
        qu.setText(countyName);

        Log.d("数据", "省份=" + provinceName);
        Log.d("数据", "城市=" + cityName);
        Log.d("数据", "乡镇=" + countyName);
        Log.d("数据", "街道=" + streetName);
    }
    @Override
    public void selectorAreaPosition(int province, int city, int county, int street) {
        this.provincePosition = province;
        this.cityPosition = city;
        this.countyPosition = county;
        this.streetPosition = street;
        Log.d("数据", "省份位置=" + province);
        Log.d("数据", "城市位置=" + city);
        Log.d("数据", "乡镇位置=" + county);
        Log.d("数据", "街道位置=" + street);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selector_address:
                // The dialog is built once and reused, so its listeners and styling are registered
                // only a single time.
                if (dialog != null) {
                    dialog.show();
                } else {
                    // Registers this activity as the selection, dismiss and position listener, so
                    // each picker event is routed to the methods above.
                    dialog = new BottomDialog(this);
                    dialog.setOnAddressSelectedListener(this);
                    dialog.setDialogDismisListener(this);
                    dialog.setTextSize(14.0F);
                    dialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light);
                    dialog.setTextSelectedColor(android.R.color.holo_orange_light);
                    dialog.setTextUnSelectedColor(android.R.color.holo_blue_light);
                    dialog.setSelectorAreaPositionListener(this);
                    dialog.show();
                }
                break;
            case R.id.add_address:
                // Checks run in form order and stop at the first empty field with a toast, so the
                // user sees one message at a time.
                if (TextUtils.isEmpty(sheng.getText().toString())) {
                    ToastUtil.showToast(this, "请先选择地区");
                    return;
                }
                if (TextUtils.isEmpty(shi.getText().toString())) {
                    ToastUtil.showToast(this, "请先选择地区");
                    return;
                }
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtil.showToast(this, "请填写收货人");
                    return;
                }
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast(this, "请填写联系人手机");
                    return;
                }
                if (TextUtils.isEmpty(et_address.getText().toString())) {
                    ToastUtil.showToast(this, "请填写详细地址");
                    return;
                }
                // The constructor takes, in order, the sheng, shi and qu texts, receiver, phone
                // and detail address.
                AddressBean address = new AddressBean(sheng.getText().toString(), shi.getText().toString(), qu.getText().toString(), et_name.getText().toString(), et_phone.getText().toString(), et_address.getText().toString());
                // The result carries no Intent, so the caller must read the address back from
                // preferences under this key after seeing result code 10101.
                SharePreferenceUtils.putObject(this, "mAddress", address);
                setResult(10101);
                finish();
                break;

        }

    }
}
