/*
 * A dialog fragment that shows a full-screen, untitled menu for a word test card, with two
 * choices: replace the card's word, or open a report dialog for the same card. The card is passed
 * through the constructor and both click handlers call into it.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.evnedor.android.R;

@SuppressLint("ValidFragment")
public class ContextMenuDialog extends DialogFragment {
	EasyWordTestCard card;

	public ContextMenuDialog() {}

	public ContextMenuDialog(EasyWordTestCard card) {
		this.card = card;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (card == null)
			dismissAllowingStateLoss();
		final Dialog d = new Dialog(getActivity());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout fv = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_word_card_context_menu, null, false);
		fv.findViewById(R.id.replace_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				card.replaceWord();
				dismiss();
			}
		});
		fv.findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This menu is dismissed first, and then the report dialog is shown through the
				// activity's fragment manager, so the two are never on screen together.
				dismiss();
				FragmentManager fm = getActivity().getFragmentManager();
				new ReportMenuDialog(card).show(fm, "");
			}
		});
		d.setContentView(fv);
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		// The colour 0x000000 has zero alpha, so the window background is fully transparent and
		// only the inflated layout is drawn.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
		d.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		return d;
	}
}
