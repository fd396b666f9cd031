package com.evnedor.android.flow.cardflow.cards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.evnedor.android.R;
import com.evnedor.android.SpiceInterface;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.requests.feedback.FeedbackSendRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Asks what is wrong with the card's word and reports it to the server, with the word pair id,
 * through FeedbackSendRequest. Opened from the word card's context menu.
 */
@SuppressLint("ValidFragment")
public class ReportMenuDialog extends DialogFragment {

    /**
     * The report types sent to the server, in the order of the report_menu_reasons labels.
     */
    private static final String[] REPORT_TYPES = {"wrong_translation", "wrong_transcription", "wrong_audio", "other"};

    /**
     * Null when the framework rebuilt the dialog through the empty constructor.
     */
    EasyWordTestCard card;

    /**
     * The framework needs this constructor to recreate the fragment after a state restore, and no
     * card comes with it then.
     */
    public ReportMenuDialog() {}

    /**
     * This constructor is why the ValidFragment lint check is suppressed on the class.
     */
    public ReportMenuDialog(EasyWordTestCard card) {
        this.card = card;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // As in ContextMenuDialog: after a state restore there is no card to report on.
        if (card == null)
            dismissAllowingStateLoss();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_menu_title)
                .setItems(R.array.report_menu_reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index selects from REPORT_TYPES, so report_menu_reasons must
                        // list the same four items in the same order. For example, index 2 sends
                        // "wrong_audio".
                        sendReport(REPORT_TYPES[which]);
                    }
                })
                .setNegativeButton(R.string.report_menu_cancel, null)
                .create();
    }

    private void sendReport(String type) {
        Activity activity = getActivity();
        FeedbackSendRequest request = new FeedbackSendRequest(activity, type, card.getWord().wordPairId);
        // The host activity's SpiceManager runs the request; the answer is only shown as a toast.
        ((SpiceInterface) activity).getApiManager().execute(request, new EasyRequestListener<Void>(activity) {
            @Override
            public void onSuccess(Void response) {
                Toast.makeText(getContext(), R.string.report_menu_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(SpiceException e) {
                Toast.makeText(getContext(), R.string.report_menu_not_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
