/*
 * Shows a report dialog for one message as soon as it is constructed. The user picks a reason from
 * a radio group and, for the other reason, types a description. Submitting builds a ReportMessage
 * from the message id, chat, chosen action and description text, then sends it on a background
 * thread through the HTTP service. The dialog is dismissed without waiting, and the outcome is
 * shown later as a toast or an error dialog on the captured context.
 */
package com.zalrebex.lordedex.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.ErrorDialogService;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.ReportMessage;
import com.zalrebex.pinngleme.core.model.sms.enums.REPORT_ACTION;
import com.google.android.material.textfield.TextInputLayout;

public class ReportMessageDialog implements EngineServices, ErrorDialogService {
    private LordedexMeMessage message;
    private AlertDialog alertDialog;
    private View dialogView;
    /**
     * Defaults to SPAM, so submitting without touching the radio group reports spam.
     */
    REPORT_ACTION reportMessageAction = REPORT_ACTION.SPAM;

    public ReportMessageDialog(Context context, LordedexMeMessage message) {
        this.message = message;
        this.alertDialog = new AlertDialog.Builder(context).create();
        this.dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        this.alertDialog.setView(dialogView);
        alertDialog.show();

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        EditText editText = dialogView.findViewById(R.id.description);
        TextInputLayout descriptionLayout = dialogView.findViewById(R.id.descriptionLayout);

        // The description field starts hidden, and the listener below shows it only while Other is
        // checked.
        descriptionLayout.setVisibility(View.GONE);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            descriptionLayout.setVisibility(View.GONE);
            switch (checkedId){
                case R.id.spam:
                    reportMessageAction = REPORT_ACTION.SPAM;
                    break;
                case R.id.childAbuse:
                    reportMessageAction = REPORT_ACTION.CHILD_ABUSE;
                    break;
                case R.id.violence:
                    reportMessageAction = REPORT_ACTION.VIOLENCE;
                    break;
                case R.id.porno:
                    reportMessageAction = REPORT_ACTION.PORNOGRAPHY;
                    break;
                case R.id.other:
                    reportMessageAction = REPORT_ACTION.OTHER;
                    descriptionLayout.setVisibility(View.VISIBLE);
                    break;
            }
        });

        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        TextView submitButton = dialogView.findViewById(R.id.reportButton);
        cancelButton.setOnClickListener(v -> alertDialog.dismiss());
        submitButton.setOnClickListener(v -> {
            // The description text is read whatever reason is checked. Text typed under Other and
            // left in place is still sent after switching to, say, Spam.
            ReportMessage reportMessage = new ReportMessage(message.getMsgId(), message.getChat(), reportMessageAction, editText.getText().toString());
            sendReportMessage(context, reportMessage);
            alertDialog.dismiss();
        });
    }

    private void sendReportMessage(Context context, ReportMessage reportMessage) {
        new AsyncTask<Void, Void, ServiceResult<String>>() {
            @Override
            protected ServiceResult<String> doInBackground(Void... voids) {
                // Runs off the main thread on the shared thread-pool executor, so several
                // submitted reports can run in parallel.
                return getHTTPService().sendReportMessage(reportMessage);
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                if (context == null) {
                    return;
                }
                // A null result and a result that is not ok both count as failure and show the
                // generic error dialog. Success shows a short toast.
                if (result == null || !result.isOk()) {
                    showErrorDialog(context, null);
                } else {
                    Toast.makeText(context, R.string.report_sent_message, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
