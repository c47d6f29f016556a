package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

/**
 * Makes a view of the call screen an on/off control: each tap switches it and tells the
 * listener; while disabled a tap only reports that. The view shows the state as selected (on),
 * plain (off) or dimmed (disabled); it stays clickable so taps while disabled are reported.
 */
public class ToggleView implements View.OnClickListener {

    private final View view;
    private final ToggleListener listener;
    private ToggleState state;

    public ToggleView(View view, ToggleState initState, ToggleListener listener) {
        this.view = view;
        this.listener = listener;
        view.setOnClickListener(this);
        setState(initState);
    }

    private void setState(ToggleState state) {
        this.state = state;
        view.setEnabled(true);
        view.setSelected(state == ToggleState.ON);
        view.setAlpha(state == ToggleState.DISABLE ? 0.5f : 1f);
    }

    /**
     * Makes a disabled control usable (switched off); an enabled one keeps its state.
     */
    public void enable() {
        if (state == ToggleState.DISABLE) {
            setState(ToggleState.OFF);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case ON:
                setState(ToggleState.OFF);
                listener.toggleOff(v);
                break;
            case OFF:
                setState(ToggleState.ON);
                listener.toggleOn(v);
                break;
            default:
                listener.toggleDisable(v);
                break;
        }
    }
}
