package com.evnedor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Screen, opened from the side menu, where the user writes to the makers of the app. The text goes
 * to the server's feedback endpoint; the screen closes once it has been delivered.
 */
public class FeedbackActivity extends SpiceActivity {

    private EditText mMessage;
    private View mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mMessage = (EditText) findViewById(R.id.feedback_message);
        mSendButton = findViewById(R.id.feedback_send);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed, so text of only spaces or line breaks sends nothing.
        String message = mMessage.getText().toString().trim();
        if (message.length() == 0) {
            return;
        }
        // Disabled while the request runs, so a second tap cannot send the same text twice.
        mSendButton.setEnabled(false);
        getApiManager().execute(new FeedbackMessageRequest(this, message), new EasyRequestListener<Void>(this) {
            @Override
            public void onSuccess(Void response) {
                Toast.makeText(FeedbackActivity.this, R.string.feedback_sent, Toast.LENGTH_LONG).show();
                // The screen closes only after delivery; on failure it stays open.
                finish();
            }

            @Override
            public void onFailure(SpiceException e) {
                // The text stays, so it can be sent again.
                Toast.makeText(FeedbackActivity.this, R.string.feedback_not_sent, Toast.LENGTH_LONG).show();
                mSendButton.setEnabled(true);
            }
        });
    }

    /**
     * Sends the user's text to the same endpoint as FeedbackSendRequest. That request carries a
     * word pair and a fixed message, so it cannot carry the text itself.
     */
    static class FeedbackMessageRequest extends EasyApiRequest<Void> {

        /**
         * The text as send() passed it, already trimmed.
         */
        private final String mMessage;

        FeedbackMessageRequest(Context context, String message) {
            super(context);
            mMessage = message;
        }

        @Override
        public ApiResponse<Void> executeRequest() {
            // key comes from EasyApiRequest; the user's text is passed through unchanged.
            return getService().sendWordFeedback(key, "feedback", mMessage, null);
        }
    }
}
