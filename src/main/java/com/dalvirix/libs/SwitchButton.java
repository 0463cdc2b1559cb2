package com.dalvirix.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A Switch that can be turned back off without telling its listener.
 */
public class SwitchButton extends Switch {

    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Turns the switch off; the listener is not called.
     */
    public void reset() {
        super.setOnCheckedChangeListener(null);
        setChecked(false);
        super.setOnCheckedChangeListener(listener);
    }
}
