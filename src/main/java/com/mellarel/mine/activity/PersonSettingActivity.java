/*
 * Shows a user's profile card and, in edit mode, lets the user change it and upload the changes.
 * onCreate reads the mode from the intent, wires each row in initUI, fills the rows from a
 * PersonInfo taken from PersonManager in initData, then gives that object to PersonCompare as the
 * baseline. Pickers, text boxes and the photo grid write into the shared personInfo. Saving or
 * going back copies the text boxes in, asks PersonCompare for changes and, if there are any, sends
 * them with NetManager.doSetPersonInfo. Photos pass from gallery or camera through a crop step
 * into onPhotoCropped.
 */
package com.mellarel.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.chat.chatuidemo.activity.ShowBigImage;
import com.mellarel.data.Area;
import com.mellarel.data.City;
import com.mellarel.data.Province;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.dialog.PhotoDialog;
import com.mellarel.dialog.YotaDialog;
import com.mellarel.mine.PersonManager;
import com.mellarel.mine.data.PersonCompare;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.photo.CropHandler;
import com.mellarel.photo.CropHelper;
import com.mellarel.photo.CropParams;
import com.mellarel.pickerview.OptionsPopupWindow;
import com.mellarel.pickerview.TimePopupWindow;
import com.mellarel.pickerview.lib.WheelView;
import com.mellarel.util.CameraUtil;
import com.mellarel.util.Utils;
import com.mellarel.view.CustomGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Description:名片设置,查看名片信息
 */
public class PersonSettingActivity extends FragmentActivity implements View.OnClickListener, CropHandler {

    private TextView mTxtTitle;

    private TextView mTxtPersonTitle;//个性签名修改
    private EditText mEditNick;//昵称
    private TextView mTxtHeight;//身高和体重
    private TextView mTxtBirthday;//生日
    private TextView mTxtSex;//性别
    private TextView mTxtAddress;//居住地址
    private EditText mEditSchool;//学校
    private EditText mEditCompany;//公司
    private EditText mEditSign;
    private TextView mTxtInfoCount;//修改资料/信息总数
    private TextView mTxtSigCount;//个性签名数量

    private CustomGridView mGridView;
    private PhotosAdapter mPhotosAdapter;
    private CropParams mCropParams = null;
    /**
     * Grid position the user last tapped; onPhotoCropped and the delete action both use it to pick
     * the list entry and the personInfo image field to change, so it must stay set while the crop
     * activities run.
     */
    private int selectIndex = 0;

    /**
     * Holds the baseline set in init; isChange is asked against it before any upload, so saving
     * with no edits just closes the screen.
     */
    private PersonCompare mPersonCompare = null;
    private BitmapUtils bitmapUtils = null;

    /**
     * The profile being shown and edited; pickers, the photo grid and both save paths write into
     * this one object, and initData replaces it from PersonManager each time it runs.
     */
    PersionInfoParser.PersonInfo personInfo = null;

