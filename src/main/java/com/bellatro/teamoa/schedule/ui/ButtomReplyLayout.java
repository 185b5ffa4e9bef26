/*
 * Shows a bottom popup for typing a reply or comment, with a star rating bar. The constructor
 * inflates the popup once and routes both the send button and the keyboard's Send action to one
 * click listener. It also adds a long-press paste menu to the input. A send with non-blank text
 * passes the trimmed text to the SendCallback and then dismisses the popup. The dismiss listener
 * clears the text and rating, and makes the activity helper's soft-input call unless backInvoking
 * was set; the context must be a BaseActivity, because show and that listener cast it.
 */
package com.bellatro.teamoa.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.utils.StringUtils;

/**
 * 按回复或者点赞，出现底部输入评论弹出框
 */
public class ButtomReplyLayout {
    /**
     * Its content view holds the button, input and rating bar looked up in the constructor; the
     * popup spans the full width and is as tall as its content.
     */
    PopupWindow mPopupWindow;
    Button mButtonSent;
    Context context;
    EditText mInputComment;
    /** The grade of a summary, 0 to 5 stars. */
    RatingBar mRatingBar;

    // 日程 - 赞 - 发送评论
    SendCallback sendCallback;

    /**
     * Reply target stored by setData; the values stay across shows and dismissals until setData is
     * called again.
     */
    Comment comments;
    String destUid, destUserName, dailyId;

    /**
     * 是否从背景Back返回的，如果是则不再弹出软键盘
     */
    public boolean backInvoking = false;

    public ButtomReplyLayout(Context context, SendCallback sendCallback) {
        this.sendCallback = sendCallback;
        this.context = context;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(
                    View.inflate(context, R.layout.pop_view_in_timeline_input_comment_reply_view, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 发送按钮
            mButtonSent = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_send);
            mInputComment = (EditText) mPopupWindow.getContentView().findViewById(R.id.input_comment);
            mRatingBar = (RatingBar) mPopupWindow.getContentView().findViewById(R.id.comment_ratingbar);

            // 调整弹出框与键盘的布局
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 设置获得焦点
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A non-null background lets the popup react to outside touches and the Back key.
            // Either one dismisses it and fires the dismiss listener below.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            mButtonSent.setOnClickListener(sendOnClickListener);

            // 响应SEND键，触发点击发送键
            mInputComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            // The keyboard Send action goes to the same handler as the button, so both paths check
            // the text in the same way.
            mInputComment.setOnEditorActionListener(sendOnEditorActionListener);

            // 处理输入框点击事件
            mPopupWindow.setTouchInterceptor(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 监听长按粘贴
                    mInputComment.setOnLongClickListener(new View.OnLongClickListener() {
                        String[] items = { "粘贴" };

                        @Override
                        public boolean onLongClick(View v) {
                            Builder builder = new AlertDialog.Builder(context).setItems(items,
                                    new DialogInterface.OnClickListener() {

                                        void paste() {
                                            ClipboardManager clipboard = (ClipboardManager) context
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            // Only the first clip item is inserted, coerced to
                                            // text, at the cursor position; with an empty
                                            // clipboard nothing happens.
                                            if (clipboard.hasPrimaryClip()) {
                                                mInputComment.getText().insert(mInputComment.getSelectionStart(),
                                                        clipboard.getPrimaryClip().getItemAt(0).coerceToText(context));
                                            }
                                        }

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Index 0 is the single "paste" entry of items.
                                            switch (which) {
                                                case 0:
                                                    paste();
                                                    break;
                                            }
                                        }

                                    });
                            builder.show();
                            // Returning false leaves the long press unconsumed, so the EditText's
                            // own long-press handling still runs.
                            return false;
                        }
                    });
                    // Returning false lets every touch continue to the popup as usual.
                    return false;
                }
            });
        }
        // Runs on every dismissal, whether from a send, dismiss(), an outside touch or Back, so
        // the next show starts with an empty input and zero stars.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mInputComment.setText("");// 清空
                mRatingBar.setRating(0);

                if (!backInvoking) {
                    ((BaseActivity) context).getHelper().showAndHideSoftInputs();
                } else {
                    // The flag covers one dismissal only, so the next dismissal makes the
                    // soft-input call again.
                    backInvoking = false;
                }
            }
        });
    }

    /**
     * Replaces all four reply-target fields at once; none of them is checked for null.
     */
    public void setData(Comment comments, String destUid, String destUserName, String dailyId) {
        this.comments = comments;
        this.destUid = destUid;
        this.destUserName = destUserName;
        this.dailyId = dailyId;
    }

    public void setHint(String hint) {
        mInputComment.setHint(hint);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void show() {
        // Anchors the popup to the activity's decor view at the bottom edge, then makes the same
        // helper soft-input call that the dismiss listener makes.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ((BaseActivity) context).getHelper().showAndHideSoftInputs();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /********************************************** 回调处理 **********************************************/
    /**
     * 发送回调事件
     * 
     */
    interface SendCallback {
        /**
         * Receives the comment text already trimmed and checked as non-empty.
         */
        void send(String commentContent);
    }

    OnClickListener sendOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is trimmed first, so input such as "  " becomes "" and shows the
            // put_a_comment toast instead of sending.
            String content = mInputComment.getText().toString().trim();

            if (StringUtils.isEmpty(content)) {
                Toast.makeText(context, context.getString(R.string.put_a_comment), Toast.LENGTH_SHORT).show();
            } else {
                if (sendCallback != null) {
                    // The callback runs before dismiss because the dismiss listener clears the
                    // input; with a null callback the popup is still dismissed.
                    sendCallback.send(content);
                }
                dismiss();
            }
        }
    };

    /**
     * 监听发送回车事件
     */
    OnEditorActionListener sendOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // performClick runs the same validation and returns true because a click listener
                // is set, which marks the Send action as handled.
                return mButtonSent.performClick();
            }
            return false;
        }
    };
}
