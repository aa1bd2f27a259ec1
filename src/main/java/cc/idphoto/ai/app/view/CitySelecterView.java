/*
 * Lets the user pick a province, city and district from three linked pickers in a bottom popup,
 * and returns the chosen names joined into one string. loadData copies the non-empty full names
 * from the shared UserContact lists into provinceNames and the flat allCityNames and allAreaNames.
 * initPickers then fills the pickers and positions them to match areaDetails when it is set. Each
 * province and city record carries a "start,end" pair in getCidx that selects an inclusive slice
 * of the next level's flat list. Picker changes cascade down through selectProvince and
 * selectCity, and confirm concatenates the selected names for the listener.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.idphoto.ai.app.R;

import com.telririx.lib.utils.StringUtils;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.view.NumberPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CitySelecterView extends BottomPopupView implements NumberPickerView.OnValueChangeListener, View.OnClickListener {

    public TextView confirmButton;
    public NumberPickerView provincePicker;
    public NumberPickerView cityPicker;
    public NumberPickerView areaPicker;
    /**
     * Display names of all provinces, in UserContact.listProvinces order, with empty names
     * skipped.
     */
    public List<String> provinceNames;

    /**
     * The current city slice shown in cityPicker. It is a subList view of allCityNames, or a
     * one-element list holding an empty string when the province's index pair cannot be parsed.
     */
    public List<String> cityNames;

    public LinearLayout pickerContainer;
    /**
     * Flat lists of every city and every district name; only one slice of each is shown at a time.
     */
    public List<String> allCityNames;
    public List<String> allAreaNames;

    public List<String> areaNames;
    /**
     * Used in two ways: as input it steers the initial picker positions, and after confirm it
     * holds the concatenated selection.
     */
    public String areaDetails;
    public int provinceIndex = 0;
    /**
     * Start of the current city slice in allCityNames, which is also its offset into
     * UserContact.listCitys. -1 means there is no slice, and that stops the district level from
     * being filled. cityIndex is the selected position inside the slice.
     */
    public int cityStart = -1;
    public int cityIndex = -1;

    /**
     * The same pair for the district level: the slice start in allAreaNames and the selected
     * position inside it.
     */
    public int areaStart = -1;
    public int areaIndex = -1;

    /**
     * Refills the district picker for the city at position value in the current slice, reading
     * record listCitys.get(cityStart + value). Example: cityStart 3 and value 1 read record 4; a
     * cidx of "10,12" shows districts 10 to 12 and sets areaStart 10 and areaIndex 0. Once value
     * passes the range checks, cityIndex and areaStart are updated even if a later check returns.
     */
    private void selectCity(int value) {

        if (value < 0)
            return;

        if (this.cityNames == null || value >= this.cityNames.size())
            return;

        this.cityIndex = value;
        this.areaStart = -1;

        // With no parsed city slice (cityStart -1) there is no record to look up, so the district
        // picker is left unchanged.
        if (null == this.areaPicker || null == this.allAreaNames
                || this.allAreaNames.size() <= 0 || this.cityStart <= -1)
            return;

        //进行初始化计算
        String[] indexs = null;
        // If cityStart + cityIndex falls outside listCitys, indexs stays null and the empty-entry
        // path below is taken.
        if (null != UserContact.listCitys
                && UserContact.listCitys.size() > this.cityStart + this.cityIndex) {

            String idx = UserContact.listCitys.get(this.cityStart + this.cityIndex).getCidx();
            if (!StringUtils.isEmpty(idx)) {
                indexs = idx.split(",");
            }

        }

        //如果解析失败
        if (null == indexs || indexs.length != 2) {
            // A missing or malformed pair shows a single empty entry instead of the previous
            // city's districts.
            final String[] values = {""};
            this.areaNames = Arrays.asList(values);
            this.areaPicker.updateDisplayedValues(values);
            return;
        }

        // subList's end is exclusive, hence the +1 to include the end index. A non-numeric part
        // makes Integer.valueOf throw NumberFormatException.
        this.areaNames = this.allAreaNames.subList(Integer.valueOf(indexs[0]), Integer.valueOf(indexs[1]) + 1);

        String[] values = this.areaNames.toArray(new String[this.areaNames.size()]);
        if (null != values) {
            this.areaPicker.updateDisplayedValues(values);
        }

        this.areaStart = Integer.valueOf(indexs[0]);
        this.areaIndex = 0;

        // Each city change resets the selection to the first district.
        this.areaPicker.setValue(0);
    }

    /**
     * Rebuilds the city slice for the province at value, then calls selectCity(0), so a province
     * change resets the city and district to the first entries of their new slices. Example: cidx
     * "3,5" shows allCityNames items 3, 4 and 5 and sets cityStart 3.
     */
    private void selectProvince(int value) {

        if (value < 0)
            return;

        if (this.provinceNames == null || value >= this.provinceNames.size())
            return;

        this.provinceIndex = value;
        this.cityStart = -1;

        if (null == this.cityPicker || null == this.allCityNames
                || this.allCityNames.size() <= 0) {
            // cityNames may still be null here, in which case selectCity returns at once.
            this.selectCity(0);
            return;
        }

        //一级列表变动，则更新二级列表
        String[] indexs = null;
        if (null != UserContact.listProvinces
                && UserContact.listProvinces.size() > this.provinceIndex) {

            String idx = UserContact.listProvinces.get(this.provinceIndex).getCidx();
            if (!StringUtils.isEmpty(idx)) {
                indexs = idx.split(",");
            }
        }

        //如果解析失败
        if (null == indexs || indexs.length != 2) {
            final String[] values = {""};
            this.cityNames = Arrays.asList(values);
            this.areaNames = Arrays.asList(values);
            this.cityPicker.updateDisplayedValues(values);
            this.areaPicker.updateDisplayedValues(values);
            // cityStart is still -1 here, so this call only sets cityIndex to 0 and clears
            // areaStart before it returns.
            this.selectCity(0);
            return;
        }

        //执行数据更新
        this.cityNames = this.allCityNames.subList(Integer.valueOf(indexs[0]), Integer.valueOf(indexs[1]) + 1);

        String[] values = this.cityNames.toArray(new String[this.cityNames.size()]);
        if (null != values) {
            this.cityPicker.updateDisplayedValues(values);
        }

        // Must be set before selectCity runs, because selectCity offsets into listCitys by it.
        this.cityStart = Integer.valueOf(indexs[0]);
        this.cityIndex = 0;

        this.cityPicker.setValue(0);

        this.selectCity(0);
    }

    public CitySelecterView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.view_city_selecter;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.confirmButton = this.findViewById(R.id.btn_confirm);
        this.provincePicker = this.findViewById(R.id.np_province);
        this.cityPicker = this.findViewById(R.id.np_city);
        this.areaPicker = this.findViewById(R.id.np_area);
        this.pickerContainer = findViewById(R.id.ll_picker_container);
        adjustPickerHeight();
        //加载数据
        this.loadData();

        // Listeners are attached only after loadData has filled and positioned all three pickers.
        this.provincePicker.setOnValueChangedListener(this);
        this.cityPicker.setOnValueChangedListener(this);
        this.areaPicker.setOnValueChangedListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * Sets the picker container to a fixed 210dp height at full parent width, replacing its
     * existing layout params.
     */
    public final void adjustPickerHeight() {
        float containerHeight = DisplayUtils.dp2px(getContext(), 210);
        DisplayUtils.dp2px(getContext(), 10);

        // 设置 pickerContainer 的高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) containerHeight);
        pickerContainer.setLayoutParams(layoutParams);
    }

    //列表初始化
    public final void initPickers() {
        // Resets every index, then fills the levels top-down, each using the previous level's
        // chosen record to find its slice. With areaDetails set, the province is the first whose
        // name is a prefix of it, and the city and district are the first slice entries found
        // anywhere in it. Without areaDetails, each level starts at index 0.
        this.provinceIndex = 0;
        this.cityStart = -1;
        this.cityIndex = -1;

        this.areaStart = -1;
        this.areaIndex = -1;

        //先加载一级列表
        if (null != this.provincePicker
                && null != this.provinceNames && this.provinceNames.size() > 0) {
            String[] values = this.provinceNames.toArray(new String[this.provinceNames.size()]);
            if (null != values) {
                this.provincePicker.updateDisplayedValues(values);
            }
            this.provinceIndex = 0;

            //如果存在实际地点数据，那么进行地点初始化
            if (!StringUtils.isEmpty(this.areaDetails)) {
                int max = this.provinceNames.size();
                for (int index = 0; index < max; index++) {
                    if (this.areaDetails.startsWith(this.provinceNames.get(index))) {
                        this.provinceIndex = index;
                        break;
                    }
                }
            }

            this.provincePicker.setValue(this.provinceIndex);
        }

        //二级列表初始化
        if (null != this.cityPicker && null != this.allCityNames
                && this.allCityNames.size() > 0) {
            //进行初始化计算
            String[] indexs = null;
            if (null != UserContact.listProvinces
                    && UserContact.listProvinces.size() > this.provinceIndex) {
                String idx = UserContact.listProvinces.get(this.provinceIndex).getCidx();
                if (!StringUtils.isEmpty(idx)) {
                    indexs = idx.split(",");
                }
            }

            //如果解析失败
            if (null == indexs || indexs.length != 2) {
                // On a bad province pair, both lower pickers show one empty entry and cityStart
                // stays -1, which skips the district block below.
                final String[] values = {""};
                this.cityNames = Arrays.asList(values);
                this.cityIndex = 0;
                this.areaNames = Arrays.asList(values);
                this.cityPicker.updateDisplayedValues(values);
                this.areaPicker.updateDisplayedValues(values);
            } else {
                this.cityNames = this.allCityNames.subList(Integer.valueOf(indexs[0]), Integer.valueOf(indexs[1]) + 1);
                String[] values = this.cityNames.toArray(new String[this.cityNames.size()]);
                if (null != values) {
                    this.cityPicker.updateDisplayedValues(values);
                }
                this.cityStart = Integer.valueOf(indexs[0]);
                this.cityIndex = 0;

                //如果存在实际地点数据，那么进行地点初始化
                if (!StringUtils.isEmpty(this.areaDetails)) {
                    int max = values.length;
                    for (int index = 0; index < max; index++) {
                        // indexOf matches a name anywhere in the text, so the first slice entry
                        // that appears in it wins.
                        if (this.areaDetails.indexOf(values[index]) > -1) {
                            this.cityIndex = index;
                            break;
                        }
                    }
                }

                this.cityPicker.setValue(this.cityIndex);
            }
        }

        //三级列表初始化
        if (null != this.areaPicker && null != this.allAreaNames
                && this.allAreaNames.size() > 0
                && this.cityStart > -1) {
            //进行初始化计算
            String[] indexs = null;
            if (null != UserContact.listCitys
                    && UserContact.listCitys.size() > this.cityStart + this.cityIndex) {

                // The city record is read at cityStart + cityIndex, the same offset selectCity
                // uses.
                String idx = UserContact.listCitys.get(this.cityStart + this.cityIndex).getCidx();
                if (!StringUtils.isEmpty(idx)) {
                    indexs = idx.split(",");
                }

            }

            //如果解析失败
            if (null == indexs || indexs.length != 2) {
                final String[] values = {""};
                this.areaNames = Arrays.asList(values);
                this.areaIndex = 0;
                this.areaPicker.updateDisplayedValues(values);
            } else {
                this.areaNames = this.allAreaNames.subList(Integer.valueOf(indexs[0]), Integer.valueOf(indexs[1]) + 1);

                String[] values = this.areaNames.toArray(new String[this.areaNames.size()]);
                if (null != values) {
                    this.areaPicker.updateDisplayedValues(values);
                }

                this.areaStart = Integer.valueOf(indexs[0]);
                this.areaIndex = 0;

                //如果存在实际地点数据，那么进行地点初始化
                if (!StringUtils.isEmpty(this.areaDetails)) {
                    int max = values.length;
                    for (int index = 0; index < max; index++) {
                        if (this.areaDetails.indexOf(values[index]) > -1) {
                            this.areaIndex = index;
                            break;
                        }
                    }
                }

                this.areaPicker.setValue(this.areaIndex);
            }
        }
    }

    //初始化数据
    public void loadData() {
        //一级列表加载。
        if (null != UserContact.listProvinces) {
            // Existing lists are cleared and refilled rather than replaced. When a source list is
            // null, its block is skipped and that level keeps its previous contents.
            if (null == this.provinceNames) {
                this.provinceNames = new ArrayList<>();
            } else {
                this.provinceNames.clear();
            }

            int max = UserContact.listProvinces.size();
            for (int index = 0; index < max; index++) {
                if (!StringUtils.isEmpty(UserContact.listProvinces.get(index).getFullname())) {
                    provinceNames.add(UserContact.listProvinces.get(index).getFullname());
                }
            }
        }

        //二级列表加载。
        if (null != UserContact.listCitys) {
            if (null == this.allCityNames) {
                this.allCityNames = new ArrayList<>();
            } else {
                this.allCityNames.clear();
            }

            int max = UserContact.listCitys.size();
            for (int index = 0; index < max; index++) {
                if (!StringUtils.isEmpty(UserContact.listCitys.get(index).getFullname())) {
                    allCityNames.add(UserContact.listCitys.get(index).getFullname());
                }
            }
        }

        //三级列表加载。
        if (null != UserContact.listAreas) {
            if (null == this.allAreaNames) {
                this.allAreaNames = new ArrayList<>();
            } else {
                this.allAreaNames.clear();
            }

            int max = UserContact.listAreas.size();
            for (int index = 0; index < max; index++) {
                if (!StringUtils.isEmpty(UserContact.listAreas.get(index).getFullname())) {
                    allAreaNames.add(UserContact.listAreas.get(index).getFullname());
                }
            }
        }

        //列表初始化
        this.initPickers();
    }


    /**
     * 参数picker是从picker值改变的NumberPickerView
     *
     * @param picker   值改变的picker
     * @param oldVal   原选中位置的值
     * @param newVal   新选中位置的值
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        if (null == picker)
            return;

        // Province and city changes cascade to the levels below; a district change only records
        // the index, which nothing reads until confirm.
        if (picker.getId() == R.id.np_province) {
            this.selectProvince(newVal);
        } else if (picker.getId() == R.id.np_city) {
            this.selectCity(newVal);
        } else if (picker.getId() == R.id.np_area) {
            this.areaIndex = newVal;
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, nothing happens, and dismiss() is not reached either.
        if (null == this.selectListener)
            return;

        // Any click other than confirm skips building the result and only dismisses the popup.
        if (view.getId() == R.id.btn_confirm) {
            try {
                //结果处理
                this.areaDetails = "";
                //省
                if (null != this.provinceNames && this.provinceNames.size() > this.provinceIndex) {
                    this.areaDetails = this.provinceNames.get(this.provinceIndex);
                }

                //市
                if (null != this.cityNames && this.cityNames.size() > this.cityIndex) {
                    this.areaDetails += this.cityNames.get(this.cityIndex);
                }

                //区
                if (null != this.areaNames && this.areaNames.size() > this.areaIndex) {
                    this.areaDetails += this.areaNames.get(this.areaIndex);
                }
            } catch (Exception ignored) {
            }

            // The listener gets the same string that is now stored in areaDetails.
            this.selectListener.onCitySelected(this.areaDetails);
        }

        this.dismiss();
    }

    public CitySelectListener selectListener;

    public void setOnCitySelectListener(CitySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * address is the province, city and district names joined with no separator.
     */
    public interface CitySelectListener {
        void onCitySelected(String address);
    }

    //设置地点信息
    public void setAreaDetails(String value) {
        this.areaDetails = value;
    }
}
