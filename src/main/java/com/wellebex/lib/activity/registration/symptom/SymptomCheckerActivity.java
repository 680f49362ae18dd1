/*
 * Lets the user pick a body part, either by tapping regions on a front or back body image or from
 * a plain list, and then leads to the symptom list for that part. renderContentView binds the
 * views, reads the saved age and sex from the "symptom_setting" preferences, and then loads the
 * images, the list and the regions. mSex and mFace together choose which bitmap pair and which
 * lazily parsed region list are shown. The flip button runs a two-half 3D turn: applyRotation
 * turns the container to 90 degrees, DisplayNextView posts SwapViews when that half ends, and
 * SwapViews swaps the visible side and finishes the turn. Image taps arrive through
 * onBodyPartClicked and list taps go through getSymptomList; both open SymptomListActivity with a
 * JSON string.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.BodyPartData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.listener.OnSymptomSettingListener;
import com.wellebex.medclientuikit.ui.widget.BodyPartView;
import com.wellebex.medclientuikit.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * @description 智能导诊 - 症状自查
 */
public class SymptomCheckerActivity extends BaseActivity implements BodyPartView.IBodyPartClickListener {
    /** 标题 - 人体图 */
    private TextView txtBody;
    /** 标题 - 人体图对应的小竖线 */
    private ImageView imgBody;
    /** 标题 - 列表图 */
    private TextView txtList;
    /** 标题 - 列表图对应的小竖线 */
    private ImageView imgList;
    /** 身体布局 */
    private RelativeLayout lytBody;
    /** 翻转布局 */
    private ViewGroup lytFlip;
    /** 身体正面图 */
    private BodyPartView imgFore;
    /** 身体反面图 */
    private BodyPartView imgRear;
    /** 翻转按钮 */
    private Button btnFlip;
    /** 身体部位列表 */
    private ListView listView;
    /**身体部位列表数据*/
    private ArrayList<BodyPartData> bodyPartList = new ArrayList<BodyPartData>();
    /**男性正面区域数据*/
    private ArrayList<BodyPartData> maleForeRegion = null;
    /**男性反面区域数据*/
    private ArrayList<BodyPartData> maleRearRegion = null;
    /**女性正面区域数据*/
    private ArrayList<BodyPartData> femaleForeRegion = null;
    /**女性反面区域数据*/
    private ArrayList<BodyPartData> femaleRearRegion = null;
    /**
     * Decoded body images, one per sex and side, kept so that loadBodyImage decodes each only when
     * it is null or has been recycled.
     */
    private Bitmap bmpMaleFore;
    private Bitmap bmpMaleRear;
    private Bitmap bmpFemaleFore;
    private Bitmap bmpFemaleRear;
    /**
     * 当前正反面显示, 0 - 正面, 1 - 反面
     */
    private int mFace = 0;
    /**
     * 当前选择的年龄
     */
    private int mAge;
    /**
     * 当前选择的性别, 1 - 男性， 0 - 女性
     */
    private int mSex;

