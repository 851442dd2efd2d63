/*
 * Custom LinearLayout that draws a vehicle's battery state as either one battery or a front and
 * back pair. Each public show method stores its arguments in the public fields and then calls its
 * private layout method. That method removes all child views, inflates the matching layout
 * resource into this view, and styles the new children from the stored fields. A level above 50
 * gets the high style, one above 20 the medium style, and anything lower the low style. Changing
 * the fields directly redraws nothing until a show method runs again.
 */
package net.mivabex.opmsdk.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.utils.ScreenUtils;

public class VehicleBatteryStatusView extends LinearLayout {

    /**
     * Single-battery percentage; it sets both the label text and the filled width of the bar.
     */
    public int battery;
    public int frontBattery;
    public int behindBattery;
    /**
     * Selects which battery is active: 1 means front, and any other value is treated as back.
     */
    public int useBattery;
    public boolean spaceBetween;
    /**
     * Read only by the single-battery layout; offline forces the grey high style.
     */
    public boolean isOnline;
    public boolean isDualBattery;

    /**
     * Only the XML inflation constructor exists; the view stays empty until a show method is
     * called.
     */
    public VehicleBatteryStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 单电池样式
     * @param battery 当前剩余电量
     * @param isOnline 车辆是否在线
     */
    public void showAsSingleBattery(int battery, boolean isOnline) {
        isDualBattery = false;
        this.battery = battery;
        this.isOnline = isOnline;
        layoutSingleBattery();
    }

    /**
     * 单电池样式
     */
    private void layoutSingleBattery() {
        // Clearing first keeps repeated show calls from stacking one inflated layout on another.
        removeAllViews();
        inflate(getContext(), R.layout.view_vehicle_battery_status_single, this);

        final TextView tvBattery = findViewById(R.ViewIds.tv_vehicle_battery_status_single);
        tvBattery.setText(battery + "%");

        // Defaults equal the offline style, so an offline vehicle stays grey at any charge. For
        // example, an online 50 falls to medium and an online 20 falls to low.
        int resIdBody = R.mipmap.icon_battery_body_high;
        int resIdPin = R.mipmap.icon_battery_pin_high;
        int colorBody = Color.parseColor("#929FA9");
        if(!isOnline) {
            resIdBody = R.mipmap.icon_battery_body_high;
            resIdPin = R.mipmap.icon_battery_pin_high;
            colorBody = Color.parseColor("#929FA9");
        }else {
            if(this.battery > 50) {
                resIdBody = R.mipmap.icon_battery_body_high;
                resIdPin = R.mipmap.icon_battery_pin_high;
                colorBody = Color.parseColor("#929FA9");
            }else if(this.battery > 20) {
                resIdBody = R.mipmap.icon_battery_body_medium;
                resIdPin = R.mipmap.icon_battery_pin_medium;
                colorBody = Color.parseColor("#FFB800");
            }else {
                resIdBody = R.mipmap.icon_battery_body_low;
                resIdPin = R.mipmap.icon_battery_pin_low;
                colorBody = Color.parseColor("#ED3651");
            }
        }

        findViewById(R.ViewIds.ll_vehicle_battery_status_single_body).setBackgroundResource(resIdBody);
        findViewById(R.ViewIds.iv_vehicle_battery_status_single_pin).setBackgroundResource(resIdPin);

        final View v = findViewById(R.ViewIds.v_vehicle_battery_status_single_body);
        v.setBackgroundColor(colorBody);

        // The cast requires this view's parent in the single layout resource to be a
        // RelativeLayout.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        final float bodyWidth = ScreenUtils.convertDpToPixel(12, getContext());
        // The fill is a share of a 12dp body, so 75 gives 9dp in pixels. No clamping is applied,
        // so the width scales with whatever value is passed.
        lp.width = (int) (bodyWidth * this.battery / 100f);
        v.setLayoutParams(lp);
    }

    /**
     * 双电池样式
     * @param useBattery 使用电池编号(1=前电池，2=后电池)
     * @param frontBattery 前电池电量
     * @param behindBattery 后电池电量
     * @param spaceBetween 两块电池之间是否有间隔
     */
    public void showAsDualBattery(int useBattery, int frontBattery, int behindBattery, boolean spaceBetween) {
        isDualBattery = true;
        this.useBattery = useBattery;
        this.frontBattery = frontBattery;
        this.behindBattery = behindBattery;
        this.spaceBetween = spaceBetween;
        layoutDualBattery();
    }

    /**
     * 双电池样式
     */
    private void layoutDualBattery() {
        // Same reset as the single layout, so switching between styles replaces the children.
        removeAllViews();
        inflate(getContext(), R.layout.view_vehicle_battery_status_dual, this);

        final ImageView ivBattery1 = findViewById(R.ViewIds.iv_vehicle_battery_status_dual_body1);
        final ImageView ivBattery2 = findViewById(R.ViewIds.iv_vehicle_battery_status_dual_body2);

        final TextView tvBattery1 = findViewById(R.ViewIds.tv_vehicle_battery_status_dual_1);
        final TextView tvBattery2 = findViewById(R.ViewIds.tv_vehicle_battery_status_dual_2);

        // Both labels start as #FF6D7B85. The branch below changes only the inactive battery's
        // label to #FF929FA9.
        int colorOtherBatteryDark = Color.parseColor("#FF6D7B85");
        int colorOtherBatteryLight = Color.parseColor("#FF6D7B85");
        // The active battery gets a charge-based image. The inactive one always shows its high
        // image at alpha 50 of 255, whatever its own charge.
        if(useBattery == 1) {
            if(frontBattery > 50) {
                ivBattery1.setImageResource(R.mipmap.icon_battery_front_high);
            }else if(frontBattery > 20) {
                ivBattery1.setImageResource(R.mipmap.icon_battery_front_medium);
            }else {
                ivBattery1.setImageResource(R.mipmap.icon_battery_front_low);
            }
            ivBattery2.setImageResource(R.mipmap.icon_battery_back_high);
            ivBattery2.setImageAlpha(50);

            colorOtherBatteryLight = Color.parseColor("#FF929FA9");
        }else {
            if(behindBattery > 50) {
                ivBattery2.setImageResource(R.mipmap.icon_battery_back_high);
            }else if(behindBattery > 20) {
                ivBattery2.setImageResource(R.mipmap.icon_battery_back_medium);
            }else {
                ivBattery2.setImageResource(R.mipmap.icon_battery_back_low);
            }
            ivBattery1.setImageResource(R.mipmap.icon_battery_front_high);
            ivBattery1.setImageAlpha(50);

            colorOtherBatteryDark = Color.parseColor("#FF929FA9");
        }

        tvBattery1.setTextColor(colorOtherBatteryDark);
        tvBattery2.setTextColor(colorOtherBatteryLight);

        // Both percentages are shown regardless of which battery is active.
        tvBattery1.setText(frontBattery + "%");
        tvBattery2.setText(behindBattery + "%");
    }
}