    /**
     * Values for the KEY_TYPE intent extra; TYPE_EDIT allows changes, any other value makes the
     * screen read-only, and a missing extra falls back to TYPE_EDIT.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_BROWSER = 1;

    public static final String KEY_DATE = "KEY_DATE";
    public static final String KEY_TYPE = "KEY_TYPE";

    private int type = TYPE_EDIT;//默认为修改资料

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        bitmapUtils = new BitmapUtils(this);
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_EDIT);
        // Order matters: initUI must find the views before initData fills them, and initData must
        // load personInfo before init passes it to PersonCompare.
        initUI();
        initData();
        init();
    }

    private void init() {

        // Sets personInfo as the baseline for later isChange checks; this runs once per onCreate,
        // while initData runs again on each onResume.
        mPersonCompare = PersonCompare.getInstance();
        mPersonCompare.setPersonToken(personInfo);
    }

    private void initUI() {

        View view = findViewById(R.id.layout_title_left);
        view.setOnClickListener(this);

        mTxtTitle = (TextView) findViewById(R.id.txt_title_title);
        mTxtTitle.setText("修改资料");

        mTxtInfoCount = (TextView) findViewById(R.id.txt_info_count);

        TextView txtRight = (TextView) findViewById(R.id.txt_title_right);
        txtRight.setText("保存");
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setOnClickListener(this);

        view = findViewById(R.id.layout_set_title);
        view.setOnClickListener(this);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("个人签名");
        mTxtPersonTitle = (TextView) view.findViewById(R.id.txt_set_content);

        view = findViewById(R.id.layout_set_nick);
        txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("昵称");
        mEditNick = (EditText) view.findViewById(R.id.edit_set_content);
        mEditNick.setVisibility(View.VISIBLE);
        view.findViewById(R.id.txt_set_content).setVisibility(View.GONE);
        // The LengthFilter caps the nickname at 10 characters, and the watcher shows a toast once
        // that cap is reached; school and company below get the same pair.
        mEditNick.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        mEditNick.addTextChangedListener(new MyTextWatcher(10));

        view = findViewById(R.id.layout_set_height);
        view.setOnClickListener(this);
        txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("身高体重");
        mTxtHeight = (TextView) view.findViewById(R.id.txt_set_content);

        view = findViewById(R.id.layout_set_sex);
        view.setOnClickListener(this);
        txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("性别");
        mTxtSex = (TextView) view.findViewById(R.id.txt_set_content);

        view = findViewById(R.id.layout_set_birthday);
        view.setOnClickListener(this);
        txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("生日");
        mTxtBirthday = (TextView) view.findViewById(R.id.txt_set_content);

        view = findViewById(R.id.layout_set_address);
        view.setOnClickListener(this);
        txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("居住");
        mTxtAddress = (TextView) view.findViewById(R.id.txt_set_content);

        view = findViewById(R.id.layout_set_school);
        txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("学校");
        mEditSchool = (EditText) view.findViewById(R.id.edit_set_content);
        mEditSchool.setVisibility(View.VISIBLE);
        mEditSchool.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        mEditSchool.addTextChangedListener(new MyTextWatcher(10));
        view.findViewById(R.id.txt_set_content).setVisibility(View.GONE);

        view = findViewById(R.id.layout_set_company);
        txtTitle = (TextView) view.findViewById(R.id.txt_set_title);
        txtTitle.setText("公司");
        mEditCompany = (EditText) view.findViewById(R.id.edit_set_content);
        mEditCompany.setVisibility(View.VISIBLE);
        mEditCompany.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        mEditCompany.addTextChangedListener(new MyTextWatcher(10));
        view.findViewById(R.id.txt_set_content).setVisibility(View.GONE);

        // In browse mode the signature box and the inline text fields are disabled. The other rows
        // stay clickable, but onClick checks type for each of them.
        mEditSign = (EditText) findViewById(R.id.edit_set_sig);
        if (type != TYPE_EDIT) {
            mEditSign.setEnabled(false);
            mEditNick.setEnabled(false);
            mEditSchool.setEnabled(false);
            mEditCompany.setEnabled(false);
        }
        // Keeps the signature counter in step with the text as "length/200". It reads
        // mTxtSigCount, which is assigned only at the end of initUI, but the first text change
        // comes from initData, which runs afterwards.
        mEditSign.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {

                                             }

                                             @Override
                                             public void afterTextChanged(Editable editable) {
                                                 mTxtSigCount.setText(editable.length() + "/" + 200);
                                             }
                                         }
        );

        mGridView = (CustomGridView) findViewById(R.id.grid_photo);
        // The adapter starts with an empty list; initData supplies the real photo list.
        mPhotosAdapter = new PhotosAdapter(new ArrayList<String>());
        mGridView.setAdapter(mPhotosAdapter);
        // One CropParams is shared by camera capture, gallery pick and the crop result; its uri is
        // where the cropped image is written.
        mCropParams = new CropParams(getApplicationContext());

        mTxtSigCount = (TextView) findViewById(R.id.txt_sig_count);
    }

    /**
     * Loads personInfo for the current mode and writes each field into its row, using the
     * mine_click_set string as placeholder text or hint where a value is empty. It also counts
     * filled fields for the "count/7" label and rebuilds the photo list.
     */
    private void initData() {

        // Edit mode shows the user's own profile, browse mode the other person held by
        // PersonManager; for any other type personInfo keeps its earlier value.
        switch (type) {
            case TYPE_EDIT:
                personInfo = PersonManager.getInstances().getPersonInfo();
                break;

            case TYPE_BROWSER:
                personInfo = PersonManager.getInstances().getOtherPerson();
                break;
        }

        // One is added each for nickname, height or weight, sex, address, school and company; the
        // signature is not counted.
        int count = 0;
        //个人签名
        if (!TextUtils.isEmpty(personInfo.signature)) {
            mTxtPersonTitle.setText(personInfo.signature);
        } else {
            mTxtPersonTitle.setText(getString(R.string.mine_click_set));
        }

        //昵称
        if (!TextUtils.isEmpty(personInfo.nickname)) {
            mEditNick.setText(personInfo.nickname);
            count++;
        } else {
            mEditNick.setHint(getString(R.string.mine_click_set));
        }

        //身高
        String heightWight = "";
        // A height of "0" counts as unset, like an empty one. Height and weight merge into one
        // label: for "170cm" and "60kg" it reads "170cm/60kg"; with only weight "60kg" it reads
        // "60kg"; with neither, the placeholder from the else branch stays.
        if (!TextUtils.isEmpty(personInfo.height) && !"0".equals(personInfo.height)) {
            heightWight = personInfo.height;
            mTxtHeight.setText(personInfo.height);
        } else {
            mTxtHeight.setText(getString(R.string.mine_click_set));
        }

        if (!TextUtils.isEmpty(personInfo.weight) && !"0".equals(personInfo.weight)) {
            if (!TextUtils.isEmpty(heightWight)) {
                heightWight = heightWight + "/" + personInfo.weight;
            } else {
                heightWight = personInfo.weight;
            }
        }

        if (!TextUtils.isEmpty(heightWight)) {
            mTxtHeight.setText(heightWight);
        }

        //生日
        if (!TextUtils.isEmpty(personInfo.birthday)) {
            mTxtBirthday.setText(personInfo.birthday);
        } else {
            mTxtBirthday.setText(getString(R.string.mine_click_set));
        }


        // Only emptiness is tested here, so a height or weight of "0" still adds one to the count
        // even though the row shows it as unset.
        if (!TextUtils.isEmpty(personInfo.height) || !TextUtils.isEmpty(personInfo.weight)) {
            count++;
        }

        //性别
        if (!TextUtils.isEmpty(personInfo.sex) && !"null".equals(personInfo.sex)) {
            String sex = "";
            switch (Integer.parseInt(personInfo.sex)) {
                case 0:
                    sex = "保密";
                    break;

                case 1:
                    sex = "男";
                    break;

                case 2:
                    sex = "女";
                    break;
            }
            mTxtSex.setText(sex);
            count++;
        } else {
            mTxtSex.setText(getString(R.string.mine_click_set));
        }

        //居住
        if (!TextUtils.isEmpty(personInfo.from)) {
            mTxtAddress.setText(personInfo.from);
            count++;
        } else {
            mTxtAddress.setText(getString(R.string.mine_click_set));
        }

        //学校
        if (!TextUtils.isEmpty(personInfo.school)) {
            mEditSchool.setText(personInfo.school);
            count++;
        } else {
            mEditSchool.setHint(getString(R.string.mine_click_set));
        }

        //公司
        if (!TextUtils.isEmpty(personInfo.company)) {
            mEditCompany.setText(personInfo.company);
            count++;
        } else {
            mEditCompany.setHint(getString(R.string.mine_click_set));
        }

        // For example, with only nickname and sex filled the label reads "2/7".
        mTxtInfoCount.setText(count + "/" + 7);

        // When the signature is empty, the edit box and its counter keep whatever they already
        // show.
        if (!TextUtils.isEmpty(personInfo.signature)) {
            mEditSign.setText(personInfo.signature);
            mTxtSigCount.setText(personInfo.signature.length() + "/" + 200);
        }

        //照片数据更新
        ArrayList<String> photos = new ArrayList<>();
        // List order defines the slots: index 0 is the avatar and 1 to 5 are image0 to image4, but
        // empty fields are skipped, so later images move up.
        if (!TextUtils.isEmpty(personInfo.avatar)) {
            photos.add(personInfo.avatar);
        }

        if (!TextUtils.isEmpty(personInfo.image0)) {
            photos.add(personInfo.image0);
        }

        if (!TextUtils.isEmpty(personInfo.image1)) {
            photos.add(personInfo.image1);
        }

        if (!TextUtils.isEmpty(personInfo.image2)) {
            photos.add(personInfo.image2);
        }

        if (!TextUtils.isEmpty(personInfo.image3)) {
            photos.add(personInfo.image3);
        }

        if (!TextUtils.isEmpty(personInfo.image4)) {
            photos.add(personInfo.image4);
        }

        // Six photos at most; when there is room an empty string is appended, which getView draws
        // as the add icon. Example: an avatar plus two images gives three entries plus the empty
        // one, four cells in all; with all six filled there is no add cell.
        if (photos.size() < 6) {
            photos.add("");
        }

        mPhotosAdapter.setData(photos);
        mPhotosAdapter.notifyDataSetChanged();
    }

