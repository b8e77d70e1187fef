/*
 * Offers a purchase for a game. newInstance stores the listing as Gson JSON with the product and
 * pricing plan ids. onCreate turns them into a purchase URL, and the buy button opens
 * PurchaseActivity on that URL, waiting for a result. The views are bound in onCreateView and
 * released in onDestroyView.
 */
package com.solrotix.pass.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrotix.pass.R;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.ui.PurchaseActivity;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.google.gson.Gson;

public class GameUpsellFragment extends Fragment {
	private static final String TAG = LogUtils.makeLogTag(GameUpsellFragment.class);
	
	/**
	 * Request code under which the purchase screen is started.
	 */
	public static final int PURCHASE_REQUEST = 0x4321;
	
	private static final String LISTING = "listing";
	private static final String ORDERABLE_PRODUCT_ID = "ORDERABLE_PRODUCT_ID";
	private static final String ORDERABLE_PRICING_PLAN_ID = "orderable_pricing_plan_id";

	private String mPurchaseUrl;
	
	@Bind(R.id.game_upsell_title_text_view)
	protected TextView mTitleTextView;
	
	@Bind(R.id.game_upsell_message_text_view)
	protected TextView mMessageTextView;
	
	@Bind(R.id.game_upsell_buy_button)
	protected Button mBuyButton;

	public static GameUpsellFragment newInstance(Listings.Listing listing, int orderabeProductId, int orderablePricingPlanID) {
		GameUpsellFragment fragment = new GameUpsellFragment();
	    Bundle args = new Bundle();
	    // The listing is stored as a JSON string and parsed back with Gson in onCreate.
	    args.putString(LISTING, new Gson().toJson(listing));
	    args.putInt(ORDERABLE_PRODUCT_ID, orderabeProductId);
	    args.putInt(ORDERABLE_PRICING_PLAN_ID, orderablePricingPlanID);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	public GameUpsellFragment() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Listings.Listing listing = new Gson().fromJson(getArguments().getString(LISTING), Listings.Listing.class);
		int mOrderablePricingPlanID = getArguments().getInt(ORDERABLE_PRICING_PLAN_ID);
		int productId = getArguments().getInt(ORDERABLE_PRODUCT_ID);
		
		// The URL is worked out once in onCreate and kept for every click on the buy button.
		mPurchaseUrl = AppConfigUtils.getPurchaseUrl(listing, productId, mOrderablePricingPlanID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_upsell, container, false);
		ButterKnife.bind(this, view);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
	
	@OnClick(R.id.game_upsell_buy_button)
	protected void onBuyButtonClick() {
		Intent purchaseIntent = new Intent(getActivity(), PurchaseActivity.class);
		// The purchase URL is passed as the Intent's data, parsed into a Uri.
		purchaseIntent.setData(Uri.parse(mPurchaseUrl));
		startActivityForResult(purchaseIntent, PURCHASE_REQUEST);
	}
}
