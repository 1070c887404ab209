/*
 * Lists payment methods for the local pay screen and tracks which one is selected. Each row's data
 * is a map, built by LocalPayFragment and keyed by the view ids it fills. getView binds the title,
 * up to three note parts, the logo, and the checked or unchecked look. Tapping a row reports its
 * position to the registered listener, records it as selectedPosition and redraws every row, so
 * only that row looks selected. Selection starts at position 0.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;
import java.util.Map;

public class PayMethodAdapter extends BaseAdapter {
    private List<Map<String, Object>> payMethods;
    private Context context;
    private int layoutRes;
    /**
     * Position shown as checked. It starts at 0, in step with the fragment's selectedIndex.
     */
    private int selectedPosition = 0;
    private OnItemSelectListener itemSelectListener;

    public PayMethodAdapter(List<Map<String, Object>> payMethods, Context context, int layoutRes) {
        // Keeps the given list itself, so getCount and getView read whatever the list currently
        // holds.
        this.payMethods = payMethods;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        this.itemSelectListener = l;
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    @Override
    public int getCount() {
        return payMethods.size();
    }

    @Override
    public Object getItem(int position) {
        return payMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the row maps carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayMethodViewHolder viewHolder = null;
        View view;
        // A new row is inflated and its views are cached in a holder stored as the tag, and
        // recycled rows reuse that tag. Because recycled rows keep their old texts, each note
        // branch below either hides the note area or sets all three texts.
        if (convertView == null) {
            viewHolder = new PayMethodViewHolder();
            // No parent is passed, so the row root's own layout width and height attributes are
            // not applied.
            view = LayoutInflater.from(context).inflate(layoutRes, null);
            viewHolder.titleText = view.findViewById(ResourceUtils.getResId("wy_pay_info_type_title", "id"));
            viewHolder.root = view.findViewById(ResourceUtils.getResId("wy_pay_main_ry", "id"));
            viewHolder.extendLayout = view.findViewById(ResourceUtils.getResId("wy_pay_info_type_extend_ly", "id"));
            viewHolder.extend1Text = view.findViewById(ResourceUtils.getResId("wy_pay_info_type_extend1", "id"));
            viewHolder.extend2Text = view.findViewById(ResourceUtils.getResId("wy_pay_info_type_extend2", "id"));
            viewHolder.extend3Text = view.findViewById(ResourceUtils.getResId("wy_pay_info_type_extend3", "id"));
            viewHolder.leftIcon = view.findViewById(ResourceUtils.getResId("wy_pay_left_icon", "id"));
            viewHolder.rightIcon = view.findViewById(ResourceUtils.getResId("wy_pay_right_icon", "id"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (PayMethodViewHolder) convertView.getTag();
        }
        final Map<String, Object> payMethod = payMethods.get(position);
        viewHolder.titleText.setText((String) payMethod.get("wy_pay_info_type_title"));
        // There are three cases. With no first part, the note area is hidden. With a first and
        // second part, all three parts show. With only a first part, the note area shows with the
        // other two cleared. Null entries, such as those from a plain note, count as empty.
        if (TextUtils.isEmpty((String)payMethod.get("wy_pay_info_type_extend1"))) {
            viewHolder.extendLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty((String)payMethod.get("wy_pay_info_type_extend1")) && !TextUtils.isEmpty((String)payMethod.get("wy_pay_info_type_extend2"))) {
            viewHolder.extendLayout.setVisibility(View.VISIBLE);
            viewHolder.extend1Text.setText((String) payMethod.get("wy_pay_info_type_extend1"));
            viewHolder.extend2Text.setText((String) payMethod.get("wy_pay_info_type_extend2"));
            viewHolder.extend3Text.setText((String) payMethod.get("wy_pay_info_type_extend3"));
        } else if (!TextUtils.isEmpty((String)payMethod.get("wy_pay_info_type_extend1"))) {
            viewHolder.extendLayout.setVisibility(View.VISIBLE);
            viewHolder.extend1Text.setText((String) payMethod.get("wy_pay_info_type_extend1"));
            viewHolder.extend2Text.setText("");
            viewHolder.extend3Text.setText("");
        }
        // Loads the method's logo value into the left icon through ImageLoader.
        ImageLoader.loadImage((String) payMethod.get("wy_pay_left_icon"), viewHolder.leftIcon);
        // The checked icon and background are chosen from selectedPosition on every bind, so a
        // recycled row never keeps an earlier row's look.
        if (position == selectedPosition) {
            viewHolder.rightIcon.setImageDrawable(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getResId("wy_iv_coupon_true", "drawable")));
            viewHolder.root.setBackgroundResource(ResourceUtils.getResId("wy_coupon_select_list_bg", "drawable"));
        } else {
            viewHolder.rightIcon.setImageDrawable(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getResId("wy_iv_pay_un_check", "drawable")));
            viewHolder.root.setBackgroundResource(ResourceUtils.getResId("wy_coupon_un_select_list_bg", "drawable"));
        }
        final PayMethodViewHolder finalViewHolder = viewHolder;
        // A new listener is created on each bind and captures this position and holder, so a
        // recycled row reports its current position.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment sets the listener right after setAdapter, so it is in place before
                // any tap.
                itemSelectListener.onItemSelect(v, position, true);
                // The tapped row is marked at once. notifyDataSetChanged then rebinds every row,
                // so the previous selection goes back to the unchecked look.
                finalViewHolder.rightIcon.setImageDrawable(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getResId("wy_iv_coupon_true", "drawable")));
                finalViewHolder.root.setBackgroundResource(ResourceUtils.getResId("wy_coupon_select_list_bg", "drawable"));
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * This adapter always passes true for isSelected.
     */
    public interface OnItemSelectListener {
        void onItemSelect(View view, int position, boolean isSelected);
    }
}