    /**
     * Runs right after onCreate as well as on each return to the foreground, so the rows are
     * always refilled from what PersonManager holds; the mode is not re-read.
     */
    @Override protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * The text boxes are not bound to personInfo while typing, so their contents are copied in
     * before the comparison. Unchanged data leaves the screen directly; changed data goes through
     * the save prompt in setPersonInfo.
     */
    @Override public void onBackPressed() {

        personInfo.signature = mEditSign.getText().toString();
        personInfo.nickname = mEditNick.getText().toString();
        personInfo.school = mEditSchool.getText().toString();
        personInfo.company = mEditCompany.getText().toString();

        if (mPersonCompare.isChange(personInfo)) {
            setPersonInfo();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the keyboard through the clicked row's window token so it does not cover the bottom
     * picker opened next.
     */
    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks whether to keep the edits. The left button drops them and closes the screen. The right
     * one uploads personInfo behind a loading dialog that holds the request's HttpHandler. On
     * state 0 it saves locally and finishes; otherwise it stays open and shows the server message
     * or failure text as a toast.
     */
    private void setPersonInfo() {

        final YotaDialog dialog = new YotaDialog(this);
        dialog.setTitle("资料保存");
        dialog.setContent("您刚刚修改了资料！是否需要保存？");
        dialog.setOnClickYotaDialogListener(new YotaDialog.OnClickYotaDialogListener() {

            @Override
            public void onClickLeft() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onClickRight() {

                dialog.dismiss();//退出输入弹窗

                final LoadingDialog loadingDialog = new LoadingDialog(PersonSettingActivity.this);
                HttpHandler handler = NetManager.doSetPersonInfo(personInfo, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {

                    @Override
                    public void onFinish(int state, String message, SimpParser info) {

                        loadingDialog.dismiss();
                        // state 0 is the success code; only then is the profile saved locally and
                        // the screen closed.
                        if (state == 0) {
                            personInfo.save();
                            finish();
                        } else {
                            Utils.showToast(message);
                        }
                    }

                    @Override
                    public void onError(String failMsg) {

                        loadingDialog.dismiss();
                        Utils.showToast(failMsg);
                    }
                });

                loadingDialog.setHttpHandler(handler);
                loadingDialog.show();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(final View view) {

        // Each editing branch checks type first, so in browse mode only the back and save buttons
        // act.
        switch (view.getId()) {

            case R.id.layout_set_title:
                if(type == TYPE_EDIT){
                    Utils.openEditActivity(this, EditActivity.TYPE_TITLE);
                }
                break;

            case R.id.layout_set_nick:
                if(type == TYPE_EDIT){
                    Utils.openEditActivity(this, EditActivity.TYPE_NICK);
                }
                break;

            case R.id.layout_set_height:
                if(type == TYPE_EDIT) {
                    hideSoftInput(view);
                    // WheelView.INIT_TYPE is static and shared by every picker, so each branch
                    // sets it before building its popup.
                    WheelView.INIT_TYPE = WheelView.INIT_LONG;
                    final ArrayList<String> heightArray = new ArrayList<>();
                    // Heights 120cm to 220cm give 101 entries and weights 40kg to 220kg give 181;
                    // the weight list is wrapped in an outer list, the shape setPicker takes for
                    // its second wheel.
                    for (int i = 120; i < 221; i++) {
                        heightArray.add(i + "cm");
                    }
                    final ArrayList<ArrayList<String>> ws = new ArrayList<>();
                    final ArrayList<String> weightArray = new ArrayList<>();
                    for (int i = 40; i < 221; i++) {
                        weightArray.add(i + "kg");
                    }
                    ws.add(weightArray);
                    OptionsPopupWindow heightOptions = new OptionsPopupWindow(PersonSettingActivity.this);
                    heightOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // The labels are stored with their units, so height becomes for
                            // example "170cm", the same text the row shows.
                            String height = heightArray.get(options1);
                            String wight = weightArray.get(option2);
                            mTxtHeight.setText(height + "/" + wight);
                            personInfo.height = height;
                            personInfo.weight = wight;
                        }
                    });

                    heightOptions.setPicker(heightArray, ws, false);
                    // Preselects height index 50 and weight index 20, that is 120+50 = 170cm and
                    // 40+20 = 60kg.
                    heightOptions.setSelectOptions(50, 20);
                    heightOptions.showAtLocation(mTxtHeight, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.layout_set_sex:
                if(type == TYPE_EDIT) {
                    hideSoftInput(view);
                    WheelView.INIT_TYPE = WheelView.INIT_LONG;
                    final ArrayList<String> options1Items;
                    OptionsPopupWindow pwOptions = new OptionsPopupWindow(PersonSettingActivity.this);
                    options1Items = new ArrayList<>();
                    options1Items.add("男");
                    options1Items.add("女");
                    pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            mTxtSex.setText(options1Items.get(options1));
                            // Picker index 0 (男) is stored as "1" and index 1 (女) as "2", the
                            // codes initData decodes; 保密 cannot be chosen here.
                            personInfo.sex = (options1 + 1) + "";
                        }
                    });

                    pwOptions.setPicker(options1Items);
                    pwOptions.showAtLocation(mTxtBirthday, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.layout_set_birthday:
                if(type == TYPE_EDIT) {
                    hideSoftInput(view);
                    WheelView.INIT_TYPE = WheelView.INIT_SHORT;
                    // Limits the birthday picker to the years 1910 through 1997, and this picker
                    // uses INIT_SHORT where the others use INIT_LONG.
                    TimePopupWindow.setTime(1910, 1997);
                    TimePopupWindow popupWindow = new TimePopupWindow(PersonSettingActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
                    popupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                        @Override
                        public void onTimeSelect(Date date) {
                            // The same Utils.getTime string goes into personInfo and onto the row.
                            personInfo.birthday = Utils.getTime(date);
                            mTxtBirthday.setText(Utils.getTime(date));
                        }
                    });

                    popupWindow.showAtLocation(mTxtBirthday, Gravity.BOTTOM, 0, 0, new Date());
                }
                break;

            case R.id.layout_set_address:
                if (type != TYPE_EDIT) {
                    break;
                }
                hideSoftInput(view);
                // Shown without a cancel option while the city file is read and parsed off the UI
                // thread.
                final LoadingDialog loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                new Thread() {
                    @Override public void run() {
                        String str = Utils.readFile(Utils.getCityFile(getApplicationContext()));
                        ArrayList<Province> datas = Province.getProvinces(str);//获取城市数据
                        final ArrayList<String> provinces = new ArrayList<>();
                        final ArrayList<ArrayList<String>> cities = new ArrayList<>();
                        // Builds three parallel lists: province names, the city names of each
                        // province, and the area names of each city, so the indexes line up as
                        // provinces[p], cities[p][c] and areas[p][c][a].
                        final ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
                        for (Province temp : datas) {
                            provinces.add(temp.toString());
                            ArrayList<String> cityArray = new ArrayList<>();
                            ArrayList<ArrayList<String>> cityAreaArray = new ArrayList<>();
                            for (City city : temp.cities) {
                                cityArray.add(city.toString());
                                ArrayList<String> areaArray = new ArrayList<>();
                                for (Area area : city.areas) {
                                    areaArray.add(area.toString());
                                }

                                cityAreaArray.add(areaArray);
                            }

                            cities.add(cityArray);
                            areas.add(cityAreaArray);
                        }

                        // Posting through the clicked view brings the result back to the UI
                        // thread, where the dialog can be dismissed and the popup shown.
                        view.post(new Runnable() {
                            @Override public void run() {
                                loadingDialog.dismiss();
                                WheelView.INIT_TYPE = WheelView.INIT_LONG;
                                final OptionsPopupWindow addressOptions = new OptionsPopupWindow(PersonSettingActivity.this);
                                addressOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                                    @Override
                                    public void onOptionsSelect(int options1, int option2, int options3) {
                                        // Example: choosing province 2, city 0 and area 3 reads
                                        // provinces.get(2), cities.get(2).get(0) and
                                        // areas.get(2).get(0).get(3), and the three names are
                                        // joined with no separator.
                                        String province = provinces.get(options1);
                                        String city = cities.get(options1).get(option2);
                                        String area = areas.get(options1).get(option2).get(options3);
                                        mTxtAddress.setText(province + city + area);
                                        personInfo.from = mTxtAddress.getText().toString();
                                    }
                                });

                                addressOptions.setPicker(provinces,
                                        cities, areas, true);

                                addressOptions.showAtLocation(mTxtHeight, Gravity.BOTTOM, 0, 0);
                            }
                        });
                    }
                }.start();

                break;

            case R.id.layout_set_school:
                if(type == TYPE_EDIT){
                    Utils.openEditActivity(this, EditActivity.TYPE_SCHOOL);
                }
                break;

            case R.id.layout_set_company:
                if(type == TYPE_EDIT){
                    Utils.openEditActivity(this, EditActivity.TYPE_COMPANY);
                }
                break;

            case R.id.layout_title_left:
                onBackPressed();
                break;

            // Same check as onBackPressed without the confirm dialog: copy the text boxes in,
            // upload only when PersonCompare sees a change, and finish on state 0 or when nothing
            // changed.
            case R.id.txt_title_right:

                personInfo.signature = mEditSign.getText().toString();
                personInfo.nickname = mEditNick.getText().toString();
                personInfo.school = mEditSchool.getText().toString();
                personInfo.company = mEditCompany.getText().toString();

                if (mPersonCompare.isChange(personInfo)) {

                    final LoadingDialog loading = new LoadingDialog(this);
                    HttpHandler handler = NetManager.doSetPersonInfo(personInfo, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {

                        @Override
                        public void onFinish(int state, String message, SimpParser info) {

                            loading.dismiss();
                            if (state == 0) {
                                personInfo.save();
                                finish();
                            } else {
                                Utils.showToast(message);
                            }
                        }

                        @Override
                        public void onError(String failMsg) {

                            loading.dismiss();
                            Utils.showToast(failMsg);
                        }
                    });

                    loading.setHttpHandler(handler);
                    loading.show();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * <p>要在onActivityResult最前面增加这段代码</p>
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes chain the photo flow: 129 (gallery) and 128 (camera) each start a crop
        // with code 127, and 127 passes the crop uri to onPhotoCropped. A cancelled result at any
        // step goes to onCropCancel, which does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            onCropCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            CropParams cropParams = getCropParams();
            if (cropParams == null) {
                onCropFailed("CropHandler's params MUST NOT be null!");
            } else {
                switch (requestCode) {
                    case 127://裁剪完成，获取图片的路径
                        // Reads getCropParams().uri, which the 128 or 129 step set before starting
                        // the crop.
                        onPhotoCropped(getCropParams().uri);
                        break;

                    case 128://拍照后，裁剪
                        Intent intent = CropHelper.buildCropFromUriIntent(getCropParams());
                        startActivityForResult(intent, 127);
                        break;

                    case 129://打开图库,获取到照片路径
                        // Turns the content uri returned by ACTION_GET_CONTENT into a file path,
                        // which becomes the data the crop reads.
                        String path = CameraUtil.getImagePath(getApplicationContext(), data.getData());

                        // The picked file is only the crop's input. The crop writes to a new
                        // cache file at the shared crop uri, which the 127 branch then reads.
                        getCropParams().uri = CropHelper.buildUri(getApplicationContext());
                        Intent gralleyIntent = CropHelper.buildCropFromUriIntent(getCropParams());
                        gralleyIntent.setDataAndType(Uri.fromFile(new File(path)), getCropParams().type);
                        startActivityForResult(gralleyIntent, 127);

                        break;
                }
            }
        }
    }


    @Override
    public void onPhotoCropped(Uri uri) {

        // Replaces the tapped entry in place. Example: with [avatar, i0, i1, ""] and a tap on
        // index 3, the add cell becomes the new path, image2 is set, and a fresh empty cell is
        // appended, giving five entries.
        final String path = uri.getPath();
        mPhotosAdapter.getData().remove(selectIndex);
        mPhotosAdapter.getData().add(selectIndex, path);

        // The slot index maps to a field: 0 is avatar and 1 to 5 are image0 to image4.
        switch (selectIndex) {

            case 0:
                personInfo.avatar = path;
                break;

            case 1:
                personInfo.image0 = path;
                break;

            case 2:
                personInfo.image1 = path;
                break;

            case 3:
                personInfo.image2 = path;
                break;

            case 4:
                personInfo.image3 = path;
                break;

            case 5:
                personInfo.image4 = path;
                break;
        }

        // Saves locally at once, before any upload.
        personInfo.save();
        // Restores the add cell while there is room, then trims to six; replacing the add cell in
        // the sixth position leaves six photos and no add cell.
        if (mPhotosAdapter.getData().size() < 6) {
            mPhotosAdapter.getData().add("");
        }

        while (mPhotosAdapter.getData().size() > 6) {
            mPhotosAdapter.getData().remove(mPhotosAdapter.getData().size() - 1);
        }

        mPhotosAdapter.notifyDataSetChanged();
    }

    /**
     * 选择照片取消
     */
    @Override
    public void onCropCancel() {

    }

    /**
     * 选择照片失败
     */
    @Override
    public void onCropFailed(String message) {
        // Shows the message as a toast; onActivityResult calls this when getCropParams returns
        // null.
        Utils.showToast(message);
    }

    @Override
    public CropParams getCropParams() {
        // The CropHandler hook that supplies the shared mCropParams to onActivityResult.
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return this;
    }


    /**
     * 文本输入长度提示
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Character count at which the toast appears; the matching LengthFilter blocks input
         * beyond it.
         */
        private int maxLength = 0;

        public MyTextWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The toast appears whenever a change leaves the text at or over the cap; with a cap
            // of 10, typing the tenth character shows it, and deleting back to nine does not.
            if (editable.length() >= maxLength) {
                Utils.showToast("最多输入" + maxLength + "个字符");
            }
        }
    }

