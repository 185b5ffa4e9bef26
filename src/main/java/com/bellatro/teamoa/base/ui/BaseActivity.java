/*
 * Base activity for the app's screens. onCreate inflates the subclass layout, keeps the decor view
 * for header lookups and registers the activity with the application. The setHeader methods find
 * the shared header views, fill them and send their clicks to onHeaderLeftClick,
 * onHeaderRightClick, onBackPressed or a cancel that finishes downward. Navigation helpers carry a
 * two-entry animation array in the intent extra bellatro.intent.extra.ANIM_RESOURCE, and
 * animRender applies it after each start or finish. The class also reports resume and pause to
 * analytics, sorts contacts or cards by pinyin and manages the soft keyboard.
 */
package com.bellatro.teamoa.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.contacts.scenes.Contacts;
import com.bellatro.teamoa.hx.TcrmHXSDKHelper;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.utils.ActivityHelper;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {
    private ActivityHelper mHelper;
    private NoteApplication mApplication;
    private InputMethodManager mInputMethodManager;// 键盘

    /**
     * Each pair is {enter, exit}, which animRender reads as arrayOfAnim[0] and arrayOfAnim[1].
     */
    protected int[] slide_stop_anim = { R.anim.in_from_left, R.anim.out_to_right };
    protected int[] slide_start_anim = { R.anim.in_from_right, R.anim.out_to_left };

    protected int[] slide_top_anim = { R.anim.in_from_bottom, R.anim.out_from_top };
    protected int[] slide_bottom_anim = { R.anim.in_from_top, R.anim.out_from_bottom };

    /**
     * onCreate passes this to setContentView; the layout must contain the header view ids if the
     * setHeader methods are used, or findViewById returns null and they fail.
     */
    protected abstract int getLayoutResource();

    /**
     * Set in onCreate; the header setters search it, so they work only after onCreate has run.
     */
    private View parentView = null;
    private TextView titleView = null;
    private TextView leftButtonView = null;
    private TextView rightButtonView = null;

    // header btns
    private ImageView headTitleRight;
    private ImageView headTitleLeft;
    private LinearLayout headLl;
    private ImageView headTitleSearch;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        parentView = getWindow().getDecorView();
        getNoteApplication().addActivity(this);
    }

    public void setHeaderTitle(int titleRes) {
        // The view is looked up again on each call and kept for getTitleView.
        titleView = (TextView) parentView.findViewById(R.id.header_title_view);
        titleView.setText(titleRes);
    }

    protected void setHeaderTitle(String titleRes) {
        titleView = (TextView) parentView.findViewById(R.id.header_title_view);
        titleView.setText(titleRes);
    }

    protected void setHeaderTitle(SpannableString titleRes) {
        titleView = (TextView) parentView.findViewById(R.id.header_title_view);
        titleView.setText(titleRes, TextView.BufferType.SPANNABLE);
    }

    public void setHeaderLeftButtonAsBack() {
        setHeaderLeftButton(R.string.back_button, true);
    }

    protected void setHeaderLeftButtonAsCancel() {
        setHeaderLeftButton(R.string.cancel, false);
    }

    /**
     * Branches are tested in order: isback wins for any resource, then cancel, then search, then
     * the back label, and any other label last. For example, (R.string.cancel, false) centers the
     * text, hides the arrow, and on click calls onHeaderLeftClick and finishes top to bottom.
     */
    protected void setHeaderLeftButton(int leftButtonRes, boolean isback) {
        leftButtonView = (TextView) parentView.findViewById(R.id.header_left_view);
        headLl = (LinearLayout) parentView.findViewById(R.id.head_left_ll);

        if (leftButtonRes == R.string.search) {
            leftButtonView.setVisibility(View.GONE);
            headLl.setVisibility(View.GONE);
        } else {
            leftButtonView.setText(leftButtonRes);
        }

        headTitleLeft = (ImageView) parentView.findViewById(R.id.head_title_left);//后退键
        headTitleSearch = (ImageView) parentView.findViewById(R.id.head_title_search);

        leftButtonView.setVisibility(View.VISIBLE);
        headLl.setVisibility(View.VISIBLE);
        if (isback) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dipToPixels(55.0f),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The 10 is raw pixels, not dip.
            leftButtonView.setPadding(0, 0, 10, 0);
            leftButtonView.setGravity(Gravity.CENTER);
            // In back mode a click on the container calls onBackPressed, not onHeaderLeftClick.
            headLl.setOnClickListener(backClick);
            headTitleLeft.setVisibility(View.VISIBLE);
        } else if (leftButtonRes == R.string.cancel) {
            leftButtonView.setGravity(Gravity.CENTER);
            headLl.setOnClickListener(cancelClick);
            headTitleLeft.setVisibility(View.GONE);
        } else if (leftButtonRes == R.string.search) {
            // Search mode listens on the search icon only; the container keeps whatever listener
            // it had before.
            headTitleSearch.setVisibility(View.VISIBLE);
            headTitleSearch.setOnClickListener(heanderClick);
        } else if (leftButtonRes == R.string.back_button && !isback) {
            // A back label without back behavior shows the arrow but sends clicks to
            // onHeaderLeftClick.
            leftButtonView.setPadding(0, 0, 10, 0);
            leftButtonView.setGravity(Gravity.CENTER);
            headTitleLeft.setVisibility(View.VISIBLE);
            headLl.setOnClickListener(heanderClick);
        } else {
            headLl.setOnClickListener(heanderClick);
        }
    }

    /**
     * 设置头部右侧按钮
     * 
     * @param rightButtonRes
     */
    public void setHeaderRightButton(int rightButtonRes) {
        rightButtonView = (TextView) parentView.findViewById(R.id.header_right_view);
        rightButtonView.setText(rightButtonRes);
        rightButtonView.setVisibility(View.VISIBLE);
        // The right button's clicks reach onHeaderRightClick through heanderClick.
        rightButtonView.setOnClickListener(heanderClick);

    }

    /**
     * 设置头部右侧按钮
     * 
     * @param rightButtonRes
     */
    protected void setHeaderRightButton(String rightButtonRes) {
        rightButtonView = (TextView) parentView.findViewById(R.id.header_right_view);
        rightButtonView.setText(rightButtonRes);
        rightButtonView.setVisibility(View.VISIBLE);
        rightButtonView.setOnClickListener(heanderClick);

    }

    /**
     * 设置头部右侧按钮
     */
    protected void setHeaderRightButtonImg() {
        headTitleRight = (ImageView) parentView.findViewById(R.id.header_right_img);
        headTitleRight.setVisibility(View.VISIBLE);
        // The image variant of the right button is dispatched through the same listener as the
        // text variant.
        headTitleRight.setOnClickListener(heanderClick);
    }

    /**
     * Dispatches by view id: the search icon and both left ids go to onHeaderLeftClick, the right
     * image and right text go to onHeaderRightClick, and other ids are ignored.
     */
    private View.OnClickListener heanderClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.head_title_search:
                onHeaderLeftClick();
                break;
            case R.id.header_right_img:
            case R.id.header_right_view:
                onHeaderRightClick();
                break;
            case R.id.header_left_view:
            case R.id.head_left_ll:
                onHeaderLeftClick();
                break;
            default:
                break;
            }

        }
    };

    private View.OnClickListener backClick = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The subclass's onHeaderLeftClick runs before the activity finishes with the
            // top-to-bottom animation.
            onHeaderLeftClick();
            finishFromTopToBottom();
        }
    };

    public NoteApplication getNoteApplication() {
        if (mApplication == null) {
            mApplication = (NoteApplication) getApplication();
        }
        return mApplication;
    }

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, because the analytics library expects both
        // calls.
        MobclickAgent.onResume(this);

        // Each return to the foreground resets the HX SDK helper's notifier.
        TcrmHXSDKHelper.getInstance().getNotifier().reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Overridden so that every start, plain calls included, applies an animation pair carried in
     * the intent; without the extra the default transition stays.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        animRender(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        animRender(intent);
    }

    public void finishWithAnim() {
        finish();
        // Uses the animation pair in the intent that opened this activity, if it has one.
        animRender(getIntent());
    }

    public void startActivityWithSlide(Intent intent) {
        // The overridden startActivity reads this extra back in animRender, so the new screen
        // slides in from the right.
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        startActivity(intent);
    }

    public void startSlideActivityResult(Intent intent, int requestCode) {
        // Calls super directly, which skips animRender, and sets the transition explicitly.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startSlideUpActivity(Intent intent) {
        // Goes through the overridden startActivity, so any ANIM_RESOURCE extra is applied first
        // and the slide-up pair is set after it.
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
    }

    public void startSlideUpActivityResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
    }

    public void finishWithSlide() {
        Intent intent = getIntent();
        // The slide-back pair is written onto this activity's own intent so animRender finds it
        // after the finish.
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_stop_anim);
        super.finish();
        animRender(intent);
    }

    public void finishFromTopToBottom() {
        Intent intent = getIntent();
        // Uses the pair that enters from the top and exits toward the bottom.
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_bottom_anim);
        super.finish();
        animRender(intent);
    }

    /**
     * The extra must hold at least two entries, enter then exit; a null intent or a missing extra
     * leaves the default transition.
     */
    public void animRender(Intent intent) {
        if (intent != null) {
            // 取出动画
            int[] arrayOfAnim = intent.getIntArrayExtra("bellatro.intent.extra.ANIM_RESOURCE");
            if (arrayOfAnim != null) {
                overridePendingTransition(arrayOfAnim[0], arrayOfAnim[1]);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getLeftButtonView() {
        return leftButtonView;
    }

    public TextView getRightButtonView() {
        return rightButtonView;
    }

    protected void onHeaderLeftClick() {

    }

    protected void onHeaderRightClick() {

    }

    /**
     * For example, 55 dip on a screen of density 2.0 gives 110 px; the cast drops any fraction.
     */
    protected int dipToPixels(float dip) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources()
                .getDisplayMetrics());
        return (int) px;
    }

    /**
     * Orders Contacts or BizCard items by the upper-cased pinyin of the first two characters of
     * the full name, with null names treated as empty. The second item must be the same type as
     * the first, or the cast throws; items of any other type compare equal.
     */
    private class NameComparator<T> implements Comparator<T> {

        public int compare(T t1, T t2) {
            String name1 = null;
            String name2 = null;
            if (t1 instanceof Contacts) {
                Contacts c1 = (Contacts) t1;
                Contacts c2 = (Contacts) t2;
                name1 = c1.getFullName();
                name2 = c2.getFullName();
            } else if (t1 instanceof BizCard) {
                BizCard bc1 = (BizCard) t1;
                BizCard bc2 = (BizCard) t2;
                name1 = bc1.getFullName();
                name2 = bc2.getFullName();
            } else {
                return 0;
            }

            if (name1 == null) {
                name1 = "";
            }
            if (name2 == null) {
                name2 = "";
            }

            int name1Length = name1.length();
            int name2Length = name2.length();
            // Names of two or more characters are cut to their first two; names of 0 or 1
            // character stay whole.
            if (name1Length > 1) {
                name1Length = 2;
            }
            name1 = name1.substring(0, name1Length);
            if (name2Length > 1) {
                name2Length = 2;
            }
            name2 = name2.substring(0, name2Length);

            // Locale.US keeps upper-casing independent of the device language.
            String pinyin1 = PinyinUtil.getPinyin(name1).toUpperCase(Locale.US);
            String pinyin2 = PinyinUtil.getPinyin(name2).toUpperCase(Locale.US);
            // Names that share their first two characters compare equal, and the stable
            // Collections.sort keeps them in their original order.
            return pinyin1.compareTo(pinyin2);
        }
    }

    protected <T> void sort(List<T> ts) {
        // Sorts the caller's list in place.
        Collections.sort(ts, new NameComparator<T>());
    }

    /**
     * 隐藏软键盘
     */
    public final void hideSoftInput(View inputView) {
        // Does nothing when the input method is not active; with a null view, the window token of
        // the decor view is used.
        if (getInputMethodManager().isActive()) {
            if (inputView != null) {
                getInputMethodManager().hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            } else {
                getInputMethodManager().hideSoftInputFromWindow(
                        getWindow().peekDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * 展示软件盘
     */
    public final void showSoftInput(View inputView) {
        // Focus is requested first so the keyboard attaches to this view; SHOW_FORCED keeps it up
        // until it is hidden explicitly.
        inputView.requestFocus();
        getInputMethodManager().showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * 切换软键盘显示状态
     */
    public final void showSoftInputs(View inputView) {
        InputMethodManager inputMethodManager = (InputMethodManager) inputView
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than shows, so a keyboard that is already visible is hidden.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        
    }
    /**
     * 获取键盘
     */
    public final InputMethodManager getInputMethodManager() {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return mInputMethodManager;
    }

    protected String getProductNameArray(List<Product> products) {

        String productNameArray = "";
        if (products != null) {
            Iterator<Product> iterator = products.iterator();
            while (iterator.hasNext()) {
                Product product = iterator.next();
                // For example, products named A and B build "A,B," and the last comma is cut
                // below, giving "A,B"; a null or empty list gives "".
                productNameArray += (product.getName() + ",");
            }
            if (!TextUtils.isEmpty(productNameArray)) {
                productNameArray = productNameArray.substring(0, productNameArray.length() - 1);
            }

            return productNameArray;
        }
        return productNameArray;
    }
}
