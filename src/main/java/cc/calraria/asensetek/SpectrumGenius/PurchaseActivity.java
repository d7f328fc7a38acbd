/*
 * Lists the product names from a string array and wires the first row to an in-app purchase
 * through IabHelper. onCreate builds the billing key by decoding an asset file with a value
 * derived from two string resources, refuses to continue unless it contains a known fragment, then
 * starts helper setup; on success the inventory query fills mIsPremium. A purchase is launched
 * only when neither mIsPremium nor the "PREF_ENABLE_AST_FUNCTION" preference marks the product as
 * owned, and a successful purchase sets both. onActivityResult forwards results to the helper, and
 * onDestroy disposes it and nulls the field that the listeners check.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.calraria.asensetek.SpectrumGenius.billing.util.IabHelper;
import cc.calraria.asensetek.SpectrumGenius.billing.util.IabResult;
import cc.calraria.asensetek.SpectrumGenius.billing.util.Inventory;
import cc.calraria.asensetek.SpectrumGenius.billing.util.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class PurchaseActivity extends BaseActivity {

	private final String STR_KEY_FILE_ASSET = "public_key.txt";
	/**
	 * Indexes here line up with mIsPremium and with list positions passed to purchase().
	 */
	private final String SKU_PREMIUM[] = { "cc.asensetek.spectrumgenius.ast" };
	/**
	 * onCreate throws unless the decoded key contains this fragment.
	 */
	private final String STR_PIECE = "j+8V88SIjQ9gXbqeIOdm3UWkoOE99I";

	private ListView mListView;
	private String mMenuItems[];
	/**
	 * Sent as the developer payload with each purchase request.
	 */
	private String mPayload = "edkd4+l5jUNrn4Ml13";
	private IabHelper mHelper;
	/**
	 * One flag per SKU, all false until the inventory query or a successful purchase sets them.
	 */
	private boolean[] mIsPremium;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tpl_activity_tableview);
		setupBackButton();
		setupTitle(getString(R.string.title_activity_purchase));
		setupHomeButton();
		Resources res = getResources();
		mListView = (ListView) findViewById(R.id.listview);
		mMenuItems = res.getStringArray(R.array.product_items);
		mListView.setAdapter(new TableViewAdapter(this, new DataSource()));
		mListView.setOnItemClickListener(listViewItemClickListener);

		// Sized before setup starts because the asynchronous listeners write into it.
		mIsPremium = new boolean[SKU_PREMIUM.length];
		String combined3 = loadPublicKey();

		// The asset text is decoded with a value obtained by XOR-decrypting one string resource
		// with another.
		String decoded = Util.decode(combined3, Util.xorDecrypt(
				getString(R.string.private_key), getString(R.string.seed)));

		// The decoded key must contain a known fragment
		if (!decoded.contains(STR_PIECE)) {
			// Throwing out of onCreate stops the activity from starting rather than creating a
			// helper with this key.
			throw new RuntimeException("The key is not correct.");
		}

		mHelper = new IabHelper(this, decoded);
		// Setup is asynchronous; the inventory is queried only once it succeeds, and the false
		// argument skips fetching product details.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("my", "Problem setting up In-app Billing: "
							+ result);
				} else {
					mHelper.queryInventoryAsync(false, mGotInventoryListener);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
	    }
	    // Nulling the field makes the listeners below return early if they fire after the activity
	    // is gone.
	    mHelper = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			Log.d("my", "onActivityResult handled by IABUtil.2");
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("my", "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Reads the whole asset in 1024-byte chunks, copying only the bytes actually read each time;
	 * on an IOException it returns whatever text was gathered before the error, possibly "".
	 */
	private String loadPublicKey() {
		InputStream isAsset = null;
		byte buffer[] = new byte[1024];
		String strPublicKey = "";
		int data = 0;
		try {
			isAsset = getResources().getAssets().open(STR_KEY_FILE_ASSET);
			while ((data = isAsset.read(buffer)) != -1) {
				strPublicKey += new String(Arrays.copyOf(buffer, data));
				Arrays.fill(buffer, (byte) 0);
			}
		} catch (IOException e) {
			Log.i("my", "IOException=" + e.getMessage());
		}
		return strPublicKey;
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// The activity may have been destroyed while the query was running.
			if (mHelper == null)
				return;

			// On failure the flags keep their previous values.
			if (!result.isFailure()) {

				for (int i = 0; i < SKU_PREMIUM.length; i++) {
					mIsPremium[i] = inventory.hasPurchase(SKU_PREMIUM[i]);
				}
			}
		}
	};

	/**
	 * index must be below the SKU count; 10001 is the request code that returns through
	 * onActivityResult to the helper. When the product is already owned, the user gets a toast
	 * instead of a second purchase flow.
	 */
	private void purchase(int index) {

		if (index >= SKU_PREMIUM.length) {
			return;
		}
		if (!mIsPremium[index]
				&& !S.pref.getBoolean(
						"PREF_ENABLE_AST_FUNCTION", false)) {
			if (mHelper != null)
				mHelper.launchPurchaseFlow(this, SKU_PREMIUM[index],
						10001, mPurchaseFinishedListener,
						mPayload);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.message_ast_has_opend, Toast.LENGTH_LONG).show();
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				Log.e("my", "Error purchasing: " + result);
				Toast.makeText(getApplicationContext(),
						R.string.message_buy_ast_fail, Toast.LENGTH_LONG)
						.show();
				return;
			}

			// Storing the preference as well lets purchase() treat the product as owned on later
			// visits even before the inventory query finishes.
			for (int i = 0; i < SKU_PREMIUM.length; i++) {
				if (purchase.getSku().equals(SKU_PREMIUM[i])) {
					mIsPremium[i] = true;
					SharedPreferences.Editor ed = S.pref
							.edit();
					ed.putBoolean("PREF_ENABLE_AST_FUNCTION", true);
					ed.commit();
					Toast.makeText(getApplicationContext(),
							R.string.message_buy_ast_success,
							Toast.LENGTH_LONG).show();
					Log.d("my", "Success purchasing:");
				}
			}

		}
	};

	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// Only position 0 launches a purchase; it doubles as the SKU index.
			switch (pos) {
			case 0:
				purchase(pos);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One section per product name, each with one row titled by its section index.
	 */
	private class DataSource extends BaseTableViewDataSource {
		@Override
		public int numberOfSections(TableViewAdapter tableViewAdapter) {
			return mMenuItems.length;
		}

		@Override
		public View viewForCellAt(TableViewAdapter tableViewAdapter,
				TableViewCellPosition position, boolean selected,
				boolean highlighted) {
			View view = tableViewAdapter.standardCellViewForPosition(position);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.cell_title_textview);
			titleTextView.setText(mMenuItems[position.section]);
			return view;
		}

		@Override
		public int numberOfRowsInSection(TableViewAdapter tableViewAdapter,
				int section) {
			return 1;
		}

	}

}
