/*
 * Dialog suggesting payment through the mobile operator, shown by LandingSaleActivity when a
 * purchase is cancelled. It inflates its layout into a frame, makes the window transparent, full
 * width and only as tall as its content, and lets the user dismiss it with back or a touch
 * outside. An underlined link label opens a support page in a browser; showing the dialog and
 * clicking the link each log an analytics event.
 */
package com.evnedor.android.subscription;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;

public class SmsPaymentDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		Analytics.event("Purchase seen operator billing suggestion", getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final FrameLayout frame = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_sms_payment, null, false);
		dialog.setContentView(frame);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		((TextView) frame.findViewById(R.id.learn_how)).setText(Html.fromHtml("<html><u>" + "Узнать как" + "</u></html>"));

		frame.findViewById(R.id.learn_how).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.event("Purchase clicked operator billing suggestion link", getActivity());
				// Needs an activity that handles ACTION_VIEW for web URLs; startActivity throws
				// ActivityNotFoundException if none does.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://support.google.com/googleplay/answer/167794?hl=ru"));
				startActivity(i);
			}
		});

		return dialog;
	}
}
