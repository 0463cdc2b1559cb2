package com.dalvirix.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A Switch that can be turned back off without telling its listener.
 */
public class SwitchButton extends Switch {

    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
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
