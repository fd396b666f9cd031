/*
 * Shows the purchase card inside a full-screen, title-less dialog whose window background is
 * transparent, so only the card's own background is visible. The card comes from EasyCard.getCard
 * as the PURCHASE type, is tagged with the account source screen for analytics, and is prepared
 * and marked shown before it becomes the dialog's content.
 */
package com.evnedor.android.subscription;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.evnedor.android.R;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyPurchaseCard;

public class ProlongDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		EasyPurchaseCard purchaseCard = (EasyPurchaseCard) EasyCard.getCard(EasyCard.CardType.PURCHASE, getActivity());
		purchaseCard.setSourceScreen(MixPanelAnalytics.SourceScreen.ACCOUNT);
		purchaseCard.setBackgroundResource(R.drawable.cards_card_background);
		purchaseCard.prepare();
		purchaseCard.cardShown(false);

		dialog.setContentView(purchaseCard);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		return dialog;
	}
}
