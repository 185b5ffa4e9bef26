/*
 * Lets the user edit one product's quantity. It receives a list position and the current size
 * through the intent and prefills an input field with the size. On confirm it returns the same
 * position with the parsed size as a RESULT_OK result, and the caller uses that position to find
 * the row.
 */
package com.bellatro.teamoa.product.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.utils.ToastUtil;

public class ProductSizeEditActivity extends BaseActivity {
    private EditText editSize;
    public static final String PRODUCTPOSITION = "product_position";
    public static final String PRODUCTSIZE = "product_size";
    private int productPosition;
    private int productSize;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_product_edit_size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras default to 0 when absent, and a size of 0 leaves the field blank instead of
        // showing "0".
        productPosition = getIntent().getIntExtra(PRODUCTPOSITION, 0);
        productSize = getIntent().getIntExtra(PRODUCTSIZE, 0);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setHeaderTitle(R.string.product_size);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.confirm);

        editSize = (EditText) findViewById(R.id.edit_size);
        if (productSize != 0)
            editSize.setText(productSize + "");

        // 弹出键盘
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after initView on the main looper: it moves the cursor past any
                // prefilled digits, then raises the keyboard for the field.
                editSize.setSelection(editSize.getText().length());
                getHelper().showSoftInputs(editSize);
            }
        }, 500);
    }

    @Override
    protected void onHeaderRightClick() {
        Intent intent = new Intent();
        String strEditSize = editSize.getText().toString();
        // Empty input returns size 0. Input longer than six characters is rejected with a toast
        // and the screen stays open. Six digits at most (999999) fit in an int, so parseInt cannot
        // overflow here; for example, "12" returns size 12.
        int size = 0;
        if (!TextUtils.isEmpty(strEditSize)) {
            if (strEditSize.length() > 6) {
                ToastUtil.makeText(this, "请输入整数，最多为6位数字");
                return;
            }
            size = Integer.parseInt(strEditSize);
        }
        intent.putExtra(PRODUCTPOSITION, productPosition);
        intent.putExtra(PRODUCTSIZE, size);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        getHelper().hideSoftInput(editSize);
        super.onPause();
    }
}
