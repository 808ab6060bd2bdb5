/*
 * Inflates the feedback layout, keeps its text field and check box in fields, and listens to its
 * button. On a press, the trimmed text and the box's state go to Utils.sendEmail2. onCreateView
 * must have filled both fields before any click, since onClick reads them.
 */
package com.obbetia.connect.SleepQuiet.app.Extras;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.Export.Utils;

/**
 * A message to support, optionally with the database and logs attached; an empty message is not sent.
 */
public class SendFeedBackFragment extends BaseFragment implements View.OnClickListener {
    private EditText editText;
    private CheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sendfeedbackfragment, null);
        editText = (EditText) view.findViewById(R.id.editText);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        view.findViewById(R.id.button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimming first means a message of only spaces, such as "   ", counts as empty and sends
        // nothing.
        String msg = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)) {
            // The box is read on each press, so ticking it between two sends changes only the
            // later one.
            Utils.sendEmail2(mContext, msg, checkBox.isChecked());
        }
    }
}
