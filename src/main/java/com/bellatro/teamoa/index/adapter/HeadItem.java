/*
 * Static table of shortcut entries built from three parallel arrays, which give each position a
 * drawable, a string resource and a type constant. getItem bundles the three into an Item, and
 * getCount reports how many positions exist. The arrays must stay the same length and in the same
 * order, because one index reads all three. Out-of-range positions never throw: the single lookups
 * return -1, and getItem leaves the affected fields at 0.
 */
package com.bellatro.teamoa.index.adapter;

import com.bellatro.teamoa.R;

public class HeadItem {
    public static final int invalid = -1;
    //新客户
    public static final int cus = 1;
    //转服务
    public static final int service_cus = 2;
    //获取名片
    public static final int card = 3;
    //签到
    public static final int checkin = 4;
    //销售情况
    public static final int sell = 5;
    //业绩统计
    public static final int performance = 6;
    //更多
    public static final int more = 7;
    //销售漏斗
    public static final int biz = 8;

    public static final String FRAGMENTTYPE = "fragment_type";

    /**
     * image resource
     */
    public static int[] imgReses = {
        R.drawable.report_new_customer_selector,
        R.drawable.report_service_cus_selector,
        R.drawable.report_card_selector,
        R.drawable.checkin_icon_selector,
        R.drawable.report_more_selector,
        R.drawable.sale_icon_selector,
        R.drawable.perfor_icon_selector
    };


    /**
     * title
     */
    public static int[] titles = {
        R.string.report_customer,
        R.string.report_service_customer,
        R.string.report_card,
        R.string.report_checkin,
        R.string.report_more,
        R.string.report_sale,
        R.string.report_perfor
    };

    /**
     * Must stay aligned with imgReses and titles. Index 4 is more, matching the more icon and
     * title, and sell and performance follow it. The constants biz and invalid appear in none of
     * the three arrays.
     */
    public static int[] types = {
        cus,
        service_cus,
        card,
        checkin,
        more,
        sell,
        performance
    };

    public static class Item {
        public int imgRes;

        public int title;

        public int type;
    }

    /**
     * A negative position or one past the end returns -1 instead of throwing, so callers must
     * check for -1 before using the value as a resource.
     */
    public static int getImageRes(int position) {
        if (position >= 0 && position < imgReses.length) {
            return imgReses[position];
        }else{
            return -1;
        }
    }

    public static int getTitles(int position) {
        if (position >= 0 && position < titles.length) {
            return titles[position];
        }else {
            return -1;
        }
    }

    /**
     * The count is taken from imgReses alone, so titles and types must be at least this long. All
     * three arrays have seven entries now.
     */
    public static int getCount() {
        return imgReses.length;
    }

    /**
     * Each field is filled only when the position is inside its own array, so a bad position
     * yields an Item whose fields are all 0. Example: getItem(4) gives the more icon, the more
     * title and type 7.
     */
    public static Item getItem(int position) {
        Item tmpItem = new Item();

        if (position >= 0 && position < imgReses.length) {
            tmpItem.imgRes = imgReses[position];
        }

        if (position >= 0 && position < titles.length) {
            tmpItem.title = titles[position];
        }

        if (position >= 0 && position < types.length) {
            tmpItem.type = types[position];
        }

        return tmpItem;
    }
}
