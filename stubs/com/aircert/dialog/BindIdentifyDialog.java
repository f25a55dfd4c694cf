// Stand-in for the app framework's BindIdentifyDialog: title, HTML message and one or two buttons, views built in code.
package com.aircert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BindIdentifyDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button negative;
    private final Button positive;
    private ClickListenerInterface clickListener;

    public BindIdentifyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(18);
        message = new TextView(context);
        message.setPadding(0, pad, 0, pad);
        negative = new Button(context);
        negative.setText(android.R.string.cancel);
        positive = new Button(context);
        positive.setText(android.R.string.ok);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        // The listener is read at click time: callers may set it after show().
        negative.setOnClickListener(v -> {
            if (clickListener != null) clickListener.doCancel();
        });
        positive.setOnClickListener(v -> {
            if (clickListener != null) clickListener.doConfirm();
        });
        setModel(1);
        setContentView(root);
    }

    /**
     * Unlike Dialog.setTitle(int), which sets the window title, this writes into the title
     * TextView; the CharSequence overload is not overridden and still sets the window title, which
     * FEATURE_NO_TITLE keeps hidden.
     */
    @Override
    public void setTitle(int titleId) {
        title.setText(titleId);
    }

    @SuppressWarnings("deprecation")
    public void setMessage(String html) {
        message.setText(Html.fromHtml(html));
    }

    /** 1 = positive button only, 2 = negative and positive buttons. */
    public void setModel(int model) {
        negative.setVisibility(model == 2 ? View.VISIBLE : View.GONE);
    }

    public void setNegativeButtonText(int resId) {
        negative.setText(resId);
    }

    public void setPositiveButtonText(int resId) {
        positive.setText(resId);
    }

    public void setClickListener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }
}