    private class PhotosAdapter extends BaseAdapter {

        /**
         * Photo paths or URLs in grid order, with an empty string marking the add cell. setData
         * replaces the list object, and getData returns that same object, which the activity edits
         * directly before calling notifyDataSetChanged.
         */
        private ArrayList<String> sources = new ArrayList<>();

        public PhotosAdapter(ArrayList<String> sources) {
            this.sources = sources;
        }

        public void setData(ArrayList<String> sources) {
            this.sources = sources;
        }

        public ArrayList<String> getData() {
            return sources;
        }

        @Override
        public int getCount() {
            return sources.size();
        }

        @Override
        public Object getItem(int i) {
            return sources.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // Reuses the ViewHolder stored in a recycled cell's tag and inflates a new cell only
            // when none is passed in.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.layout_photo_item, viewGroup, false);
                view.setTag(holder);

                holder.mImg = (ImageView) view.findViewById(R.id.img_photo);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String image = sources.get(i);
            // An empty entry draws the add icon; otherwise BitmapUtils loads the path or URL, and
            // a failed load does nothing.
            if (TextUtils.isEmpty(image)) {
                holder.mImg.setImageResource(R.drawable.zi_tianjia);
            } else {
                bitmapUtils.display(holder.mImg, image, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom from) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {

                    }
                });
            }

