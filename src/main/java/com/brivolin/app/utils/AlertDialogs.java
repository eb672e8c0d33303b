/*
 * Builds a bottom-styled confirmation dialog from view_dialog. getAlertDialog creates a new
 * instance, setOk and setContent2 adjust the confirm label and the extra line, and showAlertDialog
 * sets the message, wires the confirm button and shows the dialog. The cancel button only
 * dismisses.
 */
package com.brivolin.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivolin.app.R;

/**
 * 确认对话框（view_dialog）：内容、补充说明、确定和取消
 */
public class AlertDialogs {

    private Dialog dialog;
    private TextView content, content2, ok;

    private AlertDialogs(Context context) {
        dialog = new Dialog(context, R.style.MyDialogStyleBottom);
        dialog.setContentView(R.layout.view_dialog);
        content = (TextView) dialog.findViewById(R.id.content);
        content2 = (TextView) dialog.findViewById(R.id.content2);
        ok = (TextView) dialog.findViewById(R.id.ok);
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The constructor is private, so this factory is the only way in, and nothing is cached: each
     * call builds and inflates a new Dialog.
     */
    public static AlertDialogs getAlertDialog(Context context) {
        return new AlertDialogs(context);
    }

    public void setOk(String text) {
        ok.setText(text);
    }

    public void setContent2(boolean visible, String text) {
        content2.setText(text);
        content2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showAlertDialog(String message, final View.OnClickListener onOk) {
        content.setText(message);
        // The listener is replaced on every show, so only the latest onOk runs, and the dialog is
        // dismissed before onOk is called.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOk.onClick(v);
            }
        });
        dialog.show();
    }
}
