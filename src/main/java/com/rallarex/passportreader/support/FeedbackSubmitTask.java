/*
 * Background task that sends the text of two input fields as feedback through EmailSender, then
 * shows a centered custom toast. doInBackground calls submitFeedback off the main thread, and that
 * method stores the status in the result field. onPostExecute then calls showResult on the main
 * thread, which reads that field rather than its String argument. On status 0 the context is cast
 * to FeedBackActivity and asked to navigate.
 */
package com.rallarex.passportreader.support;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarex.passportreader.activtiy.FeedBackActivity;

public class FeedbackSubmitTask extends AsyncTask {
    private Context context;
    private EditText contentInput;
    private EditText contactInput;
    private Activity activity;
    /**
     * Starts at 1, meaning failure, and is overwritten by the status returned from
     * EmailSender.sendEmail.
     */
    private int result = 1;

    /**
     * The context must be a FeedBackActivity, because the success path in showResult casts it.
     */
    public FeedbackSubmitTask(
            Context context,
            EditText contentInput,
            EditText contactInput,
            Activity owner) {
        this.context = context;
        this.contactInput = contactInput;
        this.contentInput = contentInput;
        this.activity = owner;
    }

    protected String submitFeedback(String... params) {
        String subject, content, contactInfo;
        // The subject is always the app_name string resource. The contact text is sent only when
        // the field holds something; otherwise an empty string goes out.
        if (contactInput.getText().length() > 0) {
            subject = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
            content = contentInput.getText().toString();
            contactInfo = contactInput.getText().toString();
        } else {
            subject = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
            content = contentInput.getText().toString();
            contactInfo = "";
        }
        result = EmailSender.sendEmail(subject, content, contactInfo, "");
        // The outcome travels through the result field, so the value handed to onPostExecute is
        // null.
        return null;
    }

    /** 根据发送结果显示提示 */
    protected void showResult(String result) {
        // 0 means success: the thank_you message is shown and the activity navigates away. Any
        // other status shows feedback_failed and stays on the screen. The layout, view id and
        // strings are found by name, so renaming those resources makes this lookup fail.
        super.onPostExecute(result);
        if (this.result == 0) {
            Toast toast = new Toast(context);
            View layoutView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("toast_layout", "layout", context.getPackageName()), null);
            TextView textView = (TextView) layoutView.findViewById(context.getResources().getIdentifier("showToastInformation", "id", context.getPackageName()));
            textView.setText(context.getString(context.getResources().getIdentifier("thank_you", "string", context.getPackageName())));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layoutView);
            toast.show();
            ((FeedBackActivity) context).navigateTo("/com/rallarex/passportreader/AboutActivity");
        } else {
            Toast toast = new Toast(context);
            View layoutView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("toast_layout", "layout", context.getPackageName()), null);
            TextView textView = (TextView) layoutView.findViewById(context.getResources().getIdentifier("showToastInformation", "id", context.getPackageName()));
            textView.setText(context.getString(context.getResources().getIdentifier("feedback_failed", "string", context.getPackageName())));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layoutView);
            toast.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return submitFeedback((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }
}
