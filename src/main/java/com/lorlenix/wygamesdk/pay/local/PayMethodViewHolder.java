/*
 * Holds a row's looked-up views so PayMethodAdapter can rebind a recycled row without calling
 * findViewById again.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PayMethodViewHolder {
    RelativeLayout root;
    TextView titleText;
    LinearLayout extendLayout;
    TextView extend1Text;
    TextView extend2Text;
    TextView extend3Text;
    ImageView leftIcon;
    ImageView rightIcon;
}
