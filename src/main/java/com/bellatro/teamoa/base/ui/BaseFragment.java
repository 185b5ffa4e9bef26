/*
 * Base fragment that, when attached, records the host activity, its account and a Handler. It
 * offers the same animated navigation as the activity base: starts and finishes read the {enter,
 * exit} pair from the ANIM_RESOURCE intent extra and apply it on the host activity. Every helper
 * that uses mActivity works only after onAttach has run.
 */
package com.bellatro.teamoa.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.utils.ActivityHelper;

public class BaseFragment extends Fragment
{

    protected Activity mActivity;

    protected Account mAccount;

    protected Handler mHandler;

    private ActivityHelper mHelper;

    protected int[] slide_stop_anim = { R.anim.in_from_left, R.anim.out_to_right };
    protected int[] slide_start_anim = { R.anim.in_from_right, R.anim.out_to_left };

    protected int[] slide_top_anim = { R.anim.in_from_bottom, R.anim.out_from_top };
    protected int[] slide_bottom_anim = { R.anim.in_from_top, R.anim.out_from_bottom };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mActivity = activity;
        mAccount = Account.getAccount(mActivity);
        // new Handler() binds to the calling thread's looper, which is the main thread for
        // lifecycle callbacks, so posts to mHandler run on the UI thread.
        mHandler = new Handler();

    }

    public ActivityHelper getHelper()
    {
        if (mHelper == null)
        {
            mHelper = new ActivityHelper(mActivity);
        }
        return mHelper;
    }

    public void startSlideActivity(Intent intent)
    {
        // Calls super to bypass animRender and sets the right-to-left slide directly;
        // getActivity() is null once the fragment is detached.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startSlideActivityResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startLeftSlideActivity(Intent intent)
    {
        super.startActivity(intent);
        // Reverse direction: the new screen enters from the left.
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Applies any animation pair that the caller put in the intent.
        super.startActivity(intent);
        animRender(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        animRender(intent);
    }

    public void finishWithAnim()
    {
        // Finishes the host activity, not just this fragment, with the pair from the intent that
        // started it.
        mActivity.finish();
        animRender(mActivity.getIntent());
    }

    public void startActivityWithSlide(Intent intent)
    {
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        startActivity(intent);
    }

    public void startActivityWithSlideForResult(Intent intent, int requestCode)
    {
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        // The overridden startActivityForResult reads the extra back, so the slide applies to
        // result requests too.
        startActivityForResult(intent, requestCode);
    }

    public void finishWithSlide()
    {
        Intent intent = mActivity.getIntent();
        // The slide-back pair is written onto the host's intent before finishing so that
        // animRender reads it.
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_stop_anim);
        mActivity.finish();
        animRender(intent);
    }
    
    /**
     * Uses the same rule as the activity version: a two-entry array applied on the host, which
     * requires mActivity to be set.
     */
    private void animRender(Intent intent){
        if(intent != null){
         // 取出动画
            int[] arrayOfAnim = intent.getIntArrayExtra("bellatro.intent.extra.ANIM_RESOURCE");  
            if(arrayOfAnim != null){
                mActivity.overridePendingTransition(arrayOfAnim[0], arrayOfAnim[1]);
            }
        }
    }

}
