package com.normevia.contact.thread;

import android.util.SparseArray;
import android.view.View;

public class Util {
    /**
     * Finds a child of a list row once and keeps it in a SparseArray held as the row's tag, so a
     * recycled row skips findViewById. The adapters take a row with a tag as already prepared.
     */
    @SuppressWarnings("unchecked")
    public static View getHolderView(View view, int id) {
        // The tag must be this SparseArray or unset. Any other tag object throws
        // ClassCastException here.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return childView;
    }

    /**
     * Keeps only the digits of a stored number and drops the +86 country code, so
     * "+86 138-0013-8000" gives "13800138000". A number without digits gives "".
     */
    public static String getRealNumber(String number) {
        String realNumber = number.replaceAll("[^0-9]", "");
        if (number.trim().startsWith("+86")) {
            // This drops the first two digits, the "86" of the prefix, from the digit-only string.
            // "+86" alone gives "".
            realNumber = realNumber.substring(2);
        }
        return realNumber;
    }
}
