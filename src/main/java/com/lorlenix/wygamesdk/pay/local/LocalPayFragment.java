/*
 * Shows the payment-method chooser for an order that already exists and starts the chosen payment.
 * onCreate reads the order id, order details and payment info from the arguments. onCreateView
 * then builds one list row per payment method and hands the rows to PayMethodAdapter, whose
 * selection callback keeps selectedIndex current. Pressing continue runs payWithMethod on that
 * index: Google-type methods report the order id to the fusion pay callback and close the dialog,
 * and H5 methods open WebPayFragment with the method's URL. Results and closing go through the
 * static state of SdkMainController and WyGame.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.pay.web.WebPayFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPayFragment extends BaseFragment implements View.OnClickListener, LocalPayContract.LocalPayView {

    private LinearLayout payContainer;
    private ImageView closeButton;
    private Button continueButton;
    private LocalPayContract.LocalPayPresenter presenter;
    private ProgressDialog progressDialog;
    /**
     * Set by markPaying when a web payment opens. Nothing in this class clears it, so after that
     * tryOpenWebPay and cancelPay return without acting.
     */
    private boolean paying = false;
    /**
     * When arguments exist, onCreate overwrites this and may leave it null if the key is missing;
     * the TextUtils.isEmpty checks treat null the same as empty.
     */
    private String orderId = "";
    private PaymentInfo paymentInfo;
    private ResultCreateOrderBody orderInfo;
    private ListView payMethodList;
    private TextView customerPhoneText;
    /**
     * One map per payment method, in the order of the order's pay_method list, so a row position
     * equals a method index.
     */
    private ArrayList<Map<String, Object>> payMethods;
    /**
     * Index into the order's pay_method list. It starts at 0 to match the adapter's initial
     * selection, and the adapter's select callback updates it.
     */
    private int selectedIndex = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up the method at payMethodIndex and routes by its type string. An index past the end,
     * a null list or a method without a type returns silently and leaves the page open.
     */
    private void payWithMethod(int payMethodIndex) {
        if (orderInfo != null) {
            List<ResultCreateOrderPaymentMethod> methods = orderInfo.getOrder().getPay_method();
            ResultCreateOrderPaymentMethod payMethod = methods == null || payMethodIndex >= methods.size() ? null : methods.get(payMethodIndex);
            if (payMethod == null || payMethod.getType() == null) {
                return;
            }
            // The type is matched by substring, and the Google check runs first, so a type
            // containing both words takes this branch. With an order id, the id goes to the fusion
            // pay callback as a success, or a failure is reported when no callback is registered.
            // The dialog closes in both cases.
            if (payMethod.getType().contains("google")) {
                if (TextUtils.isEmpty(orderId)) {
                    return;
                }
                if (WyGame.sIResultFusionPay != null) {
                    WyGame.sIResultFusionPay.onSuccess(orderId);
                } else {
                    onPayFailed("");
                }
                finishPage();
            } else if (payMethod.getType().contains("h5") && !TextUtils.isEmpty(payMethod.getOrder_url())) { //判断是否拉起H5支付
                // The order id and the paying flag are recorded in SdkMainController's static
                // fields before the web page opens.
                SdkMainController.lastMessage = orderId;
                SdkMainController.paying = true;
                tryOpenWebPay(payMethod.getOrder_url(), true);
            } else {
                // Reached for types matching neither branch and for H5 methods whose URL is null
                // or empty.
                ToastUtils.showToast(ResourceUtils.getResString(ResourceUtils.getResId("wy_pay_configuration_error", "string")));
            }
        } else {
            // No order details were passed in, so the payment is reported as failed and the dialog
            // closes.
            onPayFailed("");
            finishPage();
        }
    }

    /**
     * Runs from onCreateView, after onCreate has read orderInfo. With no order or no method list,
     * the list stays empty, but the container still shows and the continue button is still
     * enabled.
     */
    private void initViews(View view) {
        payContainer = view.findViewById(ResourceUtils.getResId("wy_pay_ll", "id"));
        customerPhoneText = view.findViewById(ResourceUtils.getResId("customer_service_phone_tv", "id"));
        closeButton = view.findViewById(ResourceUtils.getResId("close_pay_iv", "id"));
        continueButton = view.findViewById(ResourceUtils.getResId("wy_continue_pay_btn", "id"));
        payMethodList = view.findViewById(ResourceUtils.getResId("wy_pay_list_view", "id"));
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        if (orderInfo != null && orderInfo.getOrder().getPay_method() != null) {
            payMethods = new ArrayList<>();

            List<ResultCreateOrderPaymentMethod> paymentMethods = orderInfo.getOrder().getPay_method();
            for (int i = 0; i < paymentMethods.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                // Map keys are named after the row view ids that PayMethodAdapter fills from them.
                item.put("wy_pay_info_type_title", paymentMethods.get(i).getName());
                // A note containing bold tags is split around its last bold span into before,
                // inside and after parts. For example, "Save <b>10%</b> today" gives "Save ",
                // "10%" and " today". If "</b>" is missing or comes before that last "<b>",
                // substring throws and the catch shows the whole note as the first part.
                if (!TextUtils.isEmpty(paymentMethods.get(i).getNote()) && paymentMethods.get(i).getNote().contains("<b>")) {
                    try {
                        String first = paymentMethods.get(i).getNote().substring(0, paymentMethods.get(i).getNote().lastIndexOf("<b>"));
                        String second = paymentMethods.get(i).getNote().substring(paymentMethods.get(i).getNote().lastIndexOf("<b>") + 3, paymentMethods.get(i).getNote().lastIndexOf("</b>"));
                        String third = paymentMethods.get(i).getNote().substring(paymentMethods.get(i).getNote().lastIndexOf("</b>") + 4);
                        item.put("wy_pay_info_type_extend1", first);
                        item.put("wy_pay_info_type_extend2", second);
                        item.put("wy_pay_info_type_extend3", third);
                    } catch (Exception e) {
                        item.put("wy_pay_info_type_extend1", paymentMethods.get(i).getNote()); // 标签不成对时原样显示
                    }
                } else {
                    // A plain note fills only the first part. The other two keys stay absent, and
                    // the adapter reads them as empty.
                    if (!TextUtils.isEmpty(paymentMethods.get(i).getNote())) {
                        item.put("wy_pay_info_type_extend1", paymentMethods.get(i).getNote());
                    } else {
                        // Three empty parts make the adapter hide the note area for this row.
                        item.put("wy_pay_info_type_extend1", "");
                        item.put("wy_pay_info_type_extend2", "");
                        item.put("wy_pay_info_type_extend3", "");
                    }

                }

                item.put("wy_pay_left_icon", paymentMethods.get(i).getLogo());
                // Row 0 gets the checked icon, in line with selectedIndex and the adapter's
                // selectedPosition, which both start at 0.
                if (i == 0) {
                    item.put("wy_pay_right_icon", ResourceUtils.getResId("wy_iv_coupon_true", "drawable"));
                } else {
                    item.put("wy_pay_right_icon", ResourceUtils.getResId("wy_iv_pay_un_check", "drawable"));
                }
                payMethods.add(item);
            }
            PayMethodAdapter adapter = new PayMethodAdapter(payMethods, ResourceUtils.getContext(), ResourceUtils.getResId("wy_pay_list_item", "layout"));
            payMethodList.setAdapter(adapter);
            // Set right after setAdapter, before any row can be tapped. It only stores the index;
            // paying waits for the continue button.
            adapter.setOnItemSelectListener(new PayMethodAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelect(View view, int position, boolean isSelected) {
                    selectedIndex = position;
                }
            });
        }
        ViewUtils.showLayout(payContainer);
        ViewUtils.enableButton(continueButton);
    }

    /**
     *
     * @param payType 支付类型
     */
    private void dispatchPay(String payType, String url) {
        // Same routing as payWithMethod, but the type and URL come from SdkConfig instead of the
        // order. A Google type with no order id does nothing and leaves the page open, and an
        // empty URL falls through to the configuration-error toast.
        if (payType.contains("google")) {
            if (!TextUtils.isEmpty(orderId)) {
                if (WyGame.sIResultFusionPay != null) {
                    WyGame.sIResultFusionPay.onSuccess(orderId);
                } else {
                    onPayFailed("");
                }
                finishPage();
            }
        } else if (payType.contains("h5") && !url.equals("")) {
            //判断是否拉起H5支付
            SdkMainController.lastMessage = orderId;
            SdkMainController.paying = true;
            tryOpenWebPay(url, true);
        } else {
            ToastUtils.showToast(ResourceUtils.getResString(ResourceUtils.getResId("wy_pay_configuration_error", "string")));
        }
    }


    /**
     * 打网页支付
     *
     * @param url url
     */
    private void tryOpenWebPay(String url, boolean isShowWebPay) {
        // Makes sure repeated taps open only one WebPayFragment, because the flag is set before
        // the fragment is added.
        if (paying) {
            return;
        }
        markPaying();
        openWebPay(url, isShowWebPay);
    }

    /**
     * 获取本地支付fragment实例
     *
     * @return LocalPayFragment
     */
    public static LocalPayFragment newInstance() {
        return new LocalPayFragment();
    }

    /**
     * 显示客服电话
     */
    private void showCustomerPhone() {
        // The text view is null until initViews has looked it up.
        if (customerPhoneText != null) {
            customerPhoneText.setText(SdkConfig.customerServicePhone);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the phone text view has already been found by this point.
        showCustomerPhone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name at click time, and each branch compares the clicked
        // view against one of them. initViews registers only the close and continue views with
        // this listener.
        if (v.getId() == ResourceUtils.getResId("aaapay_ll", "id")) {
            dispatchPay(SdkConfig.aaaPayType, SdkConfig.aaaPayUrl);
        } else if (v.getId() == ResourceUtils.getResId("ww_ll", "id")) {
            dispatchPay(SdkConfig.wwPayType, SdkConfig.wwPayUrl);
        } else if (v.getId() == ResourceUtils.getResId("platfrom_currency_ll", "id")) {
            dispatchPay(SdkConfig.currencyPayType, SdkConfig.currencyPayUrl);
        } else if (v.getId() == ResourceUtils.getResId("wy_other_pay_ll", "id")) { // 其他
            dispatchPay(SdkConfig.otherPayType, SdkConfig.otherPayUrl);
        } else if (v.getId() == ResourceUtils.getResId("close_pay_iv", "id")) {
            // cancel pay
            cancelPay();
        } else if (v.getId() == ResourceUtils.getResId("wy_continue_pay_btn", "id")) {
            // continue pay
            payWithMethod(selectedIndex);
        }
    }

    /**
     * 取消支付
     */
    private void cancelPay() {
        // Ignored once a web payment has opened, so no cancel result is sent for an order whose
        // web page is open.
        if (paying) {
            return;
        }
        if (SdkMainController.payCallback != null) {
            // Cancellation is reported through onFail, carrying the cancel message string.
            SdkMainController.payCallback.onFail(ResourceUtils.getResString(ResourceUtils.getResId("already_cancel_pay", "string")));
        }
        dismissProgress();
        finishPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order id and order info keys are string resources, and openWebPay reuses the order
        // id key when it passes the id on.
        Bundle args = getArguments();
        if (args != null) {
            paymentInfo = args.getParcelable("paymentInfo");
            orderId = args.getString(ResourceUtils.getResString(ResourceUtils.getResId("wy_order_id", "string")));
            orderInfo = (ResultCreateOrderBody) args
                    .getSerializable(ResourceUtils.getResString(ResourceUtils.getResId("wy_order_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_local_pay", "layout"), container, false);
        // The fragment itself is passed as the root view's touch listener.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    /**
     * 标记支付状态
     */
    private void markPaying() {
        paying = true;
    }

    /**
     * 关闭对话框
     */
    private void dismissProgress() {
        // Does nothing when no dialog exists or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 绑定Presenter
     *
     * @param presenter LocalPayPresenter.
     */
    public void bindPresenter(LocalPayContract.LocalPayPresenter presenter) {
        // Reached through setPresenter, which the presenter's constructor calls.
        this.presenter = presenter;
    }

    /**
     * Sends the generic pay_fail message to the SDK pay callback, if one is registered, then
     * closes the dialog.
     */
    public void onPayFailed(String info) {
        dismissProgress();
        if (SdkMainController.payCallback != null) {
            SdkMainController.payCallback.onFail(ResourceUtils.getResString(ResourceUtils.getResId("pay_fail", "string")));
        }
        finishPage();
    }

    public void openWebPay(String url, boolean isShowWebPay) {
        // Passes the order id, URL, show flag and payment info to WebPayFragment, then adds it to
        // the content_fl container through the fragment manager. The order id uses the same
        // resource key that this fragment reads in onCreate.
        WebPayFragment fragment = WebPayFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(ResourceUtils.getResString(ResourceUtils.getResId("wy_order_id", "string")), orderId);
        args.putString(ResourceUtils.getResString(ResourceUtils.getResId("key_pay_url", "string")), url);
        args.putBoolean("is_show_web_pay", isShowWebPay);
        args.putParcelable("paymentInfo", paymentInfo);
        fragment.setArguments(args);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResourceUtils.getResId("content_fl", "id"));
    }

    public void finishPage() {
        // Closes the pay page through SdkMainController.dismissPayDialog instead of removing this
        // fragment directly.
        SdkMainController.dismissPayDialog();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Called from the LocalPayPresenterImpl constructor. The cast throws ClassCastException
        // for anything that is not a LocalPayPresenter.
        bindPresenter((LocalPayContract.LocalPayPresenter) presenter);
    }
}
