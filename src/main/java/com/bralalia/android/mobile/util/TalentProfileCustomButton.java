/*
 * A tab-like button made of an icon and a label inflated from a layout, whose selected state sets
 * the label colour: white when selected, a gray when not. The XML constructors read the text, icon
 * and initial selected state from custom attributes and apply them at once. The code-only
 * constructor inflates the same views but leaves text and icon to the setters.
 * setSelectedWithBackground switches the state and the shown icon together.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;

public class TalentProfileCustomButton extends LinearLayout {

    private int buttonIcon;
    private String buttonText;
    private ImageView iconView;
    private TextView titleView;
    /**
     * Kept apart from View's own selected state; isSelected returns this field, and only
     * setViewBackground turns it into colours.
     */
    private boolean selected = false;

    public TalentProfileCustomButton(final Context context) {
        super(context);
        // Without attributes there is no text or icon yet; the views are looked up so that the
        // setters and the selected state can reach them.
        LayoutInflater.from(context).inflate(R.layout.custom_button_layout, this);
        titleView = ((TextView) findViewById(R.id.tv_text));
        iconView = ((ImageView) findViewById(R.id.iv_image));
    }

    public TalentProfileCustomButton(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(context, attributeSet);
    }

    public TalentProfileCustomButton(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        loadAttributes(context, attributeSet);
    }

    private void loadAttributes(final Context context, final AttributeSet attributeSet) {
        // The attributes are read and the array recycled before inflating, so the values are ready
        // once the views are found. A missing icon gives 0, which clears the icon's background.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.custom_button_view, 0, 0);
        try {
            buttonText = attributes.getString(R.styleable.custom_button_view_cb_c_text);
            selected = attributes.getBoolean(R.styleable.custom_button_view_cb_e_selected, false);
            buttonIcon = attributes.getResourceId(R.styleable.custom_button_view_cb_a_icon, 0);
        } finally {
            attributes.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.custom_button_layout, this);
        titleView = ((TextView) findViewById(R.id.tv_text));
        titleView.setText(buttonText);
        iconView = ((ImageView) findViewById(R.id.iv_image));
        iconView.setBackgroundResource(buttonIcon);
        // Sets the same icon again and also applies the text colour for the selected state.
        setViewBackground(buttonIcon);
    }

    private void setViewBackground(final int picId) {
        if (selected) {
            titleView.setTextColor(this.getResources().getColor(R.color.White));

        } else {
            titleView.setTextColor(this.getResources().getColor(R.color.gray_un_selected_text_color));
        }
        iconView.setBackgroundResource(picId);

    }

    /**
     * Changes the shown icon but not buttonIcon, so getButtonIcon keeps returning the icon from
     * XML or setButtonIcon.
     */
    public void setSelectedWithBackground(final boolean selected, final int resId) {
        this.selected = selected;
        setViewBackground(resId);
    }

    public int getButtonIcon() {
        return this.buttonIcon;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setButtonIcon(final int buttonIcon) {
        this.buttonIcon = buttonIcon;
        // The view is null-checked, so a call made before inflation only stores the value.
        if (iconView != null) {
            iconView.setBackgroundResource(buttonIcon);
        }
    }

    public void setButtonText(final String buttonText) {
        this.buttonText = buttonText;
        if (titleView != null) {
            titleView.setText(buttonText);
        }
    }
}