            // Each bind sets a new listener that captures this position i and its image string.
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex = i;
                    PhotoDialog photoDialog = new PhotoDialog(PersonSettingActivity.this);
                    // Slot 0 is the avatar, and no delete option is offered for it, nor in browse
                    // mode, where picking or taking a picture changes nothing either.
                    if (selectIndex != 0 && type == TYPE_EDIT) {
                        photoDialog.showDelete();
                    }
                    // The big-picture button is always offered, also in browse mode.
                    photoDialog.showBigPicButton();
                    photoDialog.setOnClickPhotoItemListener(new PhotoDialog.OnClickPhotoItemListener() {

                        @Override
                        public void onClickGralley() {
                            // In browse mode the gallery and camera actions return at once.
                            if (type != TYPE_EDIT) {
                                return;
                            }
                            Intent gralleyIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            gralleyIntent.setType("image/*");
                            startActivityForResult(gralleyIntent, 129);
                        }

                        @Override
                        public void onClickCamera() {
                            if (type != TYPE_EDIT) {
                                return;
                            }
                            // Creates the target file uri before capture; the 128 result then
                            // crops from this same uri.
                            mCropParams.uri = CropHelper.buildUri(getApplicationContext());
                            Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
                            startActivityForResult(intent, 128);
                        }

                        @Override
                        public void onClickDelete() {
                            // Removing the entry moves later photos down one position; the field
                            // for the removed slot is cleared, and slot 0 has no case because
                            // delete is not offered for the avatar.
                            sources.remove(selectIndex);
                            notifyDataSetChanged();
                            switch (selectIndex) {
                                case 1:
                                    personInfo.image0 = "";
                                    break;

                                case 2:
                                    personInfo.image1 = "";
                                    break;

                                case 3:
                                    personInfo.image2 = "";
                                    break;

                                case 4:
                                    personInfo.image3 = "";
                                    break;

                                case 5:
                                    personInfo.image4 = "";
                                    break;
                            }
                        }

                        @Override
                        public void onClickBigPic() {
                            Intent intent = new Intent(PersonSettingActivity.this, ShowBigImage.class);
                            // A local file path, such as one left by onPhotoCropped, is passed as
                            // a file uri; anything else, such as a server address, is passed as
                            // the remotepath string.
                            File file = new File(image);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                intent.putExtra("uri", uri);
                            } else {
                                intent.putExtra("remotepath", image);
                            }

                            startActivity(intent);
                        }
                    });

                    photoDialog.show();
                }
            });

            return view;
        }
    }

    /**
     * Caches the cell's ImageView so recycled cells skip findViewById.
     */
    private class ViewHolder {
        public ImageView mImg;
    }
}