    /**
     * The preferences must be read before loadBodyImage and showPartRegion, because both branch on
     * mSex. With nothing saved, the defaults are age 18 and sex 1, which is male, so the first
     * screen shows the male front.
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // add content view
        addMainView(R.layout.activity_symptom_checker);

        txtBody = (TextView) findViewById(R.id.symptom_checker_title_body_text);
        imgBody = (ImageView) findViewById(R.id.symptom_checker_title_body_image);
        txtList = (TextView) findViewById(R.id.symptom_checker_title_list_text);
        imgList = (ImageView) findViewById(R.id.symptom_checker_title_list_image);
        lytBody = (RelativeLayout) findViewById(R.id.symptom_checker_body_layout);
        lytFlip = (ViewGroup) findViewById(R.id.symptom_checker_flip_layout);
        imgFore = (BodyPartView) findViewById(R.id.symptom_checker_body_fore_image);
        imgFore.setListener(this);
        imgRear = (BodyPartView) findViewById(R.id.symptom_checker_body_rear_image);
        imgRear.setListener(this);
        btnFlip = (Button) findViewById(R.id.symptom_checker_body_flip_button);
        listView = (ListView) findViewById(R.id.symptom_checker_body_list);
        SharedPreferences sp = getSharedPreferences("symptom_setting", Context.MODE_PRIVATE);
        mAge = sp.getInt("age", 18);
        mSex = sp.getInt("sex", 1);
        loadBodyImage();
        loadBodyPartList();
        showPartRegion();

        // Keeps the children's drawing cache after animations, so the repeated flip rotations can
        // reuse it instead of redrawing each time.
        lytFlip.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

        // 人体和列表图切换
        txtBody.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The body view is shown and the list is hidden, and the title colours and markers
                // are swapped. INVISIBLE rather than GONE keeps the hidden marker's space, so the
                // title row does not shift.
                lytBody.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                txtBody.setTextColor(getResources().getColor(R.color.dark_text));
                imgBody.setVisibility(View.VISIBLE);
                txtList.setTextColor(getResources().getColor(R.color.gray_text));
                imgList.setVisibility(View.INVISIBLE);
            }
        });

        // 人体和列表图切换
        txtList.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // This is the mirror of the body-title handler: the list is shown, the body layout
                // is removed from layout, and the highlight moves to the list title.
                lytBody.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                txtBody.setTextColor(getResources().getColor(R.color.gray_text));
                imgBody.setVisibility(View.INVISIBLE);
                txtList.setTextColor(getResources().getColor(R.color.dark_text));
                imgList.setVisibility(View.VISIBLE);
            }
        });

        // 翻转
        btnFlip.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // mFace is toggled before the animation's first half ends, and SwapViews reads the
                // new value to pick the side to reveal. From the front, the turn goes 0→90, then
                // the rear is shown turning 90→180; from the rear, it goes 180→90, then the front
                // is shown turning 90→0. After the toggle, showPartRegion gives the side that is
                // about to appear its region list.
                if (mFace == 0) {
                    applyRotation(0, 90);
                    mFace = 1;
                } else {
                    applyRotation(180, 90);
                    mFace = 0;
                }
                // 显示身体部位区域
                showPartRegion();
            }
        });
    }

    /**
     * Opens the settings dialog with the current age and sex. On OK, both values are saved under
     * the same keys that renderContentView reads, and the images and regions for the new sex are
     * reapplied. Region lists that were already parsed stay cached, so switching back to the other
     * sex does not parse its XML again.
     */
    @Override
    protected void clickRightButton(View v) {
        // 设置
        new SymptomSettingDialog(mThis, mAge, mSex, new OnSymptomSettingListener() {
            @Override
            public void clickOkButton(int age, int sex) {
                mAge = age;
                mSex = sex;
                SharedPreferences sp = mThis.getSharedPreferences("symptom_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("age", mAge);
                editor.putInt("sex", mSex);
                // commit writes synchronously and returns a success flag, which is not checked
                // here.
                editor.commit();
                // 重新加载人体图像
                loadBodyImage();
                // 显示身体部位区域
                showPartRegion();
            }
        }).show();
    }

    /**
     * 显示身体部位区域
     */
    private void showPartRegion() {
        // Chooses one of four region lists: mSex 0 means female and any other value means male,
        // and mFace picks the side. Only the view for the current side receives data; the other
        // view keeps its earlier list until a flip calls this method again. Each list is assigned
        // before it is parsed, so if parsing throws, whatever entries were read stay cached and
        // are never reparsed.
        if (0 == mSex) {
            // 女性
            if (mFace == 0) {
                // 正面
                if (femaleForeRegion == null) {
                    femaleForeRegion = new ArrayList<BodyPartData>();
                    loadBodyPartRegion(R.xml.female_region_fore, femaleForeRegion);
                }
                imgFore.setDataList(femaleForeRegion);
            } else {
                // 反面
                if (femaleRearRegion == null) {
                    femaleRearRegion = new ArrayList<BodyPartData>();
                    loadBodyPartRegion(R.xml.female_region_rear, femaleRearRegion);
                }
                imgRear.setDataList(femaleRearRegion);
            }
        } else {
            // 男性
            if (mFace == 0) {
                // 正面
                if (maleForeRegion == null) {
                    maleForeRegion = new ArrayList<BodyPartData>();
                    loadBodyPartRegion(R.xml.male_region_fore, maleForeRegion);
                }
                imgFore.setDataList(maleForeRegion);
            } else {
                // 反面
                if (maleRearRegion == null) {
                    maleRearRegion = new ArrayList<BodyPartData>();
                    loadBodyPartRegion(R.xml.male_region_rear, maleRearRegion);
                }
                imgRear.setDataList(maleRearRegion);
            }
        }
    }

    /**
     * 加载人体部位列表图数据
     */
    private void loadBodyPartList() {
        // Runs only while the list is empty. It parses each <part> tag in body_part_list into a
        // BodyPartData holding just id and name; other tags are skipped. The adapter and the click
        // listener are attached only inside this guard, so a later call with a filled list does
        // nothing.
        if (bodyPartList.size() <= 0) {
            try {
                XmlResourceParser xmlParser = getResources().getXml(R.xml.body_part_list);

                // This is the standard pull-parser loop: getEventType gives the current event,
                // next() advances, and the loop stops at END_DOCUMENT.
                for (int eventType = xmlParser.getEventType(); 
                        eventType != XmlPullParser.END_DOCUMENT; 
                        eventType = xmlParser.next()) {

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // Nothing to do
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlParser.getName().equals("part")) {
                                BodyPartData bpData = new BodyPartData();
                                bpData.ID = xmlParser.getAttributeValue(null, "id");
                                bpData.name = xmlParser.getAttributeValue(null, "name");
                                bodyPartList.add(bpData);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Nothing to do
                            break;
                    }
                }
            } catch (Exception e) {
                // A parse error stops the loop but keeps the parts already added. Execution
                // continues, so the adapter is still set with a partial or empty list.
                e.printStackTrace();
            }

            listView.setAdapter(new BodyPartAdapter(mThis, bodyPartList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are dropped when ToolUtils.isFastDoubleClick() reports a fast repeat,
                    // so a double tap does not send two requests.
                    if (!ToolUtils.isFastDoubleClick()) {
                        BodyPartAdapter adapter = (BodyPartAdapter) parent.getAdapter();
                        BodyPartData bpData = (BodyPartData) adapter.getItem(position);
                        getSymptomList(bpData);
                    }
                }
            });
        }
    }

    /**
     * 加载身体部位区域数据
     */
    private void loadBodyPartRegion(int resId, ArrayList<BodyPartData> dataList) {
        // Uses the same parse loop as loadBodyPartList, but each <part> also has a "coords"
        // attribute, which BodyPartData.fromString turns into the region object before id and name
        // are set on it. Results are appended to the caller's list, which is not cleared first.
        try {
            XmlResourceParser xmlParser = getResources().getXml(resId);

            for (int eventType = xmlParser.getEventType(); 
                    eventType != XmlPullParser.END_DOCUMENT; 
                    eventType = xmlParser.next()) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Nothing to do
                        break;
                    case XmlPullParser.START_TAG:
                        if (xmlParser.getName().equals("part")) {
                            BodyPartData bdData = BodyPartData.fromString(xmlParser.getAttributeValue(null, "coords"));
                            bdData.ID = xmlParser.getAttributeValue(null, "id");
                            bdData.name = xmlParser.getAttributeValue(null, "name");
                            dataList.add(bdData);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Nothing to do
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载身体图片
     * */
    private void loadBodyImage() {
        // mSex 1 selects the male pair and any other value selects the female pair. Both views are
        // updated on every call, even though only one side is visible, so a later flip already
        // shows the right image.
        if (1 == mSex) {
            if (bmpMaleFore == null || bmpMaleFore.isRecycled()) {
                bmpMaleFore = ToolUtils.getBitmap(this, R.drawable.male_fore);
            }
            if (bmpMaleRear == null || bmpMaleRear.isRecycled()) {
                bmpMaleRear = ToolUtils.getBitmap(this, R.drawable.male_rear);
            }

            imgFore.setImageBitmapResetBase(bmpMaleFore, true);
            imgRear.setImageBitmapResetBase(bmpMaleRear, true);
        } else {
            if (bmpFemaleFore == null || bmpFemaleFore.isRecycled()) {
                bmpFemaleFore = ToolUtils.getBitmap(this, R.drawable.female_fore);
            }
            if (bmpFemaleRear == null || bmpFemaleRear.isRecycled()) {
                bmpFemaleRear = ToolUtils.getBitmap(this, R.drawable.female_rear);
            }

            imgFore.setImageBitmapResetBase(bmpFemaleFore, true);
            imgRear.setImageBitmapResetBase(bmpFemaleRear, true);
        }
    }

    /**
     * 获取患者症状列表
     */
    private void getSymptomList(final BodyPartData bpData) {
        // Builds a request whose entity is the chosen part's JSON and sends it through CloudUtils.
        // On success, it opens SymptomListActivity titled with the part's name and passes the
        // whole response as a string. Failures are ignored, and JSON errors while building the
        // request are only printed.
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SYMPTOM_LIST);
            jsonReq.put("request_entity", bpData.toJson());
            
            CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The AppConfig flag decides whether the next page gets a right button
                    // labelled "重新选择" or none at all. The back button is set the same way in both
                    // branches.
                    Boolean enable = AppConfig.isDeleteRegistrationRecordQuestion(SymptomCheckerActivity.this);
                    if(enable){
                        openActivity(makeStyle(SymptomListActivity.class, mModuleType, bpData.name, 
                                "back", "返回", null, "重新选择"), 
                                json.toString());
                    }else{
                        // 打开对应的症状列表页面
                        openActivity(makeStyle(SymptomListActivity.class, mModuleType, bpData.name, 
                                "back", "返回", null, null), 
                                json.toString());
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // Nothing to do
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup a new 3D rotation on the container view.
     * 
     * @param start
     *            the start angle at which the rotation must begin
     * @param end
     *            the end angle of the rotation
     */
    private void applyRotation(float start, float end) {
        // Find the center of the container
        final float centerX = lytFlip.getWidth() / 2.0f;
        final float centerY = lytFlip.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 0, false);
        // The first half lasts 500 ms and accelerates. fillAfter holds the container at the end
        // angle (90°, edge-on), so the side swap in SwapViews is not seen. The listener chains
        // into that swap.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());

        // The centre is taken from the container's size at call time. For example, a 400×600
        // layout rotates about (200, 300).
        lytFlip.startAnimation(rotation);
    }

    /**
     * This class listens for the end of the first half of the animation.
     * It then posts a new action that effectively swaps the views when the container
     * is rotated 90 degrees and thus invisible.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Nothing to do
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The swap is posted to the container's queue rather than run inside the end callback,
            // so the view changes and the second animation start on a later pass of the UI loop.
            lytFlip.post(new SwapViews());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Nothing to do
        }
    }

    /**
     * This class is responsible for swapping the views and start the second
     * half of the animation.
     */
    private final class SwapViews implements Runnable {
        public SwapViews() {
        }

        @Override
        public void run() {
            // The centre is recomputed here, so the second half pivots on the container's current
            // size.
            final float centerX = lytFlip.getWidth() / 2.0f;
            final float centerY = lytFlip.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // mFace has already been toggled by the flip button, so 0 here means the front is
            // being revealed.
            if (mFace == 0) {
                // 切换到正面
                imgRear.setVisibility(View.GONE);
                imgFore.setVisibility(View.VISIBLE);
                imgFore.requestFocus();
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0, false);
            } else {
                // 切换到反面
                imgFore.setVisibility(View.GONE);
                imgRear.setVisibility(View.VISIBLE);
                imgRear.requestFocus();
                rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 0, false);
            }

            // The second half mirrors the first: 500 ms, held at its end angle, but decelerating.
            // No listener is attached, so the flip ends after this half.
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            lytFlip.startAnimation(rotation);
        }
    }

    /**
     * 图像点击回调事件
     * 
     * @param bodypart 身体部位名称
     * */
    @Override
    public void onBodyPartClicked(String bodypart, JSONObject json) {
        // BodyPartView supplies the part name and a JSON object, and this opens the symptom list
        // with that JSON directly, without the request that getSymptomList makes. The same
        // AppConfig flag decides the right button's label.
        Boolean enable = AppConfig.isDeleteRegistrationRecordQuestion(this);
        if(enable){
            // 打开对应的症状列表页面
            openActivity(makeStyle(SymptomListActivity.class, getModuleType(), bodypart, 
                    "back", "返回", null, "重新选择"),
                    json.toString());
        }else{
            // 打开对应的症状列表页面
            openActivity(makeStyle(SymptomListActivity.class, getModuleType(), bodypart, 
                    "back", "返回", null, null),
                    json.toString());
        }        
    }

    /**
     * 自定义Adapter - 身体部位列表
     */
    private class BodyPartAdapter extends CustomListAdapter<BodyPartData> {
        /**
         * 构造函数
         */
        public BodyPartAdapter(Context context, List<BodyPartData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 对View进行复用
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; the name view is then
                // looked up on each call.
                convertView = mInflater.inflate(R.layout.item_symptom_bodyparts, null);
            }
            TextView txtName = (TextView) convertView.findViewById(R.id.item_symptom_bodyparts_name_text);

            BodyPartData bpData = (BodyPartData) getItem(position);
            // A null item leaves the recycled row's earlier text in place.
            if (bpData != null) {
                txtName.setText(bpData.name);
            }
            return convertView;
        }
    }
}
